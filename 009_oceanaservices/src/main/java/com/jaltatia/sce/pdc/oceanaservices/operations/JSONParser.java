package com.jaltatia.sce.pdc.oceanaservices.operations;

import com.jaltatia.sce.pdc.oceanaservices.Utils;
import com.jaltatia.sce.runtime.IPluggableExecutable;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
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
public class JSONParser extends Debugging implements IPluggableExecutable {

  /** logger */
  private static final Logger LOGGER = Logger.getLogger(JSONParser.class.getName());

  /** Name of the variable that will hold the result */
  private String              destVar;
  
  /** Name of the field that will hold the result */
  private String              destField;

  /** Name of the variable to get the json string */
  private String              srcVar;

  /** Name of the field to get the json string */
  private String              srcField;
  
  /** Name of the variable holding the path to the JSON Value */
  private String              pathVar;
  
  /** Name of the field holding the path to the JSON Value */
  private String              pathField;
  
  /** True if the path is a constant */
  private boolean             pathIsConstant;

  /** Displayable name of the operation */
  private static final String OP   = "Parse JSON";

  /**
   * Constructor
   * @param srcVar Name of the variable that holds the json string
   * @param srcField Name of the field that holds the json string
   * @param destVar Name of the variable holding the new value
   * @param destField Name of the field holding the new value
   * @param pathVar Name of the variable holding the path to the JSON Value
   * @param pathField Name of the field holding the path to the JSON Value
   * @param pathIsConstant  indicates if the path is constant
   */
  public JSONParser(String srcVar, String srcField, String destVar, String destField, String pathVar, String pathField, boolean pathIsConstant) {
    this.srcVar = srcVar;
    this.srcField = srcField;
    this.destVar = destVar;
    this.destField = destField;
    this.pathVar = pathVar;
    this.pathField = pathField;
    this.pathIsConstant = pathIsConstant;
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
      OperationsHelper.setFieldsToNull(srcField);
      
      // Get variables for result
      IVariableField dest = mySession.getVariableField(new VariableName(destVar, destField));
      
      // Get variables for the source json
      IVariableField src = mySession.getVariableField(new VariableName(srcVar, srcField));
      
      // get the Path
      String path = Utils.getValueFromParameter(pathVar, pathField, pathIsConstant, mySession);

      if ( rtSession.isTraceEnabled() ) {
        rtSession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Path : " + path);
      }
      
      // substitute variables if necessary
      path = Utils.substituteVaraiables(mySession, path);
      if ( rtSession.isTraceEnabled() ) {
        rtSession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "True Path : " + path);
      }
      
      //parse the json string
      String jsonStr = src.getStringValue();
      // Unlike JSONBuilder, invalid source JSON is not tolerated and goes to the error handler.
      JSONObject json = new JSONObject(jsonStr);

      //extract the value at the path
      parseJson(mySession, dest, json, path);
    } catch (Exception e) {
      resultMessage += "Could not " + OP + " : " + e;  //$NON-NLS-1$  //$NON-NLS-2$
      // Forward error to debugger
      mySession.throwRTException(resultMessage, e);    
    }
  }    

  /**
   * Walk the path in the json object and store the value found in the destination
   */
  private void parseJson(SCESession mySession, IVariableField dest, JSONObject json, String path) {
    Object value = null;
    String[] segments = path.split("/"); 
    for(int i = 0; i < segments.length; i++) {
      if ( i == segments.length - 1 ) {
        // this is the last segment of the path
        value = json.get(segments[i]);
      } else {
        // this is an intermediate segment
        JSONObject temp;
        try {
          temp = json.getJSONObject(segments[i]);
        } catch (JSONException e) {
          temp = new JSONObject();
          json.put(segments[i], temp);
          LOGGER.log(Level.WARNING, "", e);
        }
        json = temp;
      }
    }
    
    // An array fills a collection on the destination variable with one entry per element, each
    // read as a string.
    if ( value instanceof JSONArray ) {
      // The value is a JSONArray, we will create 
      // a multi - value field - collection
      IVariable var = mySession.getVariable(destVar);
      ICollection collection;
      if ( var.isCollection() ) {
        // The variable is already a collection
        collection = var.getCollection();
      } else {
        // We need to create a new collection
        collection = var.addCollection();
      }
      JSONArray j = (JSONArray) value;
      for (int i = 0; i < j.length(); i++) {
        // getString fails on a non-string element, such as a number or an object, and that failure
        // aborts the parse.
        String str = j.getString(i);
        dest.setValue(str);
        collection.append();
      }
      // Resetting and then advancing leaves the collection positioned on its first entry.
      collection.reset();
      collection.next();
    } else if (value != null) {
      dest.setValue(value.toString());
    }
  }
}
