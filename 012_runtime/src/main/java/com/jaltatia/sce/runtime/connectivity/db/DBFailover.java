package com.jaltatia.sce.runtime.connectivity.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class is responsible for parsing the failover datasource string in order to
 * get all the relevant datasources when failing over from the primary source.  This string
 * is a list of datasource names delimited by a pipe "|", each of which is looked up by the
 * parameter name returned from {@link #getParamName(String)}, that is, its name prefixed
 * by "<code>dd.failover.</code>".  The following is an example of a valid string, defined
 * as a context parameter of the web application:
 * <BR><BR>
 * <code>
 * &lt;context-param&gt;<BR>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;param-name&gt;dd.failover&lt;/param-name&gt;<BR>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;param-value&gt;primary|secondary&lt;/param-value&gt;<BR>   
 * &lt;/context-param&gt;<BR>
 * </code>
 * <p>
 * where "primary" and "secondary" are the names of the datasources, in the order in which
 * they are iterated.
 * </p>
 */
public class DBFailover implements Iterator
{
    /**Host/port failover list data source name context parameter keyword. */    
    public static final String CONTEXT_PARAM_NAME = "dd.failover";
	
	/**
     * Pipe character delimiter between data source names.
     */
    public static final String DELIMITER = "|";
		
	/**
	 * Created once the list is filled, so a DBFailover can be iterated only once and has no reset;
	 * adding to the list afterwards would make next() throw ConcurrentModificationException.
	 */
	private Iterator iterator;
	private List<String> dataSourceList = new ArrayList<String>(5); // initial capacity of five sources
    
    /**
     * Constructs this class by parsing the specified data source string
     * @param dataSourceNames String of pipe-separated data source names
     */
    public DBFailover(String dataSourceNames)
    {
        // Consecutive, leading or trailing pipes yield no empty names, and names are not trimmed,
        // so "a | b" gives "a " and " b". An empty string yields an empty list, and null throws
        // NullPointerException.
        StringTokenizer tokenizer = new StringTokenizer(dataSourceNames, DELIMITER);
        while (tokenizer.hasMoreElements())
           dataSourceList.add((String)tokenizer.nextElement()) ;
        iterator = dataSourceList.iterator();
    }
    
    /**
     * Returns the parameter name of the given data source
     * @param dataSourceName Data source name
     * @return Parameter name
     */
    public static String getParamName(String dataSourceName)
    {
        // For example, "secondary" gives "dd.failover.secondary".
        return CONTEXT_PARAM_NAME + "." + dataSourceName;
    }
    
    /**
     * Returns <code> true</code> if the iteration hasn't completed
     * @return <code>true</code> if there is another data source
     */
    public boolean hasNext()
    {
        return iterator.hasNext();
    }
    
    /**
     * Returns the next data source
     * @return Data source name
     */
    public Object next()
    {
        return iterator.next();
    }
    
    /**
     * Not supported in this iterator
     */
    public void remove()
    {
        // Not supported
    }
    
    /**
     * Returns <code>true</code> if and only if at least one failover data source name has been parsed.
     * @return <code>true</code> if the data source list is not empty
     */
    public boolean isDefined()
    {
        // This depends only on what was parsed, not on how far the iteration has gone.
        return !dataSourceList.isEmpty();
    } // isDefined
    
    /**
     * Defined so that this class can be tested in a stand-alone manner.
     * @param args Command-line arguments, or <code>null</code>.
     */
    public static void main(String[] args)
    {
        // This prints true, then db2, then sqldb, in the order of the string.
        DBFailover dbf = new DBFailover("db2|sqldb");
        System.out.println(dbf.isDefined());
        while (dbf.hasNext())
        {
            String dataSource = (String)dbf.next();
            System.out.println(dataSource);
        }
    }
    
}
