/*
 * Loads an XML configuration document from a URL and passes it to each configurator class that the
 * document names. execute checks that the URL is set, parses the document through
 * parseConfigDocument, then hands it to doConfigure. doConfigure creates each class named by a
 * Configurable element through the plugin class loader and calls configure with the whole
 * document. setUrlConfigDocument must be called before execute.
 */
package com.jaltatia.sce.core.utils;

import com.jaltatia.ade.common.core.utils.Configurable;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.sce.core.ui.DelegatingPluginClassLoader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigurationSupport {

    /**
     * Set only through setUrlConfigDocument; execute refuses to run while it is still null.
     */
    private URL urlConfigDocument = null;
    /**
     * Supplied at construction and used by doConfigure to create each configurator from its class
     * name.
     */
    private DelegatingPluginClassLoader classLoader = null;
    
    public ConfigurationSupport(DelegatingPluginClassLoader classLoader) {
        this.classLoader = classLoader;
    }
    
    public URL getUrlConfigDocument()
    {
        return urlConfigDocument;
    }

    public void setUrlConfigDocument(URL urlConfigDocument)
    {
        this.urlConfigDocument = urlConfigDocument;
    }

    public void execute() throws IOException, MalformedURLException, ParserConfigurationException, SAXException, ClassNotFoundException, IllegalAccessException, InstantiationException, PartInitException
    {
        // Precondition check: without a URL there is nothing to open, so the call fails before any
        // parsing.
        if (getUrlConfigDocument() == null)
        {
            throw new IllegalStateException("URL to configuration document is not set");
        }

        Document dom = parseConfigDocument();
        doConfigure(dom);

        dom = null;
    }


    protected Document parseConfigDocument() throws ParserConfigurationException, MalformedURLException, IOException, SAXException
    {
    	try{    	
    		// Any failure while opening or parsing, checked or not, comes out wrapped in a
    		// RuntimeException, so the checked exceptions this method declares are not thrown from
    		// here.
    		return XML.getDocument(urlConfigDocument.openStream());
    	}catch(Exception e)
    	{
    		throw new RuntimeException(e);
    	}		
    }


    protected void doConfigure(Document doc) throws PartInitException, ClassNotFoundException, IllegalAccessException, InstantiationException
    {
		// getElementsByTagName searches the whole tree in document order, so nested Configurable
		// elements are included and handled in the order they appear.
		NodeList nodeList = doc.getElementsByTagName("Configurable");
        int size = nodeList.getLength();
        
        for (int i=0; i<size; i++)
        {
            Element element = (Element)nodeList.item(i);
            String className = element.getAttribute("class");
            if (className == null)
            {
                throw new IllegalStateException("Element did not contain a \"class\" attribute");
            }
            
            Configurable cfg;
            try {
                // A class that does not implement Configurable passes creation but fails this cast
                // with ClassCastException.
                cfg = (Configurable)classLoader.newInstance(className, null, null);
            } catch (InvocationTargetException e) {
                // Reflection failures and a wrong type are all reported as InstantiationException
                // with the original exception kept as the cause, so callers handle a single type.
                throw (InstantiationException)new InstantiationException().initCause(e);
            } catch (NoSuchMethodException e) {
               throw (InstantiationException)new InstantiationException().initCause(e);
            } catch (ClassCastException e) {
                throw (InstantiationException)new InstantiationException().initCause(e);
            }
            
            // Each configurator receives the full document rather than its own element, so it must
            // locate its own settings; a failure stops the loop and leaves later configurators
            // unrun.
            cfg.configure(doc);
            cfg=null;
        }
        
        doc = null;
        // Nothing to return and no use of this document from this point on, let it get GCed
        return;
    }

}
