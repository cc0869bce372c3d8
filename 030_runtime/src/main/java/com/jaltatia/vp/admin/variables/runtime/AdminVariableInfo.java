/*
 * A servlet that loads the parameter metadata file into AdminVarCache at startup and, on GET,
 * returns a merged XML document: the main app's adminvarinfo.xml plus PageletField elements from
 * each module listed in project.module. Files come from the web app's data folder when the
 * container gives a real path, and otherwise over HTTP from the same server. Each module's fields
 * are fetched by requesting this servlet's name under the module's context, prefixed with the
 * module name unless already dotted, and appended when no field of that name exists yet. A module
 * that fails is logged and skipped, so the response still carries the main app's fields.
 */
package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Servlet implementation class AdminVariableInfo.
 */
public class AdminVariableInfo extends HttpServlet implements IAdminVariableInfo {
    private static final long serialVersionUID = 1L;
    /**
     * Path segment for module requests: module "billing" is queried at
     * "/billing/AdminVariableInfo".
     */
    private static final String SERVLET_NAME = "AdminVariableInfo";
    
    /**
     * @see HttpServlet#HttpServlet()
     */
    public AdminVariableInfo() {
        super();
    }

    /**
     * 
     * @see HttpServlet#init()
     */
    public void init() throws ServletException {
        // When the file is absent, no metadata is loaded and AdminVarCache.getValue returns "" for
        // any name without a cached value. Only FileNotFoundException is turned into a
        // ServletException.
        try {
            String path = getServletContext().getRealPath("/data");
            File file = new File(path + "/" + "adminvarinfo.xml");
            if (file.exists()) {
                FileInputStream inputStream;
                inputStream = new FileInputStream(file);
                AdminVarCache.loadAdminMetaInfo(inputStream);
            }
        } catch (FileNotFoundException e) {
            throw new ServletException(e);
        }
    }
    
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setContentType("text/xml; charset=UTF-8");

        InputStream is = null;
        String path = getServletContext().getRealPath("/data");
        ArrayList<String> moduleNames = new ArrayList<String>();
        // getRealPath returns null when the content is not on a file system; the file is then
        // fetched over HTTP under the context path.
        if (path != null) {
            is = new FileInputStream(path + "/" + "project.module");
        } else {
            try {
                is = getInputStreamByURL(req, req.getContextPath() + "/data" + "/" + "project.module", false);
            } catch (Exception e) {
                if (is != null) {
                    is.close();
                }
                throw new ServletException(e);
            }
        }
        try {
            Document doc = XML.getDocument(is);

            // Module names come from the name attribute of each moduleref. A moduleref without
            // that attribute fails on getNodeValue, and the request ends with a ServletException.
            NodeList nodeList = doc.getElementsByTagName("moduleref");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i).getAttributes().getNamedItem("name");
                moduleNames.add(node.getNodeValue());
            }
        } catch (Exception e) {
            is.close();
            throw new ServletException(e);
        }

        // Get settings from main application
        if (path != null) {
            is = new FileInputStream(path + "/" + "adminvarinfo.xml");
        }else{
            try {
                is = getInputStreamByURL(req, req.getContextPath() + "/data" + "/" + "adminvarinfo.xml", false);
            } catch (Exception e) {
                if (is != null) {
                    is.close();
                }
                throw new ServletException(e);
            }
        }
		Document main = null;
		Node mainFieldsNode = null;
		try {
			main = XML.getDocument(is);
			// mainFieldsNode stays null when the main app defines no PageletFields; it is created
			// below the first time a module field needs a home.
			mainFieldsNode = main.getElementsByTagName("PageletFields").item(0);
        } catch (Exception e) {
            is.close();
            throw new ServletException(e);
        }

        // Get settings from modules
        for (String moduleName : moduleNames) {
            try {
                // The module's own servlet answers at this path, and its XML is parsed for
                // PageletField elements.
                String fileNamePath = "/" + moduleName + "/" + SERVLET_NAME;
                InputStream moduleStream = getInputStreamByURL(req, fileNamePath, false);
                Document moduleDoc = XML.getDocument(moduleStream);

                Node convLeaseNode = null;

                NodeList fields = moduleDoc.getElementsByTagName("PageletField");
                for (int i = 0; i < fields.getLength(); i++) {
                    Node field = fields.item(i);
                    NodeList fieldAttrs = field.getChildNodes();
                    for (int j = 0; j < fieldAttrs.getLength(); j++) {
                        String attrName = fieldAttrs.item(j).getNodeName();
                        // Renaming example: field "limit" from module "billing" becomes
                        // "billing.limit", the dotted form AdminVarCache.init later splits back
                        // into module and variable.
                        if (attrName.equals("FieldName")) {
                            String name = getText(fieldAttrs.item(j));

                            // The conversation lease field is removed
                            // from module fields.
                            if (name.equals("jaltatiaConversationLease")) {
                                // Remembers the lease field so it can be removed from the module's
                                // document after the loop; if several exist, only the last one
                                // found is kept.
                                convLeaseNode = field;
                            } else if (name.indexOf(".") < 0) {
                                // prefix variable names with modulename.
                                // so we don't have name clash.
                                setText(fieldAttrs.item(j), moduleName + "." + name);
                            }
                        }
                    }

                    // The new PageletFields element goes under the first PageletBody, which the
                    // main document must contain.
                    if (mainFieldsNode == null) {
                        // if there's no admin variables in the main app
                        // then create PageletFields
                        Element fieldsElem = main.createElement("PageletFields");
                        mainFieldsNode = main.getElementsByTagName("PageletBody").item(0).appendChild(fieldsElem);
                    }
                    // Check if the admin variable already exists.
                    if (!isFieldExist(mainFieldsNode, field)) {
                        // importNode makes a deep copy owned by the main document, which is what
                        // lets it be appended there.
                        mainFieldsNode.appendChild(main.importNode(field, true));
                    }
                }
                if (convLeaseNode != null) {
                    // remove conversation lease.
                    convLeaseNode.getParentNode().removeChild(convLeaseNode);
                }
            } catch (Exception e) {
                // Errors are caught per module, so one unreachable or malformed module does not
                // stop the others.
                System.out.println("Error reading configurable variables from module - " + moduleName
                        + ";exception:" + e);
                e.printStackTrace();
            }
		}
		is.close();
		// The main document, now holding all merged fields, is written out as the UTF-8 XML
		// response.
		StringBuffer sb = new StringBuffer();
		XmlWriter xmlWriter = new XmlWriter();
		xmlWriter.write(main, sb);

        resp.getWriter().write(sb.toString());
	}

    /**
     * Scheme, host and port come from the connection the request arrived on. Example: a secure
     * request on local port 8443 gives an https URL using the local host name (or localhost) and
     * port 8443, with fileNamePath as the path.
     */
    private URL getURL(HttpServletRequest request, String fileNamePath, boolean useLocalHost) throws ServletException {
        String protocol = "http";
        if (request.isSecure()) {
            protocol = "https";
        }
        String host = request.getLocalName();
        if (useLocalHost) {
            host = "localhost";
        }
        int port = request.getLocalPort();

        URL url = null;
        try {
            url = new URL(protocol, host, port, fileNamePath);
        } catch (MalformedURLException e) {
            throw new ServletException("Error creating URL - " + protocol + "://" + host + ":" + port, e);
        }
        return url;
    }
    
    /**
     * Tries the local host name the request arrived on first, then localhost. The useLocalHost argument is ignored.
     */
    private InputStream getInputStreamByURL(HttpServletRequest request, String fileNamePath, boolean useLocalHost)
            throws Exception{
        // If both tries fail, the cause of the second failure is dropped and only a generic
        // Exception is thrown.
        InputStream is = null;
        URL url = getURL(request, fileNamePath, false);
        try{
            is = getInputStreamByURL(url);
        } catch(Exception e){
            System.out.println("OD Debugging: can not access url on server " + request.getServerName() 
                    + "; try localhost instead.");
            // Fall back to localhost.
            url = getURL(request, fileNamePath, true);
            try{
                is = getInputStreamByURL(url);
            } catch(Exception e2){
                throw new Exception("Can not access url on server using either the server ip or localhost.");
            }
        }
        return is;
    }
    
    /**
     * HttpURLConnection.getInputStream throws IOException for error statuses such as 404, which is
     * what makes the caller fall back to localhost.
     */
    private InputStream getInputStreamByURL(URL url) throws Exception{
        HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
        httpCon.setRequestMethod("GET");
        httpCon.connect();
        return httpCon.getInputStream();
    }

	// Convenience method to get a nodes content.
	private static String getText(Node node) {
		// Returns only the first text child, so text split across several text nodes is read
		// partly; returns "" when there is none.
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.TEXT_NODE)
				return children.item(i).getNodeValue();
		}
		// No text inside the passed in node, we are all done.
		return "";
	}

	// Convenience method to set a nodes content.
	private static void setText(Node node, String text) {
		// Every text child is set to the full text; a node with no text child is left unchanged.
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {				
			if (children.item(i).getNodeType() == Node.TEXT_NODE)
				children.item(i).setNodeValue(text);
		}
    }

    /**
     * Compares the FieldName text of each child of mainFieldsNode with the candidate's and stops
     * at the first match.
     */
    private boolean isFieldExist(Node mainFieldsNode, Node node) {
        boolean isExist = false;
        NodeList nodeList = mainFieldsNode.getChildNodes();


        for (int i = 0; i < nodeList.getLength(); i++) {
            Node field = nodeList.item(i);
            String name = getFieldName(field);
            isExist = name.equals(getFieldName(node));
            if (isExist) {
                break;
            }
        }
        return isExist;
    }

    /**
     * Gives "" for a node with no FieldName child, for example a whitespace text node.
     */
    private String getFieldName(Node field) {
        String name = "";
        NodeList fieldAttrs = field.getChildNodes();
        for (int i = 0; i < fieldAttrs.getLength(); i++) {
            String attrName = fieldAttrs.item(i).getNodeName();
            if (attrName.equals("FieldName")) {
                name = getText(fieldAttrs.item(i));
                break;
            }
        }
        return name;
    }
}
