package com.jaltatia.sce.runtimecommon;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A small class that setups a servlet within voice application server so that it can be requested by the admin tool
 * to check for AdminVariable information during application export. 
 * 
 */
public class CheckAdminVariableInfo extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final String SERVLET_NAME = "CheckAdminVariableInfo";
	
	public static final String DATA_FOLDER_NAME = "/data";
	public static final String ADMIN_VARINFO_FILENAME = "adminvarinfo.xml";
	
	private static String no_CAV_reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<hasCAV>\r\nfalse</hasCAV>\r\n";
	private static String yes_CAV_reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<hasCAV>\r\ntrue</hasCAV>\r\n";
	
	@Override
	public void init(ServletConfig config) throws ServletException {

		super.init(config);

	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	@Override
	protected final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	
		requestHandler(request, response);
		
	}


	/**
	 * Every failure is caught and printed, so the client may get an empty or partial response
	 * instead of an error status.
	 */
	private void requestHandler(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		try {
			sendReply(response, findAdminVarXML());
			
		} catch (Exception e) {
			System.out.println(" EXCEPTION> ");
			e.printStackTrace(System.out);
		}
	}

	/**
	 * The answer depends only on whether the adminvarinfo.xml file exists under the web app's
	 * /data folder; its content is not read.
	 */
	private boolean findAdminVarXML() {
		String dataPath = getServletContext().getRealPath(DATA_FOLDER_NAME);
		File file = new File(dataPath + File.separator + ADMIN_VARINFO_FILENAME);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	public void sendReply(HttpServletResponse response, boolean has_CAV) {
		PrintWriter output;
		try {
			output = response.getWriter();
			response.setContentType("application/voicexml+xml; charset=UTF-8");
			response.setHeader("Cache-Control", "no-cache, no-store");
	
			if (has_CAV) {	
                 output.print(yes_CAV_reply);
            } else {
                 output.print(no_CAV_reply);
            }
			
			// The length is counted in characters, which equals the byte count in UTF-8 only
			// because both replies are ASCII.
			int contentLength = has_CAV ? yes_CAV_reply.length() : no_CAV_reply.length();
	        
			response.setContentLength(contentLength);
	        response.setHeader("Content-Length", Integer.toString(contentLength));
	
	        // The length header is set after the body is printed, so it only takes effect if the
	        // writer has not yet committed the response.
	        output.close();
	        output = null;
		} catch (IOException e) {
			System.out.println("Error replying to check AdminVar XML url request :\r\n" + e.toString());
			e.printStackTrace();
		}

	}


}
