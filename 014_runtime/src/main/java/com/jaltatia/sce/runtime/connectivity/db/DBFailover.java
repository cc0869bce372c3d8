package com.jaltatia.sce.runtime.connectivity.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 
 * <br/>
 * Understands how to read datasource configuration parameters<br/>
 * 
 */
public class DBFailover implements Iterator
{
   /**
    * CONTEXT_PARAM_NAME is the prefix for name of the context param <br/>
    * that used to store datasource names
    */
   public static final String CONTEXT_PARAM_NAME = "dd.failover";

   /**
    * DELIMITER between datasource name
    */
   public static final String DELIMITER = "|";

   private List<String> dataSourceList = new ArrayList(5);

   private Iterator iterator;

   /**
    * Constructor
    * 
    * @param dataSourceList <br/>
    */
   public DBFailover(String dataSourceList)
   {

      // StringTokenizer skips empty tokens, so "a||b" yields two names. An empty string yields
      // none, and isDefined then returns false.
      StringTokenizer str = new StringTokenizer(dataSourceList, DELIMITER);
      while (str.hasMoreElements())
      {
         this.dataSourceList.add((String) str.nextElement());
      }
      // The iterator is created once, so the names can be walked through only a single time per
      // instance.
      iterator = this.dataSourceList.iterator();
   }

   /**
    * Calculate the param name <br/>
    * Example
    * 
    * <pre>
    * Param format is 'dd.failover.dataSourceName' <br/> 
    * </pre>
    * 
    * @param dataSourceName
    * @return name param name
    */
   public static String getParamName(String dataSourceName)
   {
      // For example, "mydb" gives "dd.failover.mydb".
      return CONTEXT_PARAM_NAME + "." + dataSourceName;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.util.Iterator#hasNext()
    */
   public boolean hasNext()
   {
      return iterator.hasNext();
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.util.Iterator#next()
    */
   public Object next()
   {
      return iterator.next();
   }

   /**
    * WARNING: does not support remove
    */
   public void remove()
   {

   }

   /**
    * True when at least one datasource name was parsed.
    */
   public boolean isDefined()
   {
      return !dataSourceList.isEmpty();
   }

   public static void main(String[] args)
   {
      DBFailover dbf = new DBFailover("db2" + "|" + "sqldb");
      System.out.println(dbf.isDefined());
      while (dbf.hasNext())
      {
         System.out.println(dbf.next());
      }
   }
}
