package com.jaltatia.sce.pdc.oceanaservices.operations;

import com.jaltatia.sce.pdc.oceanaservices.Utils;
import com.jaltatia.sce.runtime.IPluggableExecutable;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the execution of a PlugInCall element in an SCE.
 */
public class JSONBuilder extends Debugging implements IPluggableExecutable {

  /** logger */
  private static final Logger LOGGER = Logger.getLogger(JSONBuilder.class.getName());

  /** Name of the variable that will hold the result */
  private String              destVar;
  
  /** Name of the field that will hold the result */
  private String              destField;
  
  /** Name of the variable holding the path to new JSON Value */
  private String              pathVar;
  
  /** Name of the field holding the path to new JSON Value */
  private String              pathField;
  
  /** True if the path is a constant */
  private boolean             pathIsConstant;
  
  /** Name of the variable holding the new JSON Value  */
  private String              valueVar;
  
  /** Name of the field holding the new JSON Value  */
  private String              valueField;
  
  /** Indicates that the value is constant  */
  private boolean             valueIsConstant;
  
  /** Indicates that the field value must be used as an array  */
  private boolean             useArray;

  /** Displayable name of the operation */
  private static final String OP   = "Build JSON";

  /**
   * Constructor
   * @param destVar Name of the variable that holds the old json string and will hold the new one
   * @param destField Name of the field that holds the old json string and will hold the new one
   * @param pathVar Name of the variable holding the path to the new JSON Value
   * @param pathField Name of the field holding thepath to the new JSON Value
   * @param pathIsConstant True if the path is a constant
   * @param valueVar Name of the variable holding the new JSON Value
   * @param valueField Name of the field holding the new JSON Value
   * @param valueIsConstant Indicates that the value is constant
   * @param useArray Indicates that the field value must be used as an array
   */
  public JSONBuilder(String destVar, String destField, String pathVar, String pathField, boolean pathIsConstant, String valueVar, String valueField, boolean valueIsConstant, boolean useArray) {
    this.destVar = destVar;
    this.destField = destField;
    this.pathVar = pathVar;
    this.pathField = pathField;
    this.pathIsConstant = pathIsConstant;
    this.valueVar = valueVar;
    this.valueField = valueField;
    this.valueIsConstant = valueIsConstant;
    this.useArray = useArray;
  }

  /**
   * Get the ID representing this SCE element
   */
  public String getId() {
    return Utils.getOceanaServices();
  }

  /**
   * Get a trace message representing this SCE Element
   */
  public String getTraceMessage() {
    return OP + " ->" + destVar + ":" + destField;  //$NON-NLS-1$  //$NON-NLS-2$
  }

  /**
   * Execute the operation
   */
  public void execute(IRuntimeSession rtSession) {
    String resultMessage = "ERROR : "; //$NON-NLS-1$
    SCESession mySession = (SCESession)rtSession;
    
    try {
      // Clear results
      OperationsHelper.setFieldsToNull(destField);
      OperationsHelper.setFieldsToNull(pathField);
      OperationsHelper.setFieldsToNull(valueField);
      
      // Get variables for result
      IVariableField dest = mySession.getVariableField(new VariableName(destVar, destField));
      
      // get the Path
      String path = Utils.getValueFromParameter(pathVar, pathField, pathIsConstant, mySession);
      
      // get the value
      Object value = Utils.getValueFromParameter(valueVar, valueField, valueIsConstant, mySession, useArray);
      
      if ( rtSession.isTraceEnabled() ) {
        rtSession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Path : " + path);
      }
      
      // substitute variables if necessary
      path = Utils.substituteVaraiables(mySession, path);
      if ( rtSession.isTraceEnabled() ) {
        rtSession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "True Path : " + path);
      }
      
      //build the new json object
      String jsonStr = dest.getStringValue();
      // The destination's current text is the base document, so repeated runs add keys to the same
      // JSON.
      JSONObject json = getJsonObject(mySession, jsonStr);

      //place the json in the object 
      buildJson(dest, path, value, json);
    } catch (Exception e) {
      // Every failure is logged and then forwarded, so no partial result is written after an
      // exception.
      LOGGER.log(Level.WARNING, "", e);
      resultMessage += "Could not " + OP + " : " + e; //$NON-NLS-1$ //$NON-NLS-2$
      // Forward error to debugger
      mySession.throwRTException(resultMessage, e);
    }
  }

  /**
   * Returns the parsed object, or an empty one when the text is not a JSON object, so building can
   * start from scratch.
   */
  private JSONObject getJsonObject(SCESession mySession, String jsonStr) {
    JSONObject json;
    try {
      json = new JSONObject(jsonStr);
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "", e);
      json = new JSONObject();
      if ( mySession.isTraceEnabled() ){
        ITraceInfo tr = mySession.getTraceOutput();
        tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Value was not a JSON string, initializing to empty");
      }
    }
    return json;
  }

  /**
   * Sets value at a slash-separated path, creating missing objects; for example, "a/b" with 5 on
   * {} gives {"a":{"b":5}}.
   */
  private void buildJson(IVariableField dest, String path, Object value, JSONObject json) {
    JSONObject jsonMain = json;
    // Each slash starts a new segment, and the last segment is the key that receives the value.
    String[] segments = path.split("/"); 
    for(int i = 0; i < segments.length; i++) {
      if ( i == segments.length - 1 ) {
        // this is the last segment of the path
        if ( value.getClass().isArray() ) {
          // the object is an array, convert to JSON Array
          value = new JSONArray(value);
        }
        // An existing key is overwritten, since put replaces any earlier value.
        json.put(segments[i], value);
      } else {
        // this is an intermediate segment
        JSONObject temp;
        try {
          // An intermediate key that is missing or not an object is replaced by a new empty
          // object, discarding any scalar it held.
          temp = json.getJSONObject(segments[i]);
        } catch (JSONException e) {
          temp = new JSONObject();
          json.put(segments[i], temp);
          LOGGER.log(Level.WARNING, "", e);
        }
        json = temp;
      }
    }
    // The root is written back, because json now points at the deepest nested object.
    dest.setValue(jsonMain.toString());
  }
}
