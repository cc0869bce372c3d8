/*
 * Parses an HTTP request from a stream, all inside the constructor. The request line gives the
 * method, path and version, the query after '?' and the header lines go into maps, and the body is
 * read as form data when the Content-Type asks for it. The getters only return what was parsed
 * there.
 */
package com.jaltatia.ade.common.core.webserverlite;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class HttpRequest {

	String method;
	String path;
	String version;
	HashMap<String,String> header = new HashMap<String,String>();
	HashMap<String,String> formData = new HashMap<String,String>();
	HashMap<String,String> queryStringData = new HashMap<String,String>();
	ArrayList<String> origHeaderNames = new ArrayList<String>(); 
	InputStream inputStream;
	
	private Logger log = Logger.getLogger(getClass());
	
	public HttpRequest(InputStream inp) throws Exception {
		inputStream = inp;
		InputStreamReader isReader = new InputStreamReader(inp);  
		BufferedReader reader = new BufferedReader(isReader);

		// Headers must be parsed first, because loadFormData depends on Content-Type and
		// Content-Length. The reader decodes with the platform default charset.
		read(reader);
		
		String contentType = getHeader("Content-Type");
		// The media type is matched without its parameters, such as a charset.
		if(contentType!=null && contentType.split(";")[0].trim().equalsIgnoreCase("application/x-www-form-urlencoded")) {
			loadFormData(reader);
		}

	}
	
	String mRequestLine;

	
	public String getMethod() {
		return method;
	}

	/**
	 * The scheme is the version's text before '/', lowercased, so "HTTP/1.1" gives "http". It is
	 * followed by "://", the Host header and the path, including any query.
	 */
	public String getRequestUri() {
		String host =  getHeader("Host");
		int x = version.indexOf('/');
		String protocol;
		if(x!=-1) {
			protocol = version.substring(0, x).toLowerCase();
		}
		else {
			protocol = version.toLowerCase();
		}
		return protocol+"://"+host+path;
	}
	
	public String getPath() {
		return path;
	}

	public String getVersion() {
		return version;			
	}
	
	/**
	 * The name is lowercased to match how read stores keys, so header lookups ignore case.
	 */
	public String getHeader(String header) {
		return this.header.get(header.toLowerCase());
	}

	/**
	 * Original spellings in arrival order. A repeated header is listed once per occurrence, while
	 * getHeader returns only its last value.
	 */
	public String[] getHeaderNames() {
		return origHeaderNames.toArray(new String[]{});
	}

	public String getQueryStringParam(String key) {
		return queryStringData.get(key);
	}

	public String[] getQueryStringParamNames() {
		return queryStringData.keySet().toArray(new String[]{});
	}

	/**
	 * Returns the live map, not a copy, so changes to it show in later getBodyParam calls.
	 */
	public Map<String, String> getBodyParams() {
		return formData;
	}
	
	public String getBodyParam(String key) {
		return formData.get(key);
	}

	public String[] getBodyParamNames() {
		return formData.keySet().toArray(new String[]{});
	}
	
	/**
	 * Splits on '&' and then on '=', URL-decoding each part as UTF-8. A pair without '=' maps to
	 * null, and a repeated key keeps its last value: "a=1&b&a=%202" gives a=" 2" and b=null. Empty
	 * pieces are skipped, so "a=1&&c=3" gives two entries.
	 */
	private void parseLine(String line, HashMap<String,String>map, String processing) throws Exception {

		StringTokenizer st = new StringTokenizer(line, "&");
		
		while(st.hasMoreTokens()) {
			String set = st.nextToken();
			StringTokenizer kv = new StringTokenizer(set, "=");
			if(kv.hasMoreTokens()) {
				String k = URLDecoder.decode(kv.nextToken(), "UTF-8");
				String v = kv.hasMoreTokens()?URLDecoder.decode(kv.nextToken(), "UTF-8"):null;
				map.put(k, v);
				log.debug(processing+" data..."+k+" = "+v);
			}
		}
		
	}
	
	/**
	 * Assume this is a form...
	 * @throws Exception
	 */
	private void loadFormData(BufferedReader reader) throws Exception {
		// check the content length
		String contentLen = getHeader("Content-Length");
		// A negative length is rejected, and a non-numeric one throws NumberFormatException from
		// parseInt.
		if(contentLen!=null) {
			int len = Integer.parseInt(contentLen.trim());
			if(len<0) {
				throw new IllegalArgumentException("Invalid Content-Length: "+contentLen);
			}
			StringBuilder sb = new StringBuilder();
			// The buffer is capped at 4096 chars, so a large declared length is not allocated all
			// at once. The loop stops after len chars or at end of stream; len 5000 takes one read
			// of up to 4096 and then the remaining 904.
			char[] chars = new char[Math.min(len, 4096)];
			int remaining = len;
			while(remaining>0) {
				int read = reader.read(chars, 0, Math.min(chars.length, remaining));
				if(read==-1) {
					break;
				}
				sb.append(chars, 0, read);
				remaining -= read;
			}
			String line = sb.toString();
			parseLine(line, formData, "Form");
		}
		else if(inputStream.available()>0) {
			StringBuilder sb = new StringBuilder();
			char[] chars = new char[1];
			int read;
			do {
				read = reader.read(chars);
				if(read!=-1) {
					sb.append(chars[0]);
				}
			} while(read!=-1);
			String line = sb.toString();
			parseLine(line, formData, "Form");
		}
		
		
	}

	private void read(BufferedReader reader) throws Exception {
		
		// Example: "GET /my file?q=1 HTTP/1.1" gives method "GET", path "/my file?q=1" and version
		// "HTTP/1.1". A line with fewer than three tokens throws NoSuchElementException. If no
		// token starts with "HTTP/", the last one becomes the version.
		String line = reader.readLine();
		
		log.debug("Header..."+line);

		StringTokenizer st = new StringTokenizer(line);
		
		method = st.nextToken();
		
		path = st.nextToken();
		
		// in case there are spaces...
		String s;
		while(!(s=st.nextToken()).startsWith("HTTP/") && st.hasMoreTokens()) {
			path = path + " "+s;
		}
		
		version = s;
		
		log.debug("Method..."+method);
		log.debug("Path..."+path);
		log.debug("Version..."+version);
		
		// The query stays part of path; it is also decoded separately into queryStringData.
		int ix = path.indexOf('?');
		if(ix!=-1) {
			parseLine(path.substring(ix+1), queryStringData, "Query String");
		}
		
		// Each header line is split at its first colon and stored under the trimmed, lowercased
		// name. A line without a colon, such as the blank line that ends the headers, stops
		// reading.
		while(true) {
			
			line = reader.readLine();

			log.debug("Header..."+line);

			if(line.length()==2) break;
			
			line = line.trim();
			int index = line.indexOf(":");
			
			if(index==-1) return;
			
			String name = line.substring(0, index);
			String value = line.substring(index+1);
			header.put( name.trim().toLowerCase(), value.trim());
			origHeaderNames.add(name.trim());
		}
	}
	
	/**
	 * Only the request line, ended with CRLF; headers are not included.
	 */
	public String toString() {
		return method+" "+path+" "+version+"\r\n";
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
