/*
 * Scores how well the search page fits the dialog's current input, so the search dialog can pick
 * which page to show: high for resources in projects with the speech nature.
 */
package com.jaltatia.sce.core.search.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.search.ui.ISearchPageScoreComputer;

public class DDSearchPageScoreComputer implements ISearchPageScoreComputer {
	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchPageScoreComputer#computeScore(java.lang.String, java.lang.Object)
	 */
	public int computeScore(String pageId, Object input) {
		if (!pageId.equals("com.jaltatia.sce.search.ui.SearchPage")) {
			return -1;
		}
		if (input instanceof IResource) {
			IProject p= ((IResource)input).getProject();
			try {
				// The CoreException branch below also returns -1, covering any failure of this
				// nature check.
				if (!p.hasNature("com.jaltatia.sce.core.speechnature")) {
					return 0;
				}
				return 90;
			} catch (CoreException e) {
				return -1;
			}
		}
		return 0;
	}
}
