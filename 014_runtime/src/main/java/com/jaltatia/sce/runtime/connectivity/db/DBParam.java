package com.jaltatia.sce.runtime.connectivity.db;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

/**
 * 
 * <br/>
 * Understands how to read datasource configuration parameters<br/>
 * 
 */
public class DBParam
{
   /**
    * NAMESPACE is the prefix for name of the context param <br/>
    * that used to store datasource information
    */
   public static final String NAMESPACE = "dd.ds";
   /**
    * DELIMITER between user name, password and driver class string
    */
   public static final String DELIMITER = "|";

   private String _user, _passwd, _driver;

   /**
    * Calculate the param name <br/>
    * Example
    * 
    * <pre>
    * Param format is 'dd.ds.dataSourceName' <br/> 
    * </pre>
    * 
    * @param name
    * @return name param name
    */
   public static String getParamName(String name)
   {
      return NAMESPACE + "." + name;
   }

   /**
    * Constructor
    * 
    * @param data <br/>
    *           format is userName|encodedPasswd|driverClass <br/>
    *           both passwd and driverClass are optional
    */
   public DBParam(String data)
   {
      // The pipe is escaped because split takes a regular expression. Trailing empty fields are
      // dropped, so "u||" gives a count of 1, an empty password and a null driver.
      String[] str = data.split("\\|");
      int count = str.length;
      _user = count > 0 ? str[0] : "";
      // Returns an empty password without decrypting when the field is absent or empty.
      _passwd = DBParam.decrypt(count > 1 ? str[1] : "");
      if (count > 2)
      {
         // The driver stays null when fewer than three fields are present.
         _driver = str[2];
      }
   }

   public String getUser()
   {
      return _user;
   }

   public String getPassword()
   {
      return _passwd;
   }

   public String getDriver()
   {
      return _driver;
   }

   /**
    * Any decryption failure is wrapped in SCERuntimeException, which the constructor lets
    * propagate.
    */
   private static String decrypt(String value) throws SCERuntimeException
   {
      try
      {

         // A missing or empty value decrypts to blank
         if (value == null || value.length() == 0)
         {
            return "";
         }

         String result = new String(Crypto.decrypt(value.getBytes()));

         return result;
      }
      catch (Exception e)
      {
         throw new SCERuntimeException("De-cryption Error on TServer password", e);
      }
   }

}
