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
public class IO {

	/** Default character encoding */
	public static final String DEFAULT_CHARACTER_ENCODING = "UTF-8";
	private static final int BUFFER_SIZE = 16 * 1024;
	
	/** 
	 * Checks the given String and removes any HTML part of it and then strips it of any unusual/special characters
	 * The list of characters allowed in the string are controlled by the parameter exceptions. 
	 * 
	 * @param value - String to remove anything but letters and numbers from
	 * @param exceptions possibly null.  Any character contained within the exceptions string is allowed through regardless of its type.
	 * @return String with only the allowed characters
	 */	
	public static String sanitizeString(String value, String exceptions) {

		// first remove any HTML elements
		value = removeHTMLFromString(value);
		StringBuffer newString = new StringBuffer();
		// A null value throws NullPointerException in removeHTMLFromString before this loop is
		// reached; an empty value returns an empty string.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// check if it was in our exception list
			if (exceptions != null && exceptions.indexOf(c) != -1) {
				newString.append(c);
				continue;
			}
			// Exceptions are checked first, so a character listed there passes even when its type
			// would be dropped below.
			int type = Character.getType(c);
			// Any char above 0xFF passes whatever its type, so only Latin-1 punctuation and
			// controls are filtered; '#' and '*' are the only Latin-1 symbols always kept.
			if (type == Character.LETTER_NUMBER || type == Character.UPPERCASE_LETTER || type == Character.LOWERCASE_LETTER
					 || type == Character.COMBINING_SPACING_MARK || type == Character.DECIMAL_DIGIT_NUMBER
					 || type == Character.MODIFIER_LETTER || type == Character.MODIFIER_SYMBOL
					 || type == Character.OTHER_LETTER // Hebrew is Other_Letter
					 || type == Character.OTHER_NUMBER || type == Character.SPACE_SEPARATOR
					 || c == '#' || c == '*' || c > 0xFF) {
				newString.append(c);
			}
		} 
		return newString.toString();
	}


	/** 
	 * Checks the given String and removes any HTML part of it and then strips it of any unusual/special characters.
	 * 
	 * @param value - String to remove anything but letters and numbers from
	 * @return String with only the allowed characters
	 */	
	public static String sanitizeString(String value) {
		return sanitizeString(value, null);
	}

	// html tags to remove the content from
    static String[] contentTags = {"style", "script" };
	
    /** 
	 * Removes html tags as well as all the content contained within
	 * Example:<br> 
	 *     Junk:<style> all the content contained here </style> and here.
	 * Would be rendered as 'Junk: and here.'
	 *  
	 * @param value XHTML that may contain style or script HTML tags
	 * @return value with the style and script tags and all their content removed
	 */
	public static String removeHTMLTagsWithContentFromString(String value) {
		int start=-1, end=-1;
		// Styles are removed before scripts, so a script nested in a style goes with the style.
		for (String tag : contentTags) {
			
			do {
				// Matches by prefix, so "<styles" or "<scripting" also start a match; the closing
				// tag must match exactly.
				start = value.indexOf("<" + tag + "");
				if (start != -1) {
					end = value.indexOf("</" + tag + ">", start);
					// An opening tag with no closing tag ends the loop for this tag and leaves the
					// rest of the string as it is.
					if (start != -1 && end != -1) {
						// Moves end to the closing '>', for example 9 for "</style>" found at 0
						// with tag "style" (0+5+2=7 is the last 'e', so the '>' is at 8 and the
						// cut starts at 9).
						end = end + tag.length() + 2;
						value = value.substring(0, start) + value.substring(end + 1);
					}
				}
			} while (start != -1 && end != -1);
		}

		return value;
	}
	


	/** 
	 * Removes html tags but leaves any content contained within
	 * Example:<br> 
	 *     Junk:<br> all the content contained here</br> and here.
	 * Would be rendered as 'Junk: all the content contained here and here.'
	 *  
	 * @param value HTML that may contain HTML tags
	 * @return value with all the html tags removed, but any content contained within will remain
	 */
	
	public static String removeHTMLFromString(String value) {
		int start=-1, end=-1;
		// Tag contents must go first; the generic pass below would strip only the tags and leave
		// style or script text behind.
		value = removeHTMLTagsWithContentFromString(value);
		
		do {
			start = value.indexOf('<');
			if (start != -1) {
				// A '<' with no later '>' stops stripping, so any text after it, including later
				// tags, is kept.
				end = value.indexOf('>', start);
				if (start != -1 && end != -1) {
					value = value.substring(0, start) + value.substring(end + 1);
				}
			}
		} while (start != -1 && end != -1);

		return value;
		
	}
	
	/**
	 * get filename without extension
	 * @param name
	 * @return simplified name
	 */
	public static String getSimpleName(String name) {
		// Cuts at the first period, so "a.tar.gz" gives "a" rather than "a.tar".
		int index = name.indexOf('.');
		if (index != -1) {
			name = name.substring(0, index);
		}
		return name;
	}
	
	/**
	 * get filename without extension
	 * @param f
	 * @return simplified name
	 */
	public static String getSimpleName(File f) {
	    String name = f.getName();
		int index = name.indexOf('.');
		if (index != -1) {
			name = name.substring(0, index);
		}
		return name;	    
	}
	
	/**
	 * checks to see if file has the extension ext.
	 * Note ext should be supplied without the leading period.
	 * (i.e. check a file for an mpj extension, then call checkExt(filname, "mpj"))
	 * @param fileName
	 * @param ext
	 * @return true if the extension of fileName equals ext
	 */
	public static boolean checkExt(String fileName, String ext) {
		// Uses the last period and compares case-sensitively; "x.MPJ" does not match "mpj", and a
		// name with no period never matches.
		int index = fileName.lastIndexOf('.');
		if (index != -1) {
			String fileExt = fileName.substring(index + 1);
			return fileExt.equals(ext);
		}
		return false;
	}
	
	/**
	 * Copy contents of source to destination
	 *
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	
	public static void copyFile(File source, File dest) throws IOException {
		byte[] data = new byte[1024*16];
		int count=0;
		
		FileInputStream sourceStream = new FileInputStream(source);
		// If the output cannot be opened, the input stream opened above is not closed, because the
		// try block has not been entered yet.
		FileOutputStream destStream = new FileOutputStream(dest);
		
		try {
			do {
				count = sourceStream.read(data);
				if (count != -1) {
					// Any short read count is written as is; only -1 ends the copy.
					destStream.write(data, 0, count);
				}
 		    }
		    while (count != -1);
        }
 	    finally {
 			if (sourceStream != null) {
 				try {
					sourceStream.close();
				} catch (IOException e) {
				}
 			}
 			
 			if (destStream != null) {
 				try {
					destStream.close();
				} catch (IOException e) {
				}
 			}
       }
	}
	
	/**
	 * Create requested file from supplied InputStream
	 * 
	 * Will create a new File if file underlying fileToCreate doesn't exist
	 * 
	 * Closes OutputStream but NOT the InputStream
	 * 
	 * @param fileToCreate a handle on a file to create (or overwrite if it already exists).
	 * @param contents	InputStream used to supply contents of the created file
	 * @return number for bytes copied/transferred from InputStream to file
	 * @throws IOException 
	 */
	
	public static int createFile(File fileToCreate, InputStream contents) throws IOException {
		OutputStream out = null;
		try {
			int bytesCopied = 0;
			// If the file is missing and createNewFile fails, nothing is written and 0 is returned
			// without an error.
			if (fileToCreate.exists() || fileToCreate.createNewFile()) {
				out = new FileOutputStream(fileToCreate);
				int read=0;
				byte[] buf = new byte[BUFFER_SIZE];
				// The byte count is an int, so a copy larger than Integer.MAX_VALUE bytes
				// overflows it.
				while((read = contents.read(buf))!=-1){
					out.write(buf, 0, read);
					bytesCopied+=read;
				}
			}
			
			return bytesCopied;
		}
		catch (IOException e) {
			throw e;
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Creates the directory named by the given File if doesn't not exist,
	 *  including any necessary but nonexistent parent directories
	 * @param dir
	 */
	public static void createDirectoryStructure(File dir) {
		if (dir.exists())
			return;
		// If mkdir fails because the parent is missing, the parents are built and mkdir is tried
		// again; the loop also stops when the parent exists, is null or cannot be created, so the
		// call can return without creating dir and reports no failure.
		while(!dir.mkdir()){
			File parent = dir.getParentFile();
			// mkdir can't succeed by creating parents if the parent is already there
			if (parent == null || parent.exists())
				return;
			createDirectoryStructure(parent);
			if (!parent.exists())
				return;
		}
	}
	
	/**
	 * Delete the given directory and any files contained therein, recursively
	 * 
	 * @param dir	the directory to remove
	 * @return true if the directory AND any subdirectories/files were deleted succesfully
	 */
	public static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        // The first child that cannot be deleted stops the walk, leaving the rest in place.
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
	 * Reads fully the contents of the file represented by the specified File 
	 * object into the returned buffer.
	 * 
	 * @param file the File to read
	 * @return the read buffer
	 * @throws IOException if the file can not be read
	 */
	public static byte[] readFileBytes(File file) throws IOException {
		// The file stream is closed here once read; readStreamBytes does not close it.
		InputStream in = new FileInputStream(file);
		try {
			return readStreamBytes(in);
		} finally {
			in.close();
		}
    }
	
	/**
	 * Reads fully the contents of the specified InputStream into the returned buffer.
	 * 
	 * @param stream the InputStream to read
	 * @return the read buffer
	 * @throws IOException if the stream can not be read
	 */
	public static byte[] readStreamBytes(InputStream stream) throws IOException {
		// Create a new buffered input stream on the given input stream to reduce the number of actual read operations
		InputStream in = new BufferedInputStream(stream);
	            
		// Get the maximum number of bytes possible to be read from the given input stream
		byte[] buf = new byte[in.available()];
		int length = buf.length;
		
		// Read from the input stream until the end of the stream is reached
		int offset = 0;
		int read = 0;
		// Reading continues until the stream reports its end.
		while (true) {
			// The buffer grows only once it is full; for example 4 bytes become 8, keeping the
			// bytes already read at the same offsets.
			if (length <= 0) {
				int next = in.read();
				if (next == -1)
					break;
				// If the length of the input stream is too large to be hold by 'buf', double the size of 'buf' and copy the read bytes
				// into the new buffer
				byte[] tmp = new byte[Math.max(buf.length << 1, BUFFER_SIZE)];
				System.arraycopy(buf, 0, tmp, 0, buf.length);
				buf = tmp;
				buf[offset++] = (byte) next;
				length = buf.length - offset;
			}
			// Read bytes from the given input stream into the target buffer 
			read = in.read(buf, offset, length);
			if (read == -1)
				break;
			offset += read;
			length -= read;
		}
		length = offset;
		byte[] dataArray = buf;
		// Trims to the bytes actually read, for example 5 read into an 8-byte buffer gives a
		// 5-byte array.
		if (length != buf.length) {
			// If 'buf' is holding redundant information, a new buffer will be allocated and the
			// needed information, according to the current value of 'length', will be copied
			// into the new buffer.
			dataArray = new byte[length];
			System.arraycopy(buf, 0, dataArray, 0, length);
		}
		return dataArray;
	}
	
	/**
	 * Copies the data of the given entry in the zip archive to a file of the
	 * same relative name in the specified dir.
	 * 
	 * @param archive -- input archive
	 * @param entryName -- location in archive (name of the file to extract)
	 * 					<br><b>NOTE: param must be fully qualified relative to archive.</b>
	 * 					<br>valid: a/example/path/fileName.data 
	 * 					<br>invalid: fileName.data
	 * @param toDir -- output directory	(<b>MUST</b> exist)
	 * @return number of bytes copied
	 * @throws IOException
	 */
	public static int extractZipEntry(ZipArchive archive, String entryName, File toDir) throws IOException{
		File target = new File(toDir, entryName);
		String dirPath = toDir.getCanonicalPath();
		// Adding the separator stops a sibling directory such as "outX" from passing the prefix
		// check for "out".
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		// Canonical paths resolve ".." and links, so entries like "../x" that land outside toDir
		// are refused before anything is written.
		if (!target.getCanonicalPath().startsWith(dirPath)) {
			throw new IOException("Entry " + entryName + " is outside of the target directory");
		}
		InputStream in = null;
		OutputStream out = null;
		try{
			in = new BufferedInputStream(archive.getInputStream(entryName));
		 	out = new FileOutputStream(target);
			byte [] tmp = new byte[BUFFER_SIZE];
	        int read = 0;
	        int total = 0;
	        while((read = in.read(tmp, 0, BUFFER_SIZE))>0){
	        	out.write(tmp, 0, read);
	        	total+=read;
	        }
	        return total;
		}
		finally{
			if(out != null){
				out.close();
			}
			if(in != null){
				in.close();
			}
		}
	}
	
	/**
	 * Provide a means to create any Input stream from a String of content.
	 * 
	 * <p>Note -- the content is converted to bytes in the default Character encoding
	 * (currently UTF-8)
	 * 
	 * @param content
	 * @return (new) ByteArrayInputStream
	 * @throws IOException
	 */
	public static InputStream createContentStream(String content) throws IOException{
		// Always encodes as UTF-8, whatever the platform default.
		return new ByteArrayInputStream(content.getBytes(DEFAULT_CHARACTER_ENCODING));
	}
	
	public static InputStream createContentStream(StringBuffer content) throws IOException{
		return createContentStream(content.toString());
	}
	
	public static InputStream createContentStream(StringBuilder content) throws IOException{
		return createContentStream(content.toString());
	}
}
