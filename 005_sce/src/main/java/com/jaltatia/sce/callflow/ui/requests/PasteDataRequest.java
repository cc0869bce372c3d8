package com.jaltatia.sce.callflow.ui.requests;

import com.jaltatia.sce.callflow.CallflowConstants;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;
import org.w3c.dom.Element;

/// <summary>
/// 
/// Paste data - Request object
/// </summary>


public class PasteDataRequest extends Request {

    /**
     * Type of a paste data request.
     */
    public static final String                REQUEST_TYPE_PASTE_DATA = "paste data";
    /**
     * Source application flow file.
     */
    private IFile                             sourceFile;
    /**
     * Target application flow file.
     */
    private IFile                             targetFile;
    /**
     * XML DOM element of the data to be pasted.
     */
    private Element                           xmlData;
    /**
     * Deep copy mode.
     */
    private boolean                           deepCopy;
    /**
     * Paste reference point.
     */
    private Point                             referencePoint;
    /**
     * Source application flow package.
     */
    private String                            sourcePackage;
    /**
     * Copy operation mode.
     */
    private final CallflowConstants.CopyMode  mode;

    /**
     * The constructor.
     * 
     * @param sourceFile Source application file.
     * @param targetFile Target application file.
     * @param mode Copy operation mode.
     * @param sourcePackage Source application flow package.
     * @param xmlData XML DOM data element.
     * @param referencePoint Paste reference point.
     */
    public PasteDataRequest(IFile sourceFile,
                            IFile targetFile,
                            final CallflowConstants.CopyMode mode,
                            String sourcePackage,
                            Element xmlData,
                            Point referencePoint) {
        // Every instance carries REQUEST_TYPE_PASTE_DATA as its type; there is no way to give
        // another type.
        super(REQUEST_TYPE_PASTE_DATA);
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
        this.mode = mode;
        this.xmlData = xmlData;
        this.referencePoint = referencePoint;
        this.sourcePackage = sourcePackage;
        // Deep copy is on by default; only setDeepCopy(false) turns it off.
        this.deepCopy = true;
    }

    /**
     * The constructor.
     * 
     * @param sourceFile Source application file.
     * @param targetFile Target application file.
     * @param mode Copy operation mode.
     * @param sourcePackage Source application flow package.
     * @param xmlData XML DOM data element.
     */
    public PasteDataRequest(IFile sourceFile, IFile targetFile, final CallflowConstants.CopyMode mode, String sourcePackage, Element xmlData) {
        // Passes a null reference point, so consumers of getReferencePoint must handle null when
        // this constructor is used.
        this(sourceFile, targetFile, mode, sourcePackage, xmlData, null);
    }

    /**
     * Get Source application flow file.
     * 
     * @return Source application flow file.
     */
    public IFile getSourceFile() {
        return sourceFile;
    }

    /**
     * Set Source application flow file.
     * 
     * @param sourceFile Set Source application flow file.
     */
    public void setSourceFile(IFile sourceFile) {
        this.sourceFile = sourceFile;
    }

    /**
     * Get Target application flow file.
     * 
     * @return Target application flow file.
     */
    public IFile getTargetFile() {
        return targetFile;
    }

    /**
     * Set Target application flow file.
     * 
     * @param targetFile Set Target application flow file.
     */
    public void setTargetFile(IFile targetFile) {
        this.targetFile = targetFile;
    }

    /**
     * Get XML DOM element of the data to be pasted.
     * 
     * @return XML DOM element of the data to be pasted.
     */
    public Element getXmlData() {
        return xmlData;
    }

    /**
     * Set XML DOM element of the data to be pasted.
     * 
     * @param xmlData XML DOM element of the data to be pasted.
     */
    public void setXmlData(Element xmlData) {
        this.xmlData = xmlData;
    }

    /**
     * Set Deep copy mode.
     * 
     * @param deepCopy Set Deep copy mode.
     */
    public void setDeepCopy(boolean deepCopy) {
        this.deepCopy = deepCopy;
    }

    /**
     * Get Deep copy mode.
     * 
     * @return Deep copy mode.
     */
    public boolean isDeepCopy() {
        return deepCopy;
    }

    /**
     * Set Paste reference point.
     * 
     * @param referencePoint Set Paste reference point.
     */
    public void setReferencePoint(Point referencePoint) {
        this.referencePoint = referencePoint;
    }

    /**
     * Get Paste reference point.
     * 
     * @return Paste reference point.
     */
    public Point getReferencePoint() {
        return referencePoint;
    }

    /**
     * Get Source application flow package.
     * 
     * @return Source application flow package.
     */
    public String getSourcePackage() {
        return sourcePackage;
    }

    /**
     * Set Source application flow package.
     * 
     * @param sourcePackage Set Source application flow package.
     */
    public void setSourcePackage(String sourcePackage) {
        this.sourcePackage = sourcePackage;
    }
    
    /**
     * Get Copy operation mode.
     * 
     * @return Copy operation mode.
     */
    public CallflowConstants.CopyMode getMode() {
        // Mode is final and set only in the constructor; unlike the other fields it has no setter.
        return this.mode;
    }
}
