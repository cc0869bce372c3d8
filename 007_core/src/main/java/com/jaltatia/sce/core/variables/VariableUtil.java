/*
 * Static helpers that read a project's variables from a resource provider's sorted resources and
 * filter them by edit policies. A policy map is checked entry by entry against each variable's
 * edit policy values. Simple variables are tested directly, and a complex one qualifies when at
 * least one of its fields, fetched as a variable, conforms. Name lists are returned sorted with a
 * StringComparator.
 */
package com.jaltatia.sce.core.variables;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.utils.StringComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class VariableUtil {

	/**
	 * Linear scan using equals, so a null entry in the array throws NullPointerException.
	 */
	private static boolean contains(String[] list, String value){
		for(int i = 0; i < list.length; i++){
			if(list[i].equals(value)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the arrays as sets: each element must appear in the other array, and order and
	 * duplicates are ignored. For example, {"a","a","b"} and {"b","a"} match.
	 */
	public static boolean fieldsMatch(String varFieldsA[], String varFieldsB[]){
		for(int i = 0; i < varFieldsA.length; i++){
			if(!contains(varFieldsB, varFieldsA[i])){
				return false;
			}
		}
		for(int i = 0; i < varFieldsB.length; i++){
			if(!contains(varFieldsA, varFieldsB[i])){
				return false;
			}
		}
		return true;
	}

	public static List<String> getVariablesWithPolicies(IJaltatiaResourceProvider provider, IProject project, Map<String, Boolean> policies) {
		Collection<IJaltatiaResource> vars = provider.getSortedResources(project);

		List<String> list = new ArrayList<String>();
		for (Iterator i = vars.iterator(); i.hasNext();) {
			// Each resource is cast to IVariableInfo, so any other resource type throws
			// ClassCastException.
			IVariableInfo var = (IVariableInfo) i.next();
			if(var.isSimple()){
				if (conformsToPolicies(var, policies)) {
					list.add(var.getName());
				}
			}else{
				//complex
				String fields[] = ((IComplexVariableInfo)var).getFieldNames();
				for (int j = 0; j < fields.length; j++) {
					IVariableInfo field = ((IComplexVariableInfo)var).getFieldAsVariable(fields[j]);
					if(conformsToPolicies(field, policies)){
						// The break stops at the first conforming field, so a complex variable's
						// name is added only once.
						list.add(var.getName());
						break;
					}
				}
			}
		}
		Collections.sort(list, new StringComparator(true));
		return list;
	}

	/**
	 * An empty map makes every variable conform. A null map value throws NullPointerException when
	 * unboxed.
	 */
	public static boolean conformsToPolicies(IVariableInfo var, Map<String, Boolean> policies) {
		// check for edit policies
		for (Iterator j = policies.entrySet().iterator(); j.hasNext();) {
			Map.Entry<String, Boolean> entry = (Map.Entry<String, Boolean>) j.next();
			String policyName = entry.getKey();
			Boolean policyValue = entry.getValue();
			if (var.getEditPolicyValue(policyName) != policyValue.booleanValue()) {
				return false;
			}
		}
		return true;
	}

	public static IVariableInfo[] getAllFieldsAsVariables(IComplexVariableInfo var){
		String fieldNames[] = var.getFieldNames();
		// The array's runtime type is ISimpleVariableInfo[], so storing a field of another type
		// throws ArrayStoreException.
		IVariableInfo vars[] = new ISimpleVariableInfo[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			vars[i] = var.getFieldAsVariable(fieldNames[i]);
		}
		return vars;
	}

	public static IVariableInfo getVariable(IJaltatiaResourceProvider provider, IProject project, String varName){
		Collection<IJaltatiaResource> vars = provider.getSortedResources(project);
		for (Iterator i = vars.iterator(); i.hasNext();) {
			IVariableInfo var = (IVariableInfo)i.next();
			// The first exact name match is returned, and null is returned when nothing matches.
			if(var.getName().equals(varName)){
				return var;
			}
		}
		return null;
	}

	/**
	 * Returns the sorted field names of the given complex variable whose fields conform
	 * to the given edit policies (all fields if no policies are given).
	 * 
	 * @param complexVar
	 * @param policiesToConform
	 * @return
	 */
	public static List<String> getSortedVariableFields(IComplexVariableInfo complexVar, Map<String,Boolean> policiesToConform) {
	    String[] fields = complexVar.getFieldNames();
	    List<String> fieldList = new ArrayList<String>(fields.length);
	    for (String fieldName : fields) {
	        IVariableInfo field = complexVar.getFieldAsVariable(fieldName);

	        // A null map skips filtering, and an empty map also keeps every field.
	        if (policiesToConform == null || VariableUtil.conformsToPolicies(field, policiesToConform)) {
	            fieldList.add(fieldName);
	        }
	    }
	    Collections.sort(fieldList, new StringComparator(true));
	    return fieldList;
	}
}
