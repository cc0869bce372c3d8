package com.jaltatia.sce.pdc.oceanaservices;

import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataUtility {
	
	public static final int ZERO = 0;
	
	public static final int TWO = 2;
	  
	
	private DataUtility(){}
	/**
	 * @param 	data:String, logger:ITraceInfo
	 * @return	maskedData:String 
	 * Method to mask the data  
	 */
	public static String maskSensitiveDataJsonString(String data, ITraceInfo logger) {
		String methodName = "maskSensitiveDataString";
		String key = "data";
		String fixedData = data;
		logger.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, 
				methodName );
		
		if(data != null && data.startsWith("{")) {
			// Turns "k=v" text into "k:v" so JSONObject can parse it; every "=" is replaced,
			// including any inside values.
			fixedData = data.replaceAll( "=", ":");
			// Change all equal signs to colon for JSON
			try   
			{  
				// A string that starts with "{" but is not valid JSON throws here and the method
				// returns null.
				JSONObject json = new JSONObject(fixedData);
				// Create a JSONObject for the data

				if (!json.isNull(key)) {
					// If it is not a "real" delivery-data, no processing
					JSONObject noDeliveryData = json.getJSONObject(key);
					// Get the "real" delivery-data.

					HashMap<String, Object> mp = new ObjectMapper().readValue(noDeliveryData.toString(), HashMap.class);
					// Returns the entries joined as "key:value" with commas and no outer braces,
					// e.g. "a:1,b:*****".
					String changedValuesValue = processDataMap(mp, logger);
					// Braces are added around the joined entries so they parse as one JSON object;
					// if that text does not parse, the catch returns null.
					JSONObject fixedDataInner = json.put( key, new JSONObject("{" + changedValuesValue + "}"));
					// replace the bad delivery-data with the new value
					fixedData = fixedDataInner.toString();
					// modify the delivery-data with the masked data
				}
			}  
			catch(JSONException | IOException e)  
			{  
				logger.writeln(ITraceInfo.TRACE_LEVEL_ERROR, 
						methodName + " Error of mask the key values : " + e);  
				// Null, not the input, is returned on any parse failure, so callers must handle a
				// null result.
				fixedData = null;
			}  
		}
		logger.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, 
							methodName + " " + fixedData );
		// Input that is null or does not start with "{" comes back unchanged.
		return fixedData;
	}

	/**
	 * @param mp 					Map<String, Object>
	 * @param logger 				ITraceInfo
	 * @return String
	 */
	protected static String processDataMap(Map<String, Object> mp, ITraceInfo logger) {
		String methodName = "processDataMap";
		StringBuilder mapString = new StringBuilder();
		if (mp != null){
			for (Map.Entry<String, Object> entry : mp.entrySet()) {
				// Keys that are null, empty or only whitespace are logged and left out of the
				// output.
				if ( entry.getKey() != null && !entry.getKey().isEmpty() && !entry.getKey().trim().isEmpty()){
					if (!mapString.toString().isEmpty()) {
						mapString.append(',');
					}
					// The builder is fully replaced with the returned text, because
					// processDataMapEntry returns everything built so far plus the new entry.
					mapString.replace(ZERO, mapString.length(), processDataMapEntry(mapString.toString(), entry));						
				}
				else
				{
					logger.writeln(ITraceInfo.TRACE_LEVEL_ERROR, 
							methodName + " " + entry.getKey() + "Data received contains a null or empty key.");					
				}
			}
		} else {
			logger.writeln(ITraceInfo.TRACE_LEVEL_ERROR, 
					methodName + " " + mp + "Data parameter received is null.");
		}
		return mapString.toString();
	}

	/**
	 * @param mapString
	 * @param entry
	 * @return String
	 */
	private static String processDataMapEntry(String mapString,
			Map.Entry<String, Object> entry) {
		// The value is masked only when the whole key matches this pattern, so it must start with
		// "*" followed by a letter or digit, e.g. "*pin"; other keys pass through.
		String entryString = mapString;
		// Masked values = ******. Otherwise, reveal the value.
		Matcher mSensitive = Pattern.compile(
				"^(?=\\*[^\\W_])[\\w~*-]++(\\.[\\w~*-]++)*+(?<=[^\\W_])*$").matcher(entry.getKey()); 
		// Pattern used to check if the key is "sensitive"

		if (!(entry.getValue() instanceof Map) && !(mSensitive.matches())) {
			// If it's not a "sensitive" entry, with not a map value, reveal the data.
			entryString = entryString + JSONObject.quote(entry.getKey()) + ":" + JSONObject.valueToString(entry.getValue());
		} else {
			// Nested maps are written as JSON, so their inner keys are never checked or masked.
			if ((entry.getValue() instanceof Map) && !(mSensitive.matches())) {
				// If it's not a "sensitive" entry, with a map value, reveal the data
				entryString = entryString + JSONObject.quote(entry.getKey()) + ":" + JSONObject.valueToString(entry.getValue());
			} else {
				if ((mSensitive.matches()) && (!(entry.getValue() instanceof Map))) {
					// If it's a "sensitive" entry, with not a map value, mask the data.
					entryString = entryString + entry.getKey() + ":" + "*****";
				} else {
					// A sensitive key with a map value is written as "{*****}", so the output
					// stays an object rather than a plain string.
					if ((mSensitive.matches()) && (entry.getValue() instanceof Map)) {
						// If it's a "sensitive" entry, with a map value, mask the data.
						entryString = entryString + entry.getKey() + ":" + "{*****}";
					}
				}
			}
		}
		return entryString;
	}

}
