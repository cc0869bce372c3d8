/*
 * Converts org.json values into java.util.Properties trees and back: objects become Properties,
 * arrays become arrays of Properties, and nested values are converted recursively. The string
 * entry points parse the text before handing it to those converters.
 */
package com.jaltatia.sce.contextstoreaccess;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextStoreUtils {
	public static Object[] JSONArrayToMapArray(JSONArray json) throws JSONException {                                                                                
		int len = json.length(); 
		// The array's runtime type is Properties[], which is what lets JSONArrayStringToProperties
		// cast the result.
		Object[] props = new Properties[len]; 

		for(int i = 0; i < len; ++i ){
			Object o = json.get(i);
			if( o instanceof JSONObject) { 
				props[i] = JSONObjectToMap((JSONObject)o);
			} else if (o instanceof JSONArray) { 
				props[i] = JSONArrayToMapArray((JSONArray)o);
			} else {
				// Elements that are neither objects nor arrays, such as numbers or strings, are
				// rejected with an unchecked exception.
				throw new RuntimeException(); 
			}
		}
		return props;
	}
	 
	@SuppressWarnings("unchecked")
	public static Properties JSONObjectToMap(JSONObject json) throws JSONException { 
		String[] names = JSONObject.getNames(json);
		Properties props = new Properties();
		// getNames gives null for an object with no keys, so "{}" yields empty Properties.
		if( names != null ) { 
			for( String name : names ){
				Object o = json.get(name); 
				if( o instanceof JSONObject) { 
					o = JSONObjectToMap((JSONObject)o);
				} else if (o instanceof JSONArray) { 
					o = JSONArrayToMapArray((JSONArray)o);
				}
				// Scalar values are stored as the JSON library returned them, not converted to
				// strings.
				props.put(name, o);
			}
		}
		return props;
	}

	public static Properties JSONStringToProperties(String data) throws JSONException {
		JSONObject json = new JSONObject(data); 
		return JSONObjectToMap(json);
	}
	 
	public static Properties[] JSONArrayStringToProperties(String data) throws JSONException { 
		JSONArray json = new JSONArray(data);
		return (Properties[]) JSONArrayToMapArray(json);
	}
	
	public static String propertiesToJSONString(Properties props) { 
		JSONObject json = new JSONObject(props);
		return json.toString();
	}
	public static String propertiesToJSONString(Properties[] props) throws JSONException  {
		JSONArray json = new JSONArray(props);
		return json.toString();		
	}

}
