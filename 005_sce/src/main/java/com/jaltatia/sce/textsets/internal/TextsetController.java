package com.jaltatia.sce.textsets.internal;

import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.sce.core.IWorkspaceController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Looks up the textsets of a project and the texts of a textset through the resource providers
 * of the textset plug-in. A textset text is named "&lt;textset&gt;:&lt;text&gt;", as a grammar
 * slot is named "&lt;grammar&gt;:&lt;slot&gt;".
 */
public class TextsetController {

	/**
	 * @return the names of the project's textsets, sorted; empty when no textset provider is
	 *         installed
	 */
	public static String[] getTextsetNamesArray(IProject project) {
		return getNames(IWorkspaceController.TEXTSET_PROVIDER_ID, project)
				.toArray(new String[0]);
	}

	/**
	 * @return the names of the texts of the given textset (the part after "&lt;textset&gt;:"),
	 *         sorted; empty when the textset holds no text
	 */
	public static String[] getTextsetTextNamesArray(IProject project, String textset) {
		List<String> texts = new ArrayList<String>();
		// The colon keeps textset "a" from taking texts of textset "ab": "ab:x" does not start
		// with "a:".
		String prefix = textset + ":";
		for (String name : getNames(IWorkspaceController.TEXTSET_TEXT_PROVIDER_ID, project)) {
			if (name.startsWith(prefix)) {
				texts.add(name.substring(prefix.length()));
			}
		}
		// Names stay in the provider's sorted order, so the result is sorted too.
		return texts.toArray(new String[texts.size()]);
	}

	private static Collection<String> getNames(String providerId, IProject project) {
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById(providerId);
		// A missing provider or a null project gives an empty list rather than null.
		if (provider == null || project == null) {
			return new ArrayList<String>();
		}
		return provider.getSortedResourceNames(project);
	}
}
