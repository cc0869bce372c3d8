package com.jaltatia.sce.callflow.ui.editpart.terminals;

import com.jaltatia.sce.callflow.IFlowItem;

/**
 * A terminal edit part specifically for choice terminals, this class is 
 * responsible for providing the corresponding figure and 
 * the edit policies for a alt. choice terminal.
 */
public class WebChoiceTerminalEditPart extends TerminalEditPart {

    @Override
    String getTerminalLabelText() {
    	StringBuilder sb = new StringBuilder();
    	
    	IFlowItem element = (IFlowItem)getModel();
    	
    	String name = element.getProperty("Name");
    	
        // getProperty must not return null here, or length() throws. An empty name shows a
        // placeholder instead.
        if (name.length() == 0){
        	sb.append("<unnamed choice>");
        }else{
            sb.append("\" - ");
            sb.append(name);        	
        }
        
        return sb.toString();
    }
    

}
