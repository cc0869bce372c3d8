/*
 * Read-only view of one variable: name, owner, type, value, factory ID, named boolean edit-policy
 * flags and string properties.
 */
package com.jaltatia.ade.common.variables;

import java.util.Collection;

public interface IVariable {
	public String getName();
	public String getOwner();
	public String getType();
	public String getValue();
	public String getFactoryID();
	public boolean getEditPolicyValue(String policyName);
	public Collection<String> getEditPolicyNames();
	public Collection<String> getPropertyNames();
	public String getProperty(String name);
}
