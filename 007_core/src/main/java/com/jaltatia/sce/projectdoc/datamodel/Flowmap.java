package com.jaltatia.sce.projectdoc.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the flow map page: one diagram image per flow; each entry is {flow name, image path
 * relative to the page, absolute image path}.
 */
public class Flowmap {

	private final List<String[]> flows = new ArrayList<String[]>();

	/**
	 * imagePath is checked on disk when the page is written; without the file the image is left
	 * out.
	 */
	public void addFlow(String name, String imageFileName, String imagePath) {
		flows.add(new String[] { name, imageFileName, imagePath });
	}

	public List<String[]> getFlows() {
		return flows;
	}
}
