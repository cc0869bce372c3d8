/*
 * Declares an empty subclass that inherits all behavior from VariableField unchanged.
 */
package com.jaltatia.sce.pdc.pe.launchobcall;

import com.jaltatia.sce.runtime.VariableField;

public class VariableAdapter extends VariableField {

}
