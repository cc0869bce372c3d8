/*
 * Holds one query parameter as a mutable value: its name, two integer codes, the variable it binds
 * to, and an optional SQL type string. The constructor sets only the first four; sqlType stays
 * null until setSqlType is called.
 */
package com.jaltatia.sce.runtime.connectivity.db;

/**
 * This class describes an object that represents a parameter in a db query
 */
public class DbQueryParam
{
   public DbQueryParam(String paramName, int paramType, int paramDataType,
         String variableName)
   {
      this.paramName = paramName;
      this.paramType = paramType;
      this.paramDataType = paramDataType;
      this.variableName = variableName;
   }

   /**
    * The getters and setters for the constructor fields are final, so subclasses cannot override
    * them, while the sqlType accessors below are not final.
    */
   public final int getParamDataType()
   {
      return paramDataType;
   }

   public final void setParamDataType(int paramDataType)
   {
      this.paramDataType = paramDataType;
   }

   public final String getParamName()
   {
      return paramName;
   }

   public final void setParamName(String paramName)
   {
      this.paramName = paramName;
   }

   public final int getParamType()
   {
      return paramType;
   }

   public final void setParamType(int paramType)
   {
      this.paramType = paramType;
   }

   public final String getVariableName()
   {
      return variableName;
   }

   public final void setVariableName(String variableName)
   {
      this.variableName = variableName;
   }

   private String paramName;
   private int paramType;
   private int paramDataType;
   private String variableName;

   /**
    * Null unless setSqlType has been called.
    */
   private String sqlType;

public String getSqlType() {
	return sqlType;
}

public void setSqlType(String sqlType) {
	this.sqlType = sqlType;
}

   

}
