/*
 * Validates a Prepare AAI item against its mode. In "Shared" mode at least one of UCID, VDN Name,
 * Collected Digits or ASAI must be used. In every other mode the ASAI variable is required. A
 * result variable is always required, and any complex variable in use needs a field. The checks
 * run in a fixed order and return after the first marker, so at most one problem is reported on
 * each call.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * validates a Prepare AAI item
 */
public class PrepareAAIValidator extends AbstractFlowObjectValidator{

	@Override
	public void validate() {
		IFlowObject object = getFlowObject();
		String mode = object.getProperty("mode");
		
		/* check UCID, VDN Name, Collected Digits, and ASAI if using a Shared TSAPI Link */
		IVariableInfo ucidVar = getVariable(getFlowObject().getProperty("ucidVarId"));
		// All variables and fields are looked up before any check, and a null variable or null
		// field is treated as "not set" below.
		String ucidField = getField(ucidVar, getFlowObject().getProperty("ucidFieldId"));
		IVariableInfo vdnNameVar = getVariable(getFlowObject().getProperty("vdnNameVarId"));
		String vdnNameField = getField(vdnNameVar, getFlowObject().getProperty("vdnNameFieldId"));
		IVariableInfo collDigitsVar = getVariable(getFlowObject().getProperty("collDigitsVarId"));
		String collDigitsField = getField(collDigitsVar, getFlowObject().getProperty("collDigitsFieldId"));
		IVariableInfo asaiVar = getVariable(getFlowObject().getProperty("asaiVarId"));
		String asaiField = getField(asaiVar, getFlowObject().getProperty("asaiFieldId"));
		IVariableInfo resultVar = getVariable(getFlowObject().getProperty("aairesultVarId"));
		String resultField = getField(resultVar, getFlowObject().getProperty("aairesultFieldId"));
		
		// The mode is matched exactly against "Shared"; any other value, including an empty one,
		// takes the ASAI-only branch.
		if( mode.equals("Shared") ){
			if((ucidVar == null) && (asaiVar == null) && (vdnNameVar == null) && (collDigitsVar == null)){
				String prob = "You must use at least one of UCID, VDN Name, Collected Digits, or ASAI.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				return;
			}
		} else { // any mode other than "Shared"
			if(asaiVar == null) {
				String prob = "The ASAI variable has not been set";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				return;
			}
		}
		
		// The UCID, VDN Name and Collected Digits field checks apply only in Shared mode. In other
		// modes those variables are ignored entirely.
		if( mode.equals("Shared") ){ 
			if(ucidVar != null){	
				if(ucidVar.isComplex() && (ucidField == null)){
					String prob = "The UCID field has not been set";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
					return;
				}
			}
			
			if(vdnNameVar != null){
				if(vdnNameVar.isComplex() && (vdnNameField == null)){
					String prob = "The VDN Name field has not been set";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
					return;
				}	
			}
			
			if(collDigitsVar != null){
				if(collDigitsVar.isComplex() && (collDigitsField == null)){
					String prob = "The Collected Digits field has not been set";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
					return;
				}
			}
		}
		
		// The ASAI field is checked in every mode. For example, in Shared mode a complex UCID with
		// no field, together with a missing result variable, reports only the UCID problem.
		if(asaiVar != null){	
			if(asaiVar.isComplex() && (asaiField == null)){
				String prob = "The ASAI field has not been set";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				return;
			}	
		}
		
		// This check comes last, so a missing result variable is reported only when every earlier
		// check has passed.
		if(resultVar == null){
			String prob = "The result variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
			return;
		}else{
			if(resultVar.isComplex() && (resultField == null)){
				String prob = "The result field has not been set";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				return;
			}	
		}
	}
	
	/**
	 * Markers are labelled only with the root flow node's Name.
	 */
	private String getLocationString() {
		return ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty("Name");
	}
}
