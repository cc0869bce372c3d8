/*
 * Holds simulated desktop platform parameters in a name-to-value map that checkForUpdate refills
 * from a line-based exchange with a local socket server, while getValue and setValue read and
 * overwrite single entries in between.
 */
package com.jaltatia.runtimecommon.platforms.desktop;

import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashMap;

public class PlatformParams implements IPlatformParams {
	private static final String HOST = "localhost";
	public static final int DEFAULT_PORT = 7000;
    public static final int DEFAULT_TIMEOUT = 5000;
    public static final String REQ_COMMAND = "giveme_platform_parameters";
    public static final String BYE = "bye";
    
    private HashMap<String, String> data;
    	
	public PlatformParams() {
		data= new HashMap<String, String>();
		
	}
	
	/**
	 * Connects to a local socket server to fetch simulated platform values.
	 * If anything is wrong or the server is not running it only writes a trace.
	 */
	@Override
	public synchronized boolean checkForUpdate(SCESession session) {
		Socket client= null;
		PrintWriter out= null;
		BufferedReader in= null;
		try {
			// Clearing first means that if the connection or read fails, the map is left empty, or
			// holds only the lines read before the failure.
			data.clear();
			client= new Socket(HOST, DEFAULT_PORT);
        	
			// A read that waits longer than 5000 ms throws, which the catch below turns into a
			// warning trace.
			client.setSoTimeout(DEFAULT_TIMEOUT);
        	
			out = new PrintWriter(client.getOutputStream(), true);
			in= new BufferedReader(new InputStreamReader(client.getInputStream(),"UTF-8"));
			out.println(REQ_COMMAND);
			String nameValue=null;
			while ((nameValue= in.readLine())!=null){
				if (nameValue.equals(BYE))
					break;
				// The pipe is escaped because split takes a regex, so "lang|en" stores lang=en,
				// "a|b|c" keeps only "b", and "flag" stores flag with an empty value.
				String [] pair= nameValue.split("\\|");
				if (pair.length>1){
					System.out.println(pair[0] + "=>" + pair[1]);
					data.put(pair[0], pair[1]);
				}
				else if (pair.length==1){
					System.out.println(pair[0] + "=>");
					data.put(pair[0], "");
				}
			}
		} catch (Exception ex){
			LoggerUtil.writeTrace(session,ITraceInfo.TRACE_LEVEL_WARN,"Problem simulating platform values (" + ex.getMessage() + ")");
		}
		finally {
			try {
				if (client!=null)
					client.close();
			} catch (IOException ioe) {
			}
		}
		// Returns false whether or not any values were fetched.
		return false;
	}
	
	@Override
	public String getValue(String paramName) {
		return data.get(paramName);
	}
	
	@Override
	public void setValue(String paramName, String value) {
		data.put(paramName, value);
	}
}
