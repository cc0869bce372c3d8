package com.jaltatia.sce.projectdoc.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the details page: the nodes of each flow.
 */
public class Details {

	/**
	 * A flow and its nodes; each detail is {name, type, description}.
	 */
	public static class Flow {
		private final String name;
		/**
		 * Each entry is {name, type, description}, kept in the order added; the list is returned
		 * live.
		 */
		private final List<String[]> details = new ArrayList<String[]>();

		/**
		 * Only addFlow creates a flow, so every flow is in the details' list.
		 */
		Flow(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void addDetail(String name, String type, String description) {
			details.add(new String[] { name, type, description });
		}

		public List<String[]> getDetails() {
			return details;
		}
	}

	private final List<Flow> flows = new ArrayList<Flow>();

	public Flow addFlow(String name) {
		Flow flow = new Flow(name);
		flows.add(flow);
		return flow;
	}

	public List<Flow> getFlows() {
		return flows;
	}
}
