/*
 * Holds the metadata of one module: its id, icons, entry point, provider, category, versions and
 * flags, plus lists of input and output parameters, languages and dependency references.
 * readFromXML fills these from a "module" element whose descriptorversion is "1.0", and writeToXML
 * emits the same attribute and child-element layout, so a written descriptor can be read back.
 * Each list stays null until its first add, and the getters hide that by returning an empty list.
 * The nested ModuleRef stores one dependency entry and its free-form metadata, and the new*
 * factory methods give callers concrete parameter, language and reference objects behind the
 * interfaces.
 */
package com.jaltatia.sce.core.internal.modules;

import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.utils.xml.ElementListIterator;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleLanguage;
import com.jaltatia.sce.core.modules.IModuleParam;
import com.jaltatia.sce.core.modules.IModuleRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// ==========================================================
//
// Underlying base module descriptor.  All these fields
// can be modified.
//
//
public class ModuleDescriptor implements IModuleDescriptor {

	/**
	 * Defaults to "get" only for descriptors built in code; readFromXML always overwrites it, and
	 * a missing submitmethod attribute yields an empty string from the DOM.
	 */
	private String submitMethod = "get"; //$NON-NLS-1$
	private boolean paramAsNameList = false;
	private boolean outputMultipart = false;

	/**
	 * These fields start as empty strings so a fresh descriptor writes empty attributes.
	 * Description, category, version, framework version, provider and entry point setters turn
	 * null into "". The id, icon path, submit method and nature setters store null as given.
	 */
	private String description = ""; //$NON-NLS-1$ 
	private String moduleId = ""; //$NON-NLS-1$
	private String iconLargePath = ""; //$NON-NLS-1$ 
	private String iconSmallPath = ""; //$NON-NLS-1$
	private String moduleEntryPoint = ""; //$NON-NLS-1$
	
	private String moduleCategory = ""; //$NON-NLS-1$
	private String moduleVersion = ""; //$NON-NLS-1$
	private String moduleFrameworkVersion = ""; //$NON-NLS-1$
	private String providerName = ""; //$NON-NLS-1$
	
	private boolean canModifyInputs = false;
	private boolean canModifyOutputs = false;
	
	/**
	 * Created lazily with capacity 5 by the matching add method; a null list means nothing has
	 * been added yet.
	 */
	private List<IModuleParam> inputParameters = null; //List of IModuleParam
	private List<IModuleParam> outputParameters = null; //List of IModuleParam
	
	private List<IModuleLanguage> languages = null; //List of IModuleLanguage
	
	/**
	 * The only list whose getter hands out a copy; the other list getters return the stored list
	 * itself.
	 */
	private  List<IModuleRef> moduleDependancies = null; //List of IModuleRef
	private boolean forceSubdialogCall = false;

	/**
	 * Written as the "nature" attribute and read back from it; setNature stores the value
	 * unchanged.
	 */
	private String moduleNature = ""; //$NON-NLS-1$

	/**
	 * Create a new module descriptor
	 */
	public ModuleDescriptor() {
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#forceSubdialogCall()
	 */
	@Override
	public boolean forceSubdialogCall() {
		return this.forceSubdialogCall;
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#setForceSubdialogCall(boolean)
	 */
	@Override
	public void setForceSubdialogCall(boolean state) {
		forceSubdialogCall = state;
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getDescription()
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getInputParameters()
	 */
	@Override
	public Collection<IModuleParam> getInputParameters() {
		// Returns the stored list itself, so a caller that modifies the result changes this
		// descriptor. Before the first add it returns the immutable shared empty list instead.
		if (this.inputParameters != null) {
			return this.inputParameters;
		} 
		
		return Collections.emptyList();
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getLanguages()
	 */
	@Override
	public Collection<IModuleLanguage> getLanguages() {
		if (this.languages != null) {
			return this.languages;
		}
		
		return Collections.emptyList();
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getModuleDependancies()
	 */
	@Override
	public Collection<IModuleRef> getModuleDependancies() {
		if (this.moduleDependancies != null) {
			// Copies the list, so adding to or removing from the result leaves the descriptor's
			// dependencies untouched.
			return new ArrayList<IModuleRef>(this.moduleDependancies);
		}
		
		return Collections.emptyList();
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getModuleId()
	 */
	@Override
	public String getModuleId() {
		return moduleId;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getOutputParameters()
	 */
	@Override
	public Collection<IModuleParam> getOutputParameters() {
		if (this.outputParameters != null) {
			return this.outputParameters;
		} else
		return Collections.emptyList();
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#setDescription(java.lang.String)
	 */
	@Override
	public void setDescription(String description) {
		this.description = description != null? description: ""; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#setModuleId(java.lang.String)
	 */
	@Override
	public void setModuleId(String moduleId) {
		// Stored as given, null included; readFromXML passes the "webname" attribute here.
		this.moduleId = moduleId;
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getIconLargePath()
	 */
	@Override
	public String getIconLargePath() {
		return iconLargePath;
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getIconSmallPath()
	 */
	@Override
	public String getIconSmallPath() {
		return iconSmallPath;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#setIconLargePath(java.lang.String)
	 */
	@Override
	public void setIconLargePath(String largePath) {
		this.iconLargePath = largePath;
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#setIconSmallPath(java.lang.String)
	 */
	@Override
	public void setIconSmallPath(String smallPath) {
		this.iconSmallPath = smallPath;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getModuleEntryPoint()
	 */
	@Override
	public String getModuleEntryPoint() {
		return moduleEntryPoint;
	}

	/**
	 * Set the module entry point
	 * @param entryPoint the entry point; null is stored as an empty string
	 */
	@Override
	public void setModuleEntryPoint(String entryPoint) {
		// Must be some valid string for this...	
		this.moduleEntryPoint = entryPoint != null? entryPoint: ""; //$NON-NLS-1$
	}

	@Override
	public IModuleParam getInputParameter(String paramName) {
		// Passing through the public getter means a never-populated list searches as empty and
		// yields null instead of failing.
		return getParameter (getInputParameters(), paramName);
	}
	
	@Override
	public IModuleParam getOutputParameter(String paramName) {
		return getParameter (getOutputParameters(), paramName);
	}

	/**
	 * Finds the parameter with the given name.
	 * @param params the parameters to search
	 * @param paramName the parameter name
	 * @return the first matching parameter, or null if none matches
	 */
	private IModuleParam getParameter(Collection<IModuleParam> params, String paramName) {
	// Linear scan in insertion order that returns the first parameter whose name equals paramName
	// exactly, case included. A null paramName matches nothing.
	Iterator<IModuleParam> itRefParams = params.iterator();
	IModuleParam np;
	while (itRefParams.hasNext()) {
		np = itRefParams.next();
		if( np.getName().equals(paramName) ) {
			return np;
			}
		}
	return null;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#addInputParameter(com.jaltatia.sce.core.modules.IModuleParam)
	 */
	@Override
	public void addInputParameter(IModuleParam inputParam) {
		// No duplicate check: adding the same parameter twice stores it twice, and the remove
		// methods drop only the first equal occurrence.
		if (inputParameters == null) inputParameters =  new ArrayList<IModuleParam>(5);
		inputParameters.add(inputParam);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#addModuleLanguage(com.jaltatia.sce.core.modules.IModuleLanguage)
	 */
	@Override
	public void addModuleLanguage(IModuleLanguage language) {
		if (languages == null) languages =  new ArrayList<IModuleLanguage>(5);
		languages.add(language);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#addDependancy(com.jaltatia.sce.core.modules.IModuleRef)
	 */
	@Override
	public void addDependancy(IModuleRef dependsOn) {
		if (moduleDependancies == null) moduleDependancies = new ArrayList<IModuleRef>(5);
		moduleDependancies.add(dependsOn);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#addOutputParameter(com.jaltatia.sce.core.modules.IModuleParam)
	 */
	@Override
	public void addOutputParameter(IModuleParam outputParam) {
		if (outputParameters == null) outputParameters = new ArrayList<IModuleParam>(5);  
		outputParameters.add(outputParam);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#removeInputParameter(com.jaltatia.sce.core.modules.IModuleParam)
	 */
	@Override
	public void removeInputParameter(IModuleParam inputParam) {
		// Does nothing when the list was never created; otherwise List.remove takes out only the
		// first element equal to the argument.
		if (inputParameters != null) inputParameters.remove(inputParam);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#removeModuleLanguage(com.jaltatia.sce.core.modules.IModuleLanguage)
	 */
	@Override
	public void removeModuleLanguage(IModuleLanguage language) {
		if (languages != null) languages.remove(language);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#removeDependancy(com.jaltatia.sce.core.modules.IModuleRef)
	 */
	@Override
	public void removeDependancy(IModuleRef dependsOn) {
		if (moduleDependancies != null) moduleDependancies.remove(dependsOn);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#removeOutputParameter(com.jaltatia.sce.core.modules.IModuleParam)
	 */
	@Override
	public void removeOutputParameter(IModuleParam outputParam) {
		if (outputParameters != null) outputParameters.remove(outputParam);
	}


	/**
	 * 
	 * Reads the descriptor from a module element.
	 * 
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#readFromXML(org.w3c.dom.Node)
	 */
	@Override
	public void readFromXML(Node baseElement) throws XMLSerializationException {
		// A wrong element name or version raises IllegalArgumentException, not the declared
		// XMLSerializationException.
		if (! baseElement.getNodeName().equals("module")) { //$NON-NLS-1$
			throw new IllegalArgumentException("Expecting module element"); //$NON-NLS-1$
		}
		
		Element e = (Element) baseElement;
		String ver = e.getAttribute("descriptorversion");  //$NON-NLS-1$
		// The match is exact, so a missing attribute (read as "") or a value such as "1.00" is
		// rejected.
		if (! ver.equals("1.0")) { //$NON-NLS-1$
			throw new IllegalArgumentException("Unsupported module descriptor version: " + ver);	 //$NON-NLS-1$
		}
		
		// Absent attributes come back from the DOM as empty strings. The null-coercing setters
		// therefore never see null here, and the other setters store "".
		setIconLargePath( e.getAttribute("iconlarge") ); //$NON-NLS-1$
		setIconSmallPath( e.getAttribute("iconsmall") ); //$NON-NLS-1$
		setModuleId(e.getAttribute("webname") ); //$NON-NLS-1$
		setModuleEntryPoint(e.getAttribute("entrypoint") ); //$NON-NLS-1$
		setProviderName(e.getAttribute("provider") ); //$NON-NLS-1$
		setModuleCategory(e.getAttribute("category") ); //$NON-NLS-1$
		setModuleVersion(e.getAttribute("version") ); //$NON-NLS-1$
		setModuleFrameworkVersion(e.getAttribute("frameworkversion") ); //$NON-NLS-1$
		// Boolean.valueOf is true only for "true" in any letter case: "TRUE" gives true, while
		// "yes", "1" or a missing attribute give false.
		setCanModifyInputs(Boolean.valueOf(e.getAttribute("modifyInputs"))); //$NON-NLS-1$
		setCanModifyOutputs(Boolean.valueOf(e.getAttribute("modifyOutputs"))); //$NON-NLS-1$
		
		setSubmitMethod(e.getAttribute("submitmethod") ); //$NON-NLS-1$
		setParamAsNameList(Boolean.valueOf(e.getAttribute("paramasnamelist"))); //$NON-NLS-1$
		setForceSubdialogCall(Boolean.valueOf(e.getAttribute(
			"forcesubdialogcall" //$NON-NLS-1$
		)));
		setNature(e.getAttribute("nature")); //$NON-NLS-1$
		setOutputMultipart(Boolean.valueOf(e.getAttribute("outputmultipart"))); //$NON-NLS-1$		
		// Existing lists are not cleared first, so reading into a populated descriptor appends the
		// new parameters, languages and dependencies after the old ones.
		for( Iterator<?> it = new NodeListIterator(e.getChildNodes()).iterator(); it.hasNext();) {
			Node n = (Node) it.next();
			// Whitespace text and comment nodes between child elements are skipped; only element
			// children are dispatched.
			if (! (n instanceof Element)) continue; 
				
				Element subElem = (Element) n;
				String name = subElem.getNodeName(); 
				if (name.equals("description")){		 //$NON-NLS-1$
					// normalize merges adjacent text nodes so the first child carries the whole
					// text. An empty description element has no child and leaves the current
					// description unchanged.
					subElem.normalize();
					Node child = subElem.getFirstChild();
					if( child != null ) {
					setDescription(child.getNodeValue());
					}
				} else if (name.equals("input")) { //$NON-NLS-1$
					// The constructor flag is true for "input" and false for "output" elements,
					// the same values newModuleInput and newModuleOutput use.
					ModuleParam np = new ModuleParam(true);
					np.readFromXML(subElem);
					addInputParameter(np);
				} else if (name.equals("output")) { //$NON-NLS-1$
					ModuleParam np = new ModuleParam(false);
					np.readFromXML(subElem);
					addOutputParameter(np);
				} else if (name.equals("language")) { //$NON-NLS-1$
					ModuleLanguage lang = new ModuleLanguage();
					lang.readFromXML(subElem);
					addModuleLanguage(lang);
				} else if (name.equals("dependencies")) { //$NON-NLS-1$
					// getElementsByTagName returns moduleref elements at any depth below
					// dependencies, in document order. Unrecognised child element names fall
					// through all branches and are ignored.
					Element depRoot = subElem;
					NodeList l = depRoot.getElementsByTagName("moduleref");					 //$NON-NLS-1$
					for(Iterator<?> itl = new ElementListIterator(l).iterator(); itl.hasNext();) {
						Element cl = (Element) itl.next();
						ModuleRef ref = new ModuleRef(); 
						ref.readFromXML(cl);
						addDependancy(ref);
					}
				}
		}		
	}

	/**
	 *  Writes the descriptor as a module element under the given parent,
	 *  or under the document if the parent is null.
	 *  
	 *  Descriptor version : 1.0
	 */
	@Override
	public void writeToXML(Document dom, Element parentElement) throws XMLSerializationException{
		
		// The element is attached before any attribute is set. With a null parent it becomes a
		// direct child of the document, and the DOM accepts that only while the document has no
		// root element.
		Element rootElement = dom.createElement("module"); //$NON-NLS-1$
		Node writeNode = (parentElement != null ? parentElement: dom);
		writeNode.appendChild(rootElement);
		// Always written as "1.0", the single version readFromXML accepts, so output round-trips
		// through this class.
		rootElement.setAttribute("descriptorversion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
		rootElement.setAttribute("iconlarge", getIconLargePath()); //$NON-NLS-1$

		rootElement.setAttribute("iconsmall", getIconSmallPath()); //$NON-NLS-1$
		rootElement.setAttribute("webname", getModuleId()); //$NON-NLS-1$
		rootElement.setAttribute("entrypoint", getModuleEntryPoint()); //$NON-NLS-1$
		rootElement.setAttribute("provider", getProviderName()); //$NON-NLS-1$
		rootElement.setAttribute("category", getModuleCategory()); //$NON-NLS-1$
		rootElement.setAttribute("version", getModuleVersion()); //$NON-NLS-1$
		rootElement.setAttribute("frameworkversion", getModuleFrameworkVersion()); //$NON-NLS-1$
		// The flags are written as "true" or "false", which Boolean.valueOf reads back unchanged.
		rootElement.setAttribute("modifyInputs", String.valueOf(canModifyInputs())); //$NON-NLS-1$
		rootElement.setAttribute("modifyOutputs", String.valueOf(canModifyOutputs())); //$NON-NLS-1$
		
		rootElement.setAttribute("submitmethod", getSubmitMethod()); //$NON-NLS-1$
		rootElement.setAttribute("paramasnamelist", String.valueOf(isParamAsNameList())); //$NON-NLS-1$
		rootElement.setAttribute("forcesubdialogcall", String.valueOf(forceSubdialogCall())); //$NON-NLS-1$
		rootElement.setAttribute("nature", getNature()); //$NON-NLS-1$
		rootElement.setAttribute("outputmultipart", String.valueOf(outputMultipart())); //$NON-NLS-1$

		// The description element is always written, even for an empty description; reading it
		// back keeps the description empty because the element then has no text child.
		Element descElem = (Element) rootElement.appendChild(dom.createElement("description"));					 		 //$NON-NLS-1$		 
		descElem.appendChild(dom.createTextNode(getDescription()));		

		// Children are written in a fixed order: inputs, outputs, languages, then dependencies.
		// readFromXML dispatches on element name, so it does not depend on this order.
		for (IModuleParam ip: getInputParameters()) {
			ip.writeToXML(dom, rootElement);		 
		}
		
		for (IModuleParam ip: getOutputParameters()) {
			ip.writeToXML(dom, rootElement);		 
		}
		
		for (IModuleLanguage il: getLanguages()) {
			il.writeToXML(dom, rootElement);
		}
		
		// A dependencies element is written even with no dependencies, so its presence alone does
		// not mean the module has any.
		Element depRoot = (Element) rootElement.appendChild(dom.createElement("dependencies")); //$NON-NLS-1$
		for (IModuleRef ref: getModuleDependancies()) {
			ref.writeToXML(dom, depRoot);
		}
	}
	
	/**
	 * Inner implementation of an element in the dependencies section.. 
	 *
	 */
	private static class ModuleRef implements IModuleRef  {
		
		/**
		 * Non-null fields default to empty strings; metadata stays null until the first
		 * setMetadata, and writeToXML uses that to decide whether to emit a meta element.
		 */
		private String refModule = ""; //$NON-NLS-1$
		private boolean isPrivate = false;
		private String refModuleVersion = ""; //$NON-NLS-1$
		private String refModuleFrameworkVersion = ""; //$NON-NLS-1$
		private Map<String, String> metadata;
		
		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#getModuleName()
		 */
		@Override
		public String getModuleName() {
			return refModule;
		}		
		
		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#setModuleName(java.lang.String)
		 */
		@Override
		public void setModuleName(String moduleRef) {
			refModule = moduleRef;
		}

		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#readFromXML(org.w3c.dom.Node)
		 */
		@Override
		public void readFromXML(Node baseElement)  throws XMLSerializationException {
			// Reads name, private, version and frameworkversion attributes, then turns every
			// attribute of every meta element below this one into a metadata entry.
			if (! baseElement.getNodeName().equals("moduleref")) { //$NON-NLS-1$
				throw new IllegalArgumentException("Expects moduleref types"); //$NON-NLS-1$
			}
			Element elem = (Element) baseElement;
			setModuleName(elem.getAttribute("name")); //$NON-NLS-1$
			setPrivate(Boolean.valueOf(elem.getAttribute("private"))); //$NON-NLS-1$
			setModuleVersion(elem.getAttribute("version")); //$NON-NLS-1$
			setModuleFrameworkVersion(elem.getAttribute("frameworkversion")); //$NON-NLS-1$
			NodeList l = elem.getElementsByTagName("meta"); //$NON-NLS-1$
			for(Iterator<?> itl = (new ElementListIterator(l)).iterator(); itl.hasNext();) {
				Element cl = (Element) itl.next();
				NamedNodeMap attributes = cl.getAttributes();
				int attrSize = attributes.getLength();
				// Entries are keyed by attribute name, so a later meta element overwrites an
				// earlier one: meta a="1" followed by meta a="2" leaves a mapped to "2".
				for (int i = 0; i < attrSize; i++) {
					Node node = attributes.item(i);
					setMetadata(node.getNodeName(), node.getNodeValue());
				}				
			}
		}

		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#writeToXML(org.w3c.dom.Document, org.w3c.dom.Element)
		 */
		@Override
		public void writeToXML(Document dom, Element parent) throws XMLSerializationException{
			// All metadata goes into a single meta element as attributes. After one setMetadata
			// call that element is always written, because the map is never reset to null.
			Element depElement = (Element) parent.appendChild(dom.createElement("moduleref")); //$NON-NLS-1$ 
			depElement.setAttribute("name", getModuleName()); //$NON-NLS-1$ 
			depElement.setAttribute("private",String.valueOf(isPrivate())); //$NON-NLS-1$ 
			depElement.setAttribute("version",getModuleVersion());  //$NON-NLS-1$ 
			depElement.setAttribute("frameworkversion", getModuleFrameworkVersion());  //$NON-NLS-1$ 
			if (metadata != null) {
				Element refMetaElem = (Element) depElement.appendChild(dom.createElement("meta"));  //$NON-NLS-1$ 
				for (Map.Entry<String, String> att: metadata.entrySet()) {
					refMetaElem.setAttribute(att.getKey(), att.getValue());
				}				
			}			
		}

		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#isPrivate()
		 */
		@Override
		public boolean isPrivate() {
			return isPrivate;
		}

		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#setPrivate(boolean)
		 */
		@Override
		public void setPrivate(boolean refModPriv) {
			isPrivate = refModPriv;
		}

		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#getModuleVersion()
		 */
		@Override
		public String getModuleVersion() {
			return refModuleVersion;
		}

		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#setModuleVersion(java.lang.String)
		 */
		@Override
		public void setModuleVersion(String version) {
			refModuleVersion = version != null? version: ""; //$NON-NLS-1$
		}

		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#getModuleFrameworkVersion()
		 */
		@Override
		public String getModuleFrameworkVersion() {
			return refModuleFrameworkVersion;
		}

		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#setModuleFrameworkVersion(java.lang.String)
		 */
		@Override
		public void setModuleFrameworkVersion(String frameworkVersion) {
			refModuleFrameworkVersion = frameworkVersion != null? frameworkVersion: ""; //$NON-NLS-1$
		}
		
		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#getMetadata(java.lang.String)
		 */
		@Override
		public String getMetadata(String fieldName) {
			// Returns SCE.EMPTY_STRING when the map is absent, the key is missing, or the key was
			// stored with a null value.
			String value = null;
			if (metadata != null) {
				value = metadata.get(fieldName);
			}			
			return value != null? value: SCE.EMPTY_STRING;
		}
		
		/* (non-Javadoc)
		 * @see com.jaltatia.sce.core.modules.IModuleRef#setMetadata(java.lang.String, java.lang.String)
		 */
		@Override
		public void setMetadata(String fieldName, String fieldValue) {
			// The map is created on first use; storing an existing key replaces its value.
			if (metadata == null) {
				metadata =  new HashMap<String, String>();
			}
			metadata.put(fieldName, fieldValue);
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#newModuleLanguage()
	 */
	@Override
	public IModuleLanguage newModuleLanguage() {
		// The factory methods return detached objects; nothing joins this descriptor until the
		// caller passes the object to the matching add method.
		return new ModuleLanguage();
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#newModuleReference()
	 */
	@Override
	public IModuleRef newModuleReference() {
		return new ModuleRef();
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#newModuleInput()
	 */
	@Override
	public IModuleParam newModuleInput() {
		return new ModuleParam(true);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#newModuleOutput()
	 */
	@Override
	public IModuleParam newModuleOutput() {
		return new ModuleParam(false);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#removeAllInputParameters()
	 */
	@Override
	public void removeAllInputParameters() {
		// The list is emptied but kept. The getter then returns this same empty list, which later
		// adds fill again.
		if (inputParameters != null) inputParameters.clear();
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#removeAllModuleDependancies()
	 */
	@Override
	public void removeAllModuleDependancies() {
		if (moduleDependancies != null) moduleDependancies.clear();
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#removeAllModuleLanguages()
	 */
	@Override
	public void removeAllModuleLanguages() {
		if (languages !=  null) languages.clear();
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#removeAllOutputParameters()
	 */
	@Override
	public void removeAllOutputParameters() {
		if (outputParameters != null) outputParameters.clear();
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getModuleCategory()
	 */
	@Override
	public String getModuleCategory() {
		return moduleCategory;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getModuleVersion()
	 */
	@Override
	public String getModuleVersion() {
		return moduleVersion;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getProviderName()
	 */
	@Override
	public String getProviderName() {
		return providerName;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#setModuleCategory(java.lang.String)
	 */
	@Override
	public void setModuleCategory(String category) {
		// Category, version, provider and framework version all turn null into "", so their
		// getters never return null.
		this.moduleCategory = category != null? category: ""; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#setModuleVersion(java.lang.String)
	 */
	@Override
	public void setModuleVersion(String version) {
		this.moduleVersion = version != null? version: ""; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#setProviderName(java.lang.String)
	 */
	@Override
	public void setProviderName(String name) {
		this.providerName = name != null? name: ""; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getModuleFrameworkVersion()
	 */
	@Override
	public String getModuleFrameworkVersion() {
		return moduleFrameworkVersion;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#setModuleFrameworkVersion(java.lang.String)
	 */
	@Override
	public void setModuleFrameworkVersion(String frameworkVersion) {
		moduleFrameworkVersion = frameworkVersion != null? frameworkVersion: ""; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#canModifyInputs()
	 */
	@Override
	public boolean canModifyInputs() {
		return canModifyInputs;
	}

	/**
	 * Called by readFromXML with the parsed modifyInputs flag; written back as "true" or "false".
	 */
	public void setCanModifyInputs(boolean canModifyInputs) {
		this.canModifyInputs = canModifyInputs;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#canModifyOutputs()
	 */
	@Override
	public boolean canModifyOutputs() {
		return canModifyOutputs;
	}

	public void setCanModifyOutputs(boolean canModifyOutputs) {
		this.canModifyOutputs = canModifyOutputs;
	}

	@Override
	public String getSubmitMethod() {
		return this.submitMethod;
	}

	@Override
	public void setSubmitMethod(String method) {
		// Stored as given; a null here is passed unchanged to setAttribute by writeToXML.
		submitMethod = method;
	}

	@Override
	public boolean isParamAsNameList() {
		return paramAsNameList;
	}

	@Override
	public void setParamAsNameList(boolean state) {
		paramAsNameList = state;
	}

	@Override
	public boolean outputMultipart() {
		return this.outputMultipart;
	}
	
	@Override
	public void setOutputMultipart(boolean state) {
		this.outputMultipart = state;
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#setNature(java.lang.String)
	 */
	@Override
	public void setNature(String nature) {
		this.moduleNature = nature;
	}
	
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.modules.IModuleDescriptor#getNature()
	 */
	@Override
	public String getNature() {
		return this.moduleNature ;
	}
	

}
