/*
 * Moves values between runtime session variables and the Java objects that Axis sends and
 * receives. The store methods take response values (simple values, arrays, JavaBeans or bean
 * arrays) and write them into variable fields, turning arrays into collection rows and matching
 * bean properties by introspection to fields of the same name. The get methods go the other way:
 * they read fields or collection rows and build typed values, arrays or beans, and may wrap an
 * array in an ArrayOf class loaded from packageName. storeSimple and getSimple share one mapping
 * from schema type names to variable data types, in which integer, decimal and base64Binary travel
 * as strings.
 */
package com.jaltatia.sce.runtime.connectivity.ws;

import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.axis.wsdl.toJava.Utils;

public class VariableAccess {

    /**
     * Gives the Java element class for a schema type name, for example "int" gives the primitive
     * int class and "dateTime" gives Calendar; any other name gives null, and getSimpleArray
     * passes the result straight to Array.newInstance.
     */
    public static Class getClassForType(String typeName) {
        if (typeName.equals("int")) {
            return Integer.TYPE;
        } else if (typeName.equals("string")) {
            return String.class;
        } else if (typeName.equals("byte")) {
            return Byte.TYPE;
        } else if (typeName.equals("float")) {
            return Float.TYPE;
        } else if (typeName.equals("long")) {
            return Long.TYPE;
        } else if (typeName.equals("double")) {
            return Double.TYPE;
        } else if (typeName.equals("boolean")) {
            return Boolean.TYPE;
        } else if (typeName.equals("short")) {
            return Short.TYPE;
        } else if (typeName.equals("integer")) {
            return java.math.BigInteger.class;
        } else if (typeName.equals("decimal")) {
            return java.math.BigDecimal.class;
        } else if (typeName.equals("base64Binary")) {
            return byte[].class;
        } else if (typeName.equals("dateTime")) {
            return java.util.Calendar.class;
        }
        return null;
    }

    /**
     * Writes one response value into the variable field, choosing the stored data type from the
     * schema base type; a missing field is reported through the session's throwRTException before
     * anything is stored.
     */
    public static void storeSimple(IRuntimeSession mySession, VariableName varName, Object value, String baseType) {
        IVariableField var = mySession.getVariableField(varName);
        if (var == null) {
            mySession.throwRTException("Variable " + varName + " does not exist");
        }
        if (baseType.equals("int")) {
            var.setValue(value, IVariableField.VarDataType.INT);
        } else if (baseType.equals("boolean")) {
            var.setValue(value, IVariableField.VarDataType.BOOLEAN);
        } else if (baseType.equals("long")) {
            var.setValue(value, IVariableField.VarDataType.LONG);
        } else if (baseType.equals("float")) {
            var.setValue(value, IVariableField.VarDataType.FLOAT);
        } else if (baseType.equals("string")) {
            var.setValue(value, IVariableField.VarDataType.STRING);
        } else if (baseType.equals("short")) {
            var.setValue(value, IVariableField.VarDataType.SHORT);
        } else if (baseType.equals("double")) {
            var.setValue(value, IVariableField.VarDataType.DOUBLE);
        } else if (baseType.equals("byte")) {
            var.setValue(value, IVariableField.VarDataType.BYTE);
        } else if (baseType.equals("integer")) {
            var.setValue(((java.math.BigInteger) value).toString(), IVariableField.VarDataType.STRING);
        } else if (baseType.equals("decimal")) {
            var.setValue(((java.math.BigDecimal) value).toString(), IVariableField.VarDataType.STRING);
        } else if (baseType.equals("dateTime")) {
            var.setValue(value, IVariableField.VarDataType.OBJECT);
        } else if (baseType.equals("base64Binary")) {
            var.setValue(org.apache.axis.encoding.Base64.encode((byte[]) value), IVariableField.VarDataType.STRING);
        } else {
            var.setValue(value, IVariableField.VarDataType.OBJECT);
        }
        if (mySession.isTraceEnabled()) {
            mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Storing [" + value + "] to:" + varName);
        }
    }

    /**
     * Unboxes the wrapper types so that the primitive-typed setValue overloads are used; anything
     * else, null included because instanceof is false for null, goes to the Object overload.
     */
    private static void setFieldValue(IVariableField field, Object value) {
        if (value instanceof Integer) {
            field.setValue(((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            field.setValue(((Boolean) value).booleanValue());
        } else if (value instanceof String) {
            field.setValue(((String) value).toString());
        } else if (value instanceof Float) {
            field.setValue(((Float) value).floatValue());
        } else if (value instanceof Double) {
            field.setValue(((Double) value).doubleValue());
        } else if (value instanceof Long) {
            field.setValue(((Long) value).longValue());
        } else if (value instanceof Short) {
            field.setValue(((Short) value).shortValue());
        } else if (value instanceof Byte) {
            field.setValue(((Byte) value).byteValue());
        } else {
            field.setValue(value);
        }
    }

    /**
     * Turns a Java array into collection rows: each element is written into the variable's simple
     * field and a row is then appended. Because Array.getLength and Array.get are used, primitive
     * arrays such as int[] work as well as object arrays.
     */
    public static void storeSimpleArray(IRuntimeSession mySession, VariableName varName, Object value) {
        IVariable var = mySession.getVariable(varName.getVarName());
        IVariableField field = var.getSimpleVariable();
        ICollection collection = var.addCollection();
        int length = java.lang.reflect.Array.getLength(value);
        for (int i = 0; i < length; i++) {
            Object val = java.lang.reflect.Array.get(value, i);
            setFieldValue(field, val);
            collection.append();
            if (mySession.isTraceEnabled()) {
                mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Storing [" + val + "] to:" + varName + "[" + i + "]");
            }
        }
        // Reset followed by next, only when rows exist, follows the same pattern getSimpleArray
        // uses to step onto the first row.
        collection.reset();
        if (collection.size() > 0) {
            collection.next();
        }
    }

    /**
     * Stores a list of beans as collection rows, accepting an ArrayList, a Java array or a single
     * bean. Each bean's readable properties are copied into the fields named after them, and a row
     * is appended once per bean.
     */
    public static void storeBeanArray(IRuntimeSession mySession, VariableName varName, Object value) throws IntrospectionException,
            InvocationTargetException, IllegalAccessException {
        IVariable var = mySession.getVariable(varName.getVarName());
        ICollection collection = var.addCollection();
        java.util.ArrayList values = null;
        // Normalises the input to a list: a Foo[] of length 3 becomes a list of 3 beans, and a
        // lone Foo becomes a list of 1.
        if (!(value instanceof ArrayList)) {
            Class c = value.getClass();
            if (c.isArray()) {
                int length = java.lang.reflect.Array.getLength(value);
                values = new java.util.ArrayList();
                for (int i = 0; i < length; i++) {
                    values.add(java.lang.reflect.Array.get(value, i));
                }
            } else {
                values = new java.util.ArrayList();
                values.add(value);
            }
        } else {
            values = (java.util.ArrayList) value;
        }
        int length = values.size();
        for (int i = 0; i < length; i++) {
            Object val = values.get(i);
            // Introspector also reports the "class" property from getClass; it has a read method,
            // so it is looked up like any other property.
            BeanInfo bi = Introspector.getBeanInfo(val.getClass());
            PropertyDescriptor[] pd = bi.getPropertyDescriptors();
            for (int j = 0; j < pd.length; j++) {
                Method rm = pd[j].getReadMethod();
                if (rm == null) {
                    continue;
                }
                Object fieldValue = rm.invoke(val, (Object[]) null);
                // Properties with no field of the same name on the variable are skipped without a
                // message.
                IVariableField field = mySession.getVariableField(varName.getVarName(), pd[j].getName());
                if (field != null) {
                    setFieldValue(field, fieldValue);
                    if (mySession.isTraceEnabled()) {
                        mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,
                                "Storing [" + fieldValue + "] to:" + varName + ":" + pd[j].getName());
                    }
                }
            }
            // The row is appended only after every matching field of this bean has been set.
            collection.append();
        }
        collection.reset();
        if (collection.size() > 0) {
            collection.next();
        }
    }

    /**
     * Copies one bean's readable properties into the same-named fields of the variable, as a
     * single pass of storeBeanArray without any collection.
     */
    public static void storeBean(IRuntimeSession mySession, VariableName varName, Object value) throws IntrospectionException,
            InvocationTargetException, IllegalAccessException {
        BeanInfo bi = Introspector.getBeanInfo(value.getClass());
        PropertyDescriptor[] pd = bi.getPropertyDescriptors();
        for (int j = 0; j < pd.length; j++) {
            Method rm = pd[j].getReadMethod();
            if (rm != null) {
                Object fieldValue = rm.invoke(value, (Object[]) null);
                IVariableField field = mySession.getVariableField(varName.getVarName(), pd[j].getName());
                if (field != null) {
                    setFieldValue(field, fieldValue);
                    if (mySession.isTraceEnabled()) {
                        mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,
                                "Storing [" + fieldValue + "] to:" + varName + ":" + pd[j].getName());
                    }
                }
            }
        }
    }

    /**
     * Stores the value as an OBJECT with no conversion; a missing field is reported through
     * throwRTException.
     */
    public static void storeObject(IRuntimeSession mySession, VariableName varName, Object value) {
        IVariableField var = mySession.getVariableField(varName);
        if (var == null) {
            mySession.throwRTException("Variable " + varName + " does not exist");
        }
        var.setValue(value, IVariableField.VarDataType.OBJECT);
        if (mySession.isTraceEnabled()) {
            mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Storing [" + value + "] to:" + varName);
        }
    }

    /**
     * Reads the field's current value and converts it to the Java form of baseType. The field must
     * exist and hold a non-null value, or an error is reported. baseType may be a schema name or,
     * when called from getBean, a setter's parameter class name: "int" and "java.lang.String"
     * match here, while a name such as "java.math.BigInteger" falls to the OBJECT branch.
     */
    public static Object getSimple(IRuntimeSession mySession, VariableName varName, String baseType) {
        Object varValue;
        IVariableField var = mySession.getVariableField(varName);
        if (var == null) {
            mySession.throwRTException("Variable " + varName + " does not exist");
        }
        varValue = var.getObjectValue();
        if (varValue == null) {
            mySession.throwRTException("Variable " + varName + " is not set");
        }
        if (baseType.equals("int")) {
            varValue = var.getObjectValueFor(IVariableField.VarDataType.INT);
        } else if (baseType.equals("boolean")) {
            varValue = var.getObjectValueFor(IVariableField.VarDataType.BOOLEAN);
        } else if (baseType.equals("long")) {
            varValue = var.getObjectValueFor(IVariableField.VarDataType.LONG);
        } else if (baseType.equals("float")) {
            varValue = var.getObjectValueFor(IVariableField.VarDataType.FLOAT);
        } else if (baseType.equals("string") || baseType.equals("java.lang.String")) {
            varValue = var.getObjectValueFor(IVariableField.VarDataType.STRING);
        } else if (baseType.equals("short")) {
            varValue = var.getObjectValueFor(IVariableField.VarDataType.SHORT);
        } else if (baseType.equals("double")) {
            varValue = var.getObjectValueFor(IVariableField.VarDataType.DOUBLE);
        } else if (baseType.equals("byte")) {
            varValue = var.getObjectValueFor(IVariableField.VarDataType.BYTE);
        } else if (baseType.equals("integer")) {
            // The stored text is parsed, so a non-numeric string makes the BigInteger or
            // BigDecimal constructor throw NumberFormatException.
            varValue = new java.math.BigInteger((String) var.getObjectValueFor(IVariableField.VarDataType.STRING));
        } else if (baseType.equals("decimal")) {
            varValue = new java.math.BigDecimal((String) var.getObjectValueFor(IVariableField.VarDataType.STRING));
        } else if (baseType.equals("base64Binary")) {
            varValue = org.apache.axis.encoding.Base64.decode((String) var.getObjectValueFor(IVariableField.VarDataType.STRING));
        } else {
            varValue = var.getObjectValueFor(IVariableField.VarDataType.OBJECT);
        }
        if (mySession.isTraceEnabled()) {
            mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Collecting [" + varValue + "] from:" + varName);
        }
        return varValue;
    }

    /**
     * Creates the class named packageName plus baseType with its first letter capitalised (for
     * example package p and "ArrayOfInt" give p.ArrayOfInt) through its no-argument constructor.
     * The same value is then passed to every setter. A setter whose parameter type does not fit
     * makes invoke throw, and both callers then fall back to the bare array; a null value leaves
     * the bean unset.
     */
    public static Object storeArrayIntoWrapper(Object value, String baseType, String packageName) throws Exception {
        String javaClassName = Utils.capitalizeFirstChar(baseType);
        Object bean = Class.forName(packageName + "." + javaClassName).newInstance();
        BeanInfo bi = Introspector.getBeanInfo(bean.getClass());
        PropertyDescriptor[] pd = bi.getPropertyDescriptors();
        for (int j = 0; j < pd.length; j++) {
            Method wm = pd[j].getWriteMethod();
            if (wm != null) {
                if (value != null) {
                    Object[] args = new Object[1];
                    args[0] = value;
                    wm.invoke(bean, args);
                }
            }
        }
        return bean;
    }

    /**
     * Builds a typed Java array from the variable's collection rows, converting each row through
     * getSimple with the element type name that CallService derives from varType.
     */
    public static Object getSimpleArray(IRuntimeSession mySession, VariableName varName, String varType, String packageName)
            throws Exception {
        String typeName = CallService.getTypeNameFromArrayType(varType, false);
        IVariable var = mySession.getVariable(varName.getVarName());
        // A plain variable is given a collection with one appended row, so the loop below reads
        // its value as a single element.
        if (!var.isCollection()) {
            ICollection col = var.addCollection();
            col.reset();
            col.append();
        }
        ICollection collection = var.getCollection();
        collection.reset();
        // The array length is fixed from collection.size() before the loop; each next() moves to a
        // row, whose value getSimple reads through the same variable name.
        Object array = java.lang.reflect.Array.newInstance(getClassForType(typeName), collection.size());
        int index = 0;
        while (collection.hasMore()) {
            collection.next();
            Object value = getSimple(mySession, varName, typeName);
            java.lang.reflect.Array.set(array, index, value);
            index++;
        }
        // Only names such as "ArrayOfInt" with no underscore are tried as wrapper classes; a name
        // such as "ArrayOf_xsd_int" is returned as a bare array, as is any wrapper that cannot be
        // loaded or filled.
        if ((varType.startsWith("ArrayOf")) && (varType.indexOf('_') == -1)) {
            // Try to wrap the object into another class
            try {
                return storeArrayIntoWrapper(array, varType, packageName);
            } catch (Exception e) {
                return array;
            }
        } else {
            return array;
        }
    }

    /**
     * Same as getSimpleArray, but the element class is loaded from packageName plus the derived
     * type name, and each row is built into a bean by getBean.
     */
    public static Object getBeanArray(IRuntimeSession mySession, VariableName varName, String varType, String packageName)
            throws Exception {
        String typeName = CallService.getTypeNameFromArrayType(varType, true);
        IVariable var = mySession.getVariable(varName.getVarName());
        if (!var.isCollection()) {
            ICollection col = var.addCollection();
            col.reset();
            col.append();
        }
        ICollection collection = var.getCollection();
        collection.reset();
        Object beanArray = java.lang.reflect.Array.newInstance(Class.forName(packageName + "." + typeName), collection.size());
        int index = 0;
        while (collection.hasMore()) {
            collection.next();
            Object value = getBean(mySession, varName, typeName, packageName);
            if (mySession.isTraceEnabled()) {
                mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Collecting " + value + " from:" + varName + "[" + index + "]");
            }
            java.lang.reflect.Array.set(beanArray, index, value);
            index++;
        }
        if ((varType.startsWith("ArrayOf")) && (varType.indexOf('_') == -1)) {
            // Try to wrap the object into another class
            try {
                return storeArrayIntoWrapper(beanArray, varType, packageName);
            } catch (Exception e) {
                return beanArray;
            }
        } else {
            return beanArray;
        }
    }

    /**
     * Builds a bean of the class packageName plus baseType with its first letter capitalised,
     * filling each setter from the same-named field of the variable. getSimple converts each value
     * to the setter's parameter class name.
     */
    public static Object getBean(IRuntimeSession mySession, VariableName varName, String baseType, String packageName) throws Exception {
        String javaClassName = Utils.capitalizeFirstChar(baseType);
        Class<?> clsBean = Class.forName(packageName + "." + javaClassName);
        Object bean = null;
        try {
            // When the class cannot be created with a no-argument constructor, the catch looks for
            // a one-parameter method named fromValue and calls it statically with the variable's
            // own value converted to that parameter type; an IllegalArgumentException from it is
            // reported as a format error.
            bean = clsBean.newInstance();
        } catch (Exception e) {
            // Final line of defense - This is an enumeration.  Try looking for some data.
            for (java.lang.reflect.Method method : clsBean.getDeclaredMethods()) {
                if (method.getName().equals("fromValue")) {
                    Class<?>[] args = method.getParameterTypes();
                    if (args.length == 1) {
                        String argTypeName = args[0].getName();
                        Object obj = getSimple(mySession, varName, argTypeName);
                        try {
                            return method.invoke(null, obj);
                        } catch (IllegalArgumentException ee) {
                            mySession.throwRTException("The value in " + varName.getVarName()
                                    + " is not of the correct format.  Fix the value or, try using a Java object instead");
                        }
                    }
                }
            }
        }
        BeanInfo bi = Introspector.getBeanInfo(bean.getClass());
        PropertyDescriptor[] pd = bi.getPropertyDescriptors();
        for (int j = 0; j < pd.length; j++) {
            Method wm = pd[j].getWriteMethod();
            if (wm != null) {
                Object fieldValue = null;
                // Any exception while reading the field is swallowed, so a property whose field is
                // missing or unset keeps the bean's default and the next property is tried.
                try {
                    Class[] paramTypes = wm.getParameterTypes();
                    fieldValue = getSimple(mySession, new VariableName(varName.getVarName(), pd[j].getName()), paramTypes[0].getName());
                } catch (Exception e) {
                    // do nothing
                }
                if (fieldValue != null) {
                    Object[] args = new Object[1];
                    args[0] = fieldValue;
                    wm.invoke(bean, args);
                    if (mySession.isTraceEnabled()) {
                        mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,
                                "Collecting [" + fieldValue + "] from:" + varName + ":" + pd[j].getName());
                    }
                }
            }
        }
        return bean;
    }

    /**
     * Returns the field's stored value as it is, with no type conversion.
     */
    public static Object getObject(IRuntimeSession mySession, VariableName varName) throws Exception {
        IVariableField var = mySession.getVariableField(varName);
        Object value = var.getObjectValue();
        if (mySession.isTraceEnabled()) {
            mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Collecting [" + value + "] from:" + varName);
        }
        return value;
    }

    /**
     * Writes the fixed marker string "__DD_NULL" through storeSimple as a string, so it is stored
     * and traced like any other value.
     */
    public static void setDDNull(IRuntimeSession mySession, VariableName varName) {
        storeSimple(mySession, varName, "__DD_NULL", "string");
    }

}
