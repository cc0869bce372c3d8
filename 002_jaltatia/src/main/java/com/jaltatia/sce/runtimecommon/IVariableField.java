package com.jaltatia.sce.runtimecommon;

/**
 * The <code>IVariableField</code> interface allows hiding data typing issues for variable fields.
 * Variable field objects may be acquired from the application via SCESession methods.
 *
 */
public interface IVariableField {

	/**
     * Database only: If a variable field is of type String, and it contains a String object that
     * equals this string constant (case-sensitive) then an operation of "setNull" is performed
     * against the mapped database row/column. Note: This setting only applies to variable fields
     * of type String.
     */
    final static String DD_NULL_VARIABLE_VALUE = "__DD_NULL";

    /**
     * Web Service only: If the wsdl code generated for the service has this attribute specified for the field, 
     * then the field will be set to the default (initial) value at the start of the session.
     */
    final static String VARATTR_SETTABLE = "jaltatia.dd.settable";
    
    /**
     * Web Service only: If the wsdl code generated for the service has this attribute specified for the field, 
     * then the value of the field will be cleared after each use. For private fields in particular, the implication
     * of setting this attribute is that once the field is used (e.g. being assigned to an active block's variable),
     * it cannot be recovered until the session ends (and then it will be re-initialized to its initial value).
     */
    final static String VARATTR_PRIVATE = "jaltatia.dd.private";
    
    /**
     * The VarDataType enumeration class defines the possible data fetching types that may be applied to
     * an object field. Any field may store data of any type, but retate the data to one of the given values.
     * The interface will then operate on all data as appropriate for the assigned type. 
     *
     */
    public enum VarDataType {
    	/**
    	 * Each constant names the type a field's stored value is interpreted as; the getters
    	 * convert from it, and setValue(Object, VarDataType) picks one explicitly when the value
    	 * alone cannot, such as null.
    	 */
    	INT,
    	STRING,
    	FLOAT,
    	LONG,
    	BOOLEAN,
    	SHORT,
    	DOUBLE,
    	BYTE,
    	/**
    	 * OBJECT is the fallback for values with no more specific type, including a null set
    	 * without an explicit type other than STRING.
    	 */
    	OBJECT
    }

    /**
     * Allow setting variable as an int
     * @param i new int value
     */
    void setValue(int i);
    
    /**
     * Allow setting variable as an byte
     * @param i new byte value
     */
    void setValue(byte i);
    
    /**
     * Allow setting variable as a short
     * @param i new short value
     */
    void setValue(short i);
    
    /**
     * Allow setting variable as a double
     * @param i new double value
     */
    void setValue(double i);
    
    /**
     * Allow setting variable as a String. 
     * 
     * @param i new String value
     */
    void setValue(String i);
    
    /**
     * Allow setting variable as a long
     * @param i new long value
     */
    void setValue(long i);
    
    /**
     * Allow setting variable as a float
     * @param i new float value
     */
    void setValue(float i);
    
    /**
     * Allow setting variable as a boolean
     * @param i new boolean value
     */
    void setValue(boolean i);
    
    /**
     * Allow setting variable as an Object. 
     * 
     * @param i new Object value
     */
    void setValue(Object i);

    
    /**
     * Allows setting a variable to a new value, and mapping the type
     * of the field to the given type. If the value is null, then this will be flagged as
     * the Object type (unless type is specified as String).
     * @param i new Object value
     * @param type data type semantics for the field, normally used only when i is null.
     */
    void setValue(Object i, VarDataType type);

    /**
     * Sets an attribute on this field. The "attrValue" argument is the attribute value and
     * may be null. The mere presence of an attribute, as opposed to a string representation
     * of "true" or "false", determines its semantics and can simplify value processing.
     * Specific implementations may choose to detect either call and process/ignore/deny
     * as appropriate.
     * @param attrName the attribute name.
     * @param attrValue the attribute value, may be null.
     */
    void setAttribute (String attrName, Object attrValue);
    
    /**
     * Removes an attribute on this field if there is one.
     * @param name the attribute name.
     */
    void removeAttribute(String name);
    
    /**
     * Gets an attribute's value on this field or null if there isn't one.
     * @param name the attribute name.
     */
    Object getAttribute(String name);
    
    /**
     * Get the value as a String. 
     * @return value represented as String
     */
    String getStringValue();

    /**
     * Get the value as an int. If the value is not convertible to an int, then 0 will be returned
     * @return the int value represented by the possibly typed variable field
     */
    int getIntValue();

    /**
     * Get the value as a long. If the value is not convertible to a long, then 0 will be returned
     * @return the long value represented by the possibly typed variable field
     */
    long getLongValue();

    /**
     * Get the value as a float. If the value is not convertible to a float, then 0 will be returned
     * @return the float value represented by the possibly typed variable field
     */
    float getFloatValue();

    /**
     * Get the value as a short. If the value is not convertible to a short, then 0 will be returned
     * @return the short value represented by the possibly typed variable field
     */
    short getShortValue();

    /**
     * Get the value as a double. If the value is not convertible to a double, then 0.0 (double) will 
     * be returned
     * @return the double value represented by the possibly typed variable field
     */
    double getDoubleValue();

    /**
     * Get the value as a byte. If the value is not convertible to a byte, then 0 will be returned.
     * If the value is convertible to an integer but that value extends beyond the signed byte MIN
     * or MAX integer, then the value will be capped.
     * @return the byte value represented by the possibly typed variable field
     */
    byte getByteValue();

    /**
     * Get the raw boolean value. If the value is not convertible to a boolean, then false will be returned.
     * @return the true or false value represented by the possibly typed variable field
     */
    boolean getBooleanValue();

    /**
     * Gets the raw object value for this field.
     * @return the object value for the field
     */
    Object getObjectValue();

    /**
     * Gets Java-semantic values for this field for the given data type
     * @return the Java value for the field based on type interpretation
     */
    Object getObjectValueFor(VarDataType type);

    /**
     * Informs the field that it is no longer being used.
     */
    void dispose();

    /**
     * Allows query as to whether this field may be set by an operation.
     * @return <code>true</code> if this field may be set by an operation, else this field may only be read.
     */
    boolean isSettable();
}
