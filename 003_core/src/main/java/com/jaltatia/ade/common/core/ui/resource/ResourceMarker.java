/*
 * Creates, deletes and queries workspace markers of the plugin's marker types. After each create
 * or delete, it asks ResourceDecorator, if enabled, to refresh the labels of the resource and its
 * ancestors. Queries include subtypes and the whole subtree below the resource. Failures are
 * logged and swallowed, turning into null or false results.
 */
package com.jaltatia.ade.common.core.ui.resource;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ResourceMarker {
	public static final String INVALIDMARKER = "com.jaltatia.sce.core.validmarker";
	public static final String WARNMARKER = "com.jaltatia.sce.core.warnmarker";
	public static final String WARNTASK = "com.jaltatia.sce.core.warntask";
	/**
	 * Attribute set to "false" on every marker created here.
	 */
	public static final String ISOKAY = "isokay";

	public static IMarker createMarkerForResource(String type, IResource resource, String problem, String location) {
		try {
			IMarker marker = resource.createMarker(type);
			// Severity follows the type: invalid gives error, either warn type gives warning, and
			// anything else gives info. The literal key is the attribute IMarker.SEVERITY names,
			// which the severity-filtered query reads.
			if (type.equals(INVALIDMARKER))
				marker.setAttribute("severity", IMarker.SEVERITY_ERROR);
			else if (type.equals(WARNMARKER) || type.equals(WARNTASK))
				marker.setAttribute("severity", IMarker.SEVERITY_WARNING);
			else
				marker.setAttribute("severity", IMarker.SEVERITY_INFO);
			marker.setAttribute(ISOKAY, "false");
			marker.setAttribute(IMarker.MESSAGE, problem);
			// Location is optional; null leaves the attribute unset.
			if (location != null) {
				marker.setAttribute(IMarker.LOCATION, location);
			}
			// The refresh comes after all attributes are set, so the decorator sees the finished
			// marker.
			ResourceDecorator decorator = ResourceDecorator.getDecorator();
			if (decorator != null)
				decorator.refresh(resource);
			return marker;
		} catch (Exception e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
		// Reached only on failure; callers must handle null.
		return null;
	}

	public static void removeMarkersForResource(String type, IResource resource) {
		try {
			// Deletes matching markers, including subtypes, on the resource and all its
			// descendants.
			IMarker[] markers = resource.findMarkers(type, true,
					IResource.DEPTH_INFINITE);
			for (int i = 0; i < markers.length; i++)
				markers[i].delete();
			ResourceDecorator decorator = ResourceDecorator.getDecorator();
			if (decorator != null)
				decorator.refresh(resource);
		} catch (Exception e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}

	public static void removeMarker(IMarker marker) {
		try {
			// The resource is captured before the delete so the refresh targets it.
			IResource resource = marker.getResource();
			marker.delete();
			ResourceDecorator decorator = ResourceDecorator.getDecorator();
			if (decorator != null)
				decorator.refresh(resource);
		} catch (CoreException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}

	public static boolean resourceHasMarkers(String type, IResource resource) {
		try {
			IMarker[] markers = resource.findMarkers(type, true,
					IResource.DEPTH_INFINITE);
			// True if any marker of the type or a subtype exists anywhere in the subtree.
			if (markers.length != 0)
				return true;
			return false;
		} catch (Exception e) {
			Log.logException(e, CorePlugin.getPluginId());
			return false;
		}
	}

	public static boolean resourceHasMarkers(String type, int severity, IResource resource) {
		try {
			IMarker[] markers = resource.findMarkers(type, true,
					IResource.DEPTH_INFINITE);
			if (markers.length == 0)
				return false;
			for (int i = 0; i < markers.length; i++) {
				// A missing severity attribute reads as 0, the info level, so a search for info
				// also matches markers without the attribute.
				if (markers[i].getAttribute(IMarker.SEVERITY, 0) == severity)
					return true;
			}
			return false;
		} catch (Exception e) {
			Log.logException(e, CorePlugin.getPluginId());
			return false;
		}
	}

	public static IMarker [] getMarkers(String type, IResource resource) {
		try {
			// Empty array when nothing matches, null only after a logged failure.
			return resource.findMarkers(type, true,
					IResource.DEPTH_INFINITE);
		} catch (Exception e) {
			Log.logException(e, CorePlugin.getPluginId());
			return null;
		}
	}
}
