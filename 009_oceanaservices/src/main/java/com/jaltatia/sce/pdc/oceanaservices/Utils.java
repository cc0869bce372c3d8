package com.jaltatia.sce.pdc.oceanaservices;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig;

import java.util.ArrayList;

/**
 * Static helpers shared by the Oceana operations; all state lives in the SCESession passed in,
 * never in this class.
 */
public final class Utils {
  /**
   * the runtime session property key we use to save this OceanaServices instance.
   */
  private static final String OCEANA_SERVICES_ACCESS = "com.jaltatia.sce.oceanaserviceseaccess";
  private static final String OCEANA_SERVICES = "com.jaltatia.sce.pdc.oceanaservices";

  public static final int THOUSAND = 1000;
  public static final int TWO = 2;
  // default TIMEOUT
  public static final int TIMEOUT = 15000;

  private Utils() {
    // no-op
  }

  /**
   * common method to get an OceanaServices instance. Saves the OceanaServices instance in the session for reuse.
   * 
   * @param mySession
   * @return
   */
  public static IOceanaServices getService(final SCESession mySession) {
    // Try to get the OceanaServices object from the runtime session.
    OceanaServices oas = (OceanaServices) mySession.getProperty(OCEANA_SERVICES_ACCESS);

    // One OceanaServices instance is built per session and reused, so the secure-connection flag
    // is read only on the first call; changing it later in the same session has no effect.
    if (oas == null) { // create it if it's not in the runtime session yet.
      IVariableField field = mySession.getVariableField("jaltatiaOceanaUseSecureConnection");
      // Only a case-insensitive "true" selects the keystore-backed constructor; a missing field or
      // any other value falls back to the plain constructor.
      if (field != null && Boolean.TRUE.toString().equalsIgnoreCase(field.getStringValue())) {
        final IApplicationConfiguration config = Toolkit.getConfig();
        final ICertificateKeystoreConfig cert = config.getCertificateConfig();
        oas = new OceanaServices(cert.getKeystoreLocationURL(), cert.getKeystorePassword());
      } else {
        oas = new OceanaServices();
      }

      // Stored under OCEANA_SERVICES_ACCESS so the next call in this session takes the early path
      // and skips construction.
      mySession.setProperty(OCEANA_SERVICES_ACCESS, oas);
    }

    return oas;
  }

  /**
   * Get the value from either a constant or variable field.
   * 
   * @param varStr
   * @param fieldStr
   * @param isConstant
   * @param mySession
   * @return
   */
  public static String getValueFromParameter(final String varStr, final String fieldStr, final boolean isConstant,
      final SCESession mySession) {

    String value = null;
    // A null or empty varStr yields null rather than an empty string, so callers must handle null.
    if (varStr != null && !varStr.equals("")) {
      if (isConstant) {
        value = varStr;
      } else {
        // An empty field name is turned into null so VariableName addresses the whole variable
        // instead of a field named "".
        final String localFieldStr = fieldStr != null && fieldStr.equals("") ? null : fieldStr;

        final IVariableField field = mySession.getVariableField(new VariableName(varStr, localFieldStr));
        // Only the variable value is trimmed; a constant is returned exactly as given.
        value = field.getStringValue().trim();
      }
    }
    return value;
  }

  /**
   * Get the value from either a constant or variable field.
   *
   * @param varStr
   * @param fieldStr
   * @param isConstant
   * @param mySession
   * @param useArray
   * @return
   */
  public static Object getValueFromParameter(final String varStr, final String fieldStr, final boolean isConstant,
      final SCESession mySession, final boolean useArray) {

    // Same null/empty rule as the String overload: returns null, never an empty array.
    if (varStr != null && !varStr.equals("")) {
      if (isConstant) {
        // With useArray a single value is wrapped in a one-element array so callers can treat
        // scalars and collections alike.
        if (useArray) {
          String[] v = new String[1];
          v[0] = varStr;
          return v;
        } else
          return varStr;
      } else {
        // Find variable.
        final IVariable var = mySession.getVariable(varStr);
        final String localFieldStr = fieldStr != null && fieldStr.equals("") ? null : fieldStr;

        // Find variable field
        final IVariableField field = mySession.getVariableField(new VariableName(varStr, localFieldStr));

        // For a collection every entry is read through the same field handle, so the field value
        // follows the collection cursor as next() advances it.
        if (var.isCollection()) {
          ICollection collection = var.getCollection();
          ArrayList<String> values = new ArrayList<String>();
          // The cursor position is marked before reset() and restored afterwards, so iterating
          // here leaves the collection where the caller had it.
          collection.mark();
          collection.reset();
          int count = collection.size();
          for (int index = 0; index < count; index++) {
            collection.next();
            // Collection values are not trimmed, unlike the scalar branches below.
            values.add(field.getStringValue());
          }
          collection.resetToMark();
          return values.toArray(new String[0]);
        } else {
          if (useArray) {
            String[] v = new String[1];
            v[0] = field.getStringValue().trim();
            return v;
          } else
            return field.getStringValue().trim();
        }
      }
    }
    return null;
  }

  /**
   * Search an input string for _{variable}_ parts and substitute values in place of those.
   *
   * @param mySession
   * @param value     input string
   * @return string with substitutions in place (if any)
   */
  public static String substituteVaraiables(SCESession mySession, String value) {

    // Tokens are handled right to left, so a substituted value is never rescanned for tokens.
    final StringBuilder text = new StringBuilder(value);
    int end = text.lastIndexOf("}_");
    while (end > -1) {
      // Searches for the opening "_{" at or before the closing "}_" just found.
      int start = text.lastIndexOf("_{", end);

      // A backslash before "_{" escapes the token: the backslash is removed and the search moves on
      // to earlier tokens.
      if (start > 0 && text.charAt(start - 1) == '\\') { // replace any escaped "_{"
        text.replace(start - 1, start, "");
        end = text.lastIndexOf("}_", start - 2); // nothing more to do for this one, continue
        continue;
      }

      // Without an opening marker the loop ends, as no earlier token can be complete.
      if (start == -1) {// invalid token, no start
        break;
      }

      // Example: in "Hi _{name}_!" start is 3 and end is 9, giving the variable name "name".
      final String var = text.substring(start + 2, end);
      LoggerUtil.writeTrace(mySession, ITraceInfo.TRACE_LEVEL_DEBUG, "Replacing variable [" + var + "] with its value in the text.");

      final String varValue = getVarValue(mySession, var);
      if (varValue == null) {
        LoggerUtil.writeTrace(mySession, ITraceInfo.TRACE_LEVEL_WARN,
            "Unable to get variable [" + var + "] value.  Text may be incomplete.");
      } else {
        // The replaced span runs from "_{" through "}_" inclusive, hence end + 2.
        text.replace(start, end + 2, varValue);
      }

      // The next search starts before this token's start; if the value was not found the token
      // text stays in place.
      end = text.lastIndexOf("}_", start - 1);
    }

    return text.toString();
  }

  /**
   * used as part of preprocessing to substitute _{variables}_ for their values.
   */
  private static String getVarValue(final SCESession mySession, String varName) {
    // An empty token such as "_{}_" gives null, which the caller logs and leaves in the text.
    if (varName == null || varName.length() == 0) {
      return null;
    }

    final IVariableField field = mySession.getVariableField(new VariableName(varName));
    if (field != null) {
      return field.getStringValue();
    } else {
      return null;
    }

  }

  public static boolean isStringNullOrEmpty(String stringToCheck) {
    return ((stringToCheck == null) || ("".equals(stringToCheck)));
  }

  public static String getOceanaServices() {
    return OCEANA_SERVICES;
  }

  /**
   * The three log helpers write only when session tracing is enabled, at levels 1 (debug), 2
   * (info) and 4 (error).
   */
  public static void logDebugMessage(SCESession sceSession, String message) {
    if (sceSession.isTraceEnabled()) {
      final ITraceInfo tr = sceSession.getTraceOutput();
      tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, message);
    }
  }

  public static void logErrorMessage(SCESession sceSession, String message) {
    if (sceSession.isTraceEnabled()) {
      final ITraceInfo tr = sceSession.getTraceOutput();
      tr.writeln(ITraceInfo.TRACE_LEVEL_ERROR, message);
    }
  }

  public static void logInfoMessage(SCESession sceSession, String message) {
    if (sceSession.isTraceEnabled()) {
      final ITraceInfo tr = sceSession.getTraceOutput();
      tr.writeln(ITraceInfo.TRACE_LEVEL_INFO, message);
    }
  }
}
