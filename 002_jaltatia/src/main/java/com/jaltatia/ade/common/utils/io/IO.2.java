package com.jaltatia.ade.common.utils.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Useful IO Methods.
 */
public class IO
{
    /** Default character encoding */
    public static final String DEFAULT_CHARACTER_ENCODING = "UTF-8";

    private static final int BUFFER_SIZE = 1024 * 16;

    /**
     * Method to sanitize a Unicode String<br>
     * <ul>Will do 2 things</ul>
     * <ul>1. Remove any HTML tags</ul>
     * <ul>2. Keep only letters, digits, spaces, combining marks, modifier symbols,
     * '#', '*' and any character listed in allowed</ul>
     * @param input String to Sanitize
     * @param allowed String of additional characters that should be kept
     * @return String that has been sanitized 
     */
    public static String sanitizeString( String input, String allowed )
    {
	    //remove html code from string input
    	input = removeHTMLFromString(input);
    	
        StringBuffer sb = new StringBuffer();
    	
    	for(int i = 0; i < input.length(); i++)
    	{
    		//store character information
    		char c = input.charAt(i);
    		
    		if(allowed != null && allowed.indexOf(c) != -1)
    		{
    			//character is explicitly allowed
    			sb.append( c );
    		}
    		else
    		{		    		    		
    			switch ( Character.getType( c ) ) 
	            { 
	               case Character.LETTER_NUMBER:          // Permit 
	               case Character.UPPERCASE_LETTER:       // Permit 
	               case Character.LOWERCASE_LETTER:       // Permit 
	               case Character.COMBINING_SPACING_MARK: // Permit 
	               case Character.DECIMAL_DIGIT_NUMBER:   // Permit 
	               case Character.MODIFIER_LETTER:        // Permit 
	               case Character.MODIFIER_SYMBOL:        // Permit 
	               case Character.OTHER_LETTER:           // Permit 
	               case Character.OTHER_NUMBER:           // Permit 
	               case Character.SPACE_SEPARATOR:        // Permit 
	                  sb.append( c );
	                  break; 
	               default: 
	                  switch ( c ) 
	                  { 
                         case '#':  // Permit some ASCII as well
                         case '*':
                            sb.append( c );
                            break;
                         default: 
                            break; 
                      } 
               } 
    		}
    	}
    
    	
    	return sb.toString();
    }
    
    /**
     * Calls sanitizeString with a null allowed String<br>
     * so only the default set of characters is kept.
     * @param input String to Sanitize
     * @return String that has been sanitized
     */
    public static String sanitizeString( String input )
    {
    	return sanitizeString(input, null);
    }
	
    /**
     * returns the supplied string with any HTML code removed.
     * @param input - String to be processed.
     * @return input String with HTML code removed
     */
    public static String removeHTMLFromString(String input)
	{
		//processing variables
		int fStart= -1;
		int fEnd = -1;
		//continue searching for html code till all fStart and fEnd are -1
		do
		{
			fStart = input.indexOf('<');
			if(fStart != -1)
			{
				fEnd = input.indexOf('>',fStart);
				
				//check if found all html data
				if(fStart != -1 && fEnd != -1)
				{
					//substring input
					input = input.substring(0,fStart) + input.substring(fEnd + 1); 
				}
			}
		}
		while(fStart != -1 && fEnd != -1);
		
		return input;
	}

    /**
     * Pull off any extensions (eg .war, .ear, .sar, etc) from the filename
     * and return just the name of the file.
     * @param  filename
     * @return Just the name of the file
     */
    public static String getSimpleName( String filename )
    {
        int i = filename.indexOf( '.' );
        if( i != -1 )
            filename = filename.substring( 0, i );

        return filename;
    }

    /**
     * Return true if the file extension matches
     * @param filename
     * @param ext The extension (without dot)
     * @return True if there is a file extension matches else returns false
     */
    public static boolean checkExt( String filename, String ext )
    {
        int i = filename.lastIndexOf( '.' );
        if( i != -1 )
            return filename.substring( i + 1 ).equals( ext );

        return false;
     }

    /**
     * Pull off any extensions (eg .war, .ear, .sar, etc) from the filename
     * and return just the name of the file.
     * @param  file
     * @return Just the name of the file
     */
    public static String getSimpleName( File file )
    {
        String filename = file.getName();
        int i = filename.indexOf( '.' );
        if( i != -1 )
            filename = filename.substring( 0, i );

        return filename;
    }

    /**
     * Copy File source to target.
     *
     * @param source File to copy
     * @param target File to copy to
     * @throws java.io.IOException thrown if there is any error copying
     * the source to the target file
     */
    public static void copyFile( File source, File target )
        throws java.io.IOException
    {
        int sz = BUFFER_SIZE;
        byte[] buf = new byte[sz];
        int sz_out = 0;

        FileInputStream fis = new FileInputStream( source );
        FileOutputStream fos = new FileOutputStream( target );

        try
        {
            do
            {
                sz_out = fis.read( buf );
                if( sz_out != -1 )
                    fos.write( buf, 0, sz_out );
            }
            while( sz_out != -1 );
        }
        finally
        {
            if( fis != null )
                try
                {
                    fis.close();
                }
                catch( java.io.IOException ioe ) {}

            if( fos != null )
                try
                {
                    fos.close();
                }
                catch( java.io.IOException ioe ) {}
        }
    }

    /**
     * Create file from input stream
     *
     * @param filename The file name that is to be created
     * @param is InputStream that is to be used for file create
     * @return number of byte that was written out
     * @throws java.io.IOException thrown if there is an error in File
     *                             creation or writing the byte
     *                             of file out to disk
     */
    public static int createFile( File filename, InputStream is )
        throws java.io.IOException
    {
        byte[] buf;
        int sz = BUFFER_SIZE;
        int bytes_written = 0;
        int bytes_read = 0;
        FileOutputStream fos = null;

        try
        {
            if( ( !filename.exists() ) && ( !filename.createNewFile() ) )
                return 0;
      
            fos = new FileOutputStream( filename );
            buf = new byte[sz];
            while( ( ( bytes_read = is.read( buf ) ) != -1 ) )
            {
                fos.write( buf, 0, bytes_read );
                bytes_written += bytes_read;
            }
      
            return bytes_written;
        }
        catch( IOException ioe )
        {
            throw ioe;
        }
        finally
        {
            if( fos != null )
                try { fos.close(); } catch( IOException ioe ) { /*NOP*/ }
        }
    }

    /**
     * Create the directory structure for the given file.
     *
     * @param dir The name of the directory to created directory structure for.
     */
    public static void createDirectoryStructure( File dir )
    {
        if( dir.exists() )
            return;

        while( !dir.mkdir() )
            createDirectoryStructure( dir.getParentFile() );
    }

    /**
     * Recursively delete the directory structure for the given file.
     *
     * @param dir directory to delete
     * @return boolean indicating if delete was successful for a given directory
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Reads a file and returns its contents as a byte array.
     *
     * @param file the file to read.
     * @return a byte array containing the file.
     * @throws IOException thrown if the stream cannot be read
     * @throws FileNotFoundException thrown if file either doesn't exist, is a directory or
     * is inaccessible
     */
    public static byte[] readFileBytes( File file )
        throws IOException
    {
        return readStreamBytes( new FileInputStream( file ) );
    }

    /**
     * Given an InputStream reads it into a byte array and returns the byte array.
     *
     * @param in the InputStream to read.
     * @return a byte array containing the InputStream.
     * @throws IOException thrown if the stream cannot be read
     */
    public static byte[] readStreamBytes(InputStream in)
        throws IOException
    {
        BufferedInputStream bi = null;
        byte[] buffer = null;
        byte[] big = null;

        bi = new BufferedInputStream( in );
        buffer = new byte[bi.available()];

        int bytesleft = buffer.length;
        int bytesread = 0;
        int offset = 0;
        int totread = 0;

        while( bi.available() > 0 )
        {
            if( bytesleft <= 0 )
            {
                big = new byte[buffer.length * 2];
                System.arraycopy( buffer, 0, big, 0, buffer.length );
                buffer = big;
                bytesleft = buffer.length - offset;
            }

            bytesread = bi.read( buffer, offset, bytesleft );
            offset += bytesread;
            bytesleft -= bytesread;
        }

        totread = offset;

        if( totread != buffer.length )
        {
            big = new byte[totread];
            System.arraycopy( buffer, 0, big, 0, totread );
            buffer = big;
        }

        return buffer;
    }

    /**
     * Give a ZipArchive and file to extract extract that file
     * into a directory.
     *
     * @param zaIn the ZipArchive which contains the file
     *         that is to be extracted.
     * @param file the name of the file to be extracted from
     *         the jar.
     * @param todir the directory to extract the file too
     * @return number of bytes written
     */
    public static int extractZipEntry( ZipArchive zaIn,
                                       String file,
                                       File   todir )
        throws IOException
    {
        InputStream   inputstream = null;
        OutputStream  outputstream = null;
        byte[] buffer = new byte[1024*16];
        int bytesread, totalbytes = 0;

        try
        {
            inputstream = new BufferedInputStream( zaIn.getInputStream( file ) );
            outputstream = new FileOutputStream( new File( todir, file ) );

            while ( ( bytesread = inputstream.read(buffer, 0, buffer.length) ) > 0 )
            {
                outputstream.write( buffer, 0, bytesread );
                totalbytes += bytesread;
            }
        }
        finally
        {
            if( outputstream != null )
                outputstream.close();

            if( inputstream != null )
                inputstream.close();
        }
        
        return totalbytes;
    }

    /**
     * Create a new input stream for the supplied String with the<br>
     * UTF-8 character encoding
     *
     * @param value The String for which a new InputStream is required
     * @return A new InputStream for the supplied String
     * @throws IOException if the named charset is not supported
     */
    public static InputStream createContentStream( String value )
       throws IOException
    {
       return new ByteArrayInputStream( value.getBytes( "UTF-8" ) );
    }

    /**
     * Create a new input stream for the supplied StringBuffer<br>
     * This executes the <code>StringBuffer</code>,<code>toString</code>
     * method and calls <code>createContentStream</code>
     * 
     * @param value The StringBuffer for which a new InputStream is required
     * @return A new InputStream for the supplied String
     * @throws IOException if the named charset is not supported
     * @see #createContentStream(String)
     */
    public static InputStream createContentStream( StringBuffer value )
       throws IOException
    {
       return createContentStream( value.toString() );
    }
    
    /**
     * Create a new input stream for the supplied StringBuilder<br>
     * This executes the <code>StringBuilder</code>,<code>toString</code>
     * method and calls <code>createContentStream</code>
     * 
     * @param value The StringBuilder for which a new InputStream is required
     * @return A new InputStream for the supplied String
     * @throws IOException if the named charset is not supported
     * @see #createContentStream(String)
     */
    public static InputStream createContentStream( StringBuilder value )
       throws IOException
    {
       return createContentStream( value.toString() );
    }
}
