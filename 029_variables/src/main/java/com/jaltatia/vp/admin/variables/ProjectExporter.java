/*
 * Exports a project's admin variables as XML. export asks getAdminVarForExport for the XML text
 * and writes it as adminvarinfo.xml into the build data folder. getAdminVarForExport reads the
 * project's variables from the variables resource provider in sorted order and keeps those whose
 * variabletype property is one of the two admin types. It adds each one to a PageletFields built
 * from the project name, which renders the XML.
 */
package com.jaltatia.vp.admin.variables;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.sce.core.ui.wizards.export.CustomProjectFileExporter;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <code>ProjectExporter</code> writes the admin variable information of the
 * project as <code>adminvarinfo.xml</code> into the build data folder.
 */
public class ProjectExporter extends CustomProjectFileExporter {
	@Override
	public void export(IProgressMonitor progress) throws CoreException {
		String pageletXml = getAdminVarForExport(getProject());
		write(getBuildFolder(DATA_FOLDER), "adminvarinfo.xml", pageletXml); //$NON-NLS-1$
	}

	static public String getAdminVarForExport(IProject proj) {
		IJaltatiaResourceProvider prov = ResourceProviders
				.getProviderById("com.jaltatia.sce.variables"); //$NON-NLS-1$

		Collection<IJaltatiaResource> vars = prov.getSortedResources(proj);
		PageletFields pageletFields = new PageletFields(proj.getName());
		for (IJaltatiaResource resource : vars) {
			IVariableInfo varInfo = (IVariableInfo) resource;
			String type = varInfo.getProperty("variabletype"); //$NON-NLS-1$
			// Variables of any other type are skipped.
			if (type.equals("com.jaltatia.vp.adminVar") //$NON-NLS-1$
					|| type.equals("com.jaltatia.vp.adminComplexVar")) { //$NON-NLS-1$
				if (varInfo.isSimple()) {
					pageletFields.addVariable(varInfo);
				} else {
					IComplexVariableInfo cplxVarInfo = (IComplexVariableInfo) resource;
					String names[] = cplxVarInfo.getFieldNames();
					// A complex variable is flattened: each of its fields is added as its own
					// variable, in getFieldNames order, and the complex variable itself is not
					// added.
					for (String name : names) {
						IVariableInfo field = cplxVarInfo
								.getFieldAsVariable(name);
						pageletFields.addVariable(field);
					}
				}
			}
		}
		return pageletFields.toXMLString();
	}

}
