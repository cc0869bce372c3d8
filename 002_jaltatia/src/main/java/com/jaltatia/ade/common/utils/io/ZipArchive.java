package com.jaltatia.ade.common.utils.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Similar to ZipOutputStream, but provides more random access to zip entries
 * 
 * <p>ZipArchive should be created from a ZipFile to provide an interface for 
 * random access to that archive.
 * 
 * <p>Note: changes made via the methods provided in ZipArchive are buffered and 
 * 			only written to the zip file archive when {@link #updateZipFile()}
 * 			is called.
 * 
 * <h2>WARNING: Multiple concurrent updates to archive...</h2>
 * ZipArchive maintains a record of each entry in the archive.  An 
 * internal structure, <code>zipUpdates</code>
 * is contained within ZipArchive to keep track of all updates to individual 
 * entries in an archive.
 * 
 * <p><em>Important: ZipArchive only supports one user/one thread accessing
 * the archive.</em>  If a second OutputStream is aquired for a zipEntry, the
 * first will be overwritten and lost.
 * 
 * <h2>WARNING: OutputStreams</h2>
 * To provide the most efficient use of update streams, it is <b>vital</b> that
 * you, the user, manage the opening and closing of open updateStreams properly.
 * <b>ZipArchive does not manage any OutputStreams created via the 
 * updateZipEntry... methods</b>.
 * 
 * @see ZipFile 
 * @see java.util.zip.ZipInputStream
 * @see ZipOutputStream
 * @see ZipEntry
 *
 */
public class ZipArchive {

	private ZipFile zipFile = null;
	private HashMap<String, ZipEntry> zipEntries = null;
	private HashMap<String, ZipEntryBufferOutputStream> zipUpdates = null;
	
	/**
	 * Create an accessor for a zipFile.
	 * 
	 * ZipArchive randomly access each entry if stream access is desired
	 * 
	 * @param zipFile
	 */
	public ZipArchive(ZipFile zipFile){
		loadZipArchive(zipFile);
	}
	
	protected void loadZipArchive(ZipFile zipFile){
		this.zipFile = zipFile;
		// Sized at twice the entry count so the map does not need to resize while loading.
		zipEntries = new HashMap<String, ZipEntry>(zipFile.size()*2);
		zipUpdates = new HashMap<String, ZipEntryBufferOutputStream>();
		ZipEntry entry = null;
		// Entries are keyed by name, so a later entry with a duplicate name replaces an earlier
		// one.
		for(Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements() && (entry = e.nextElement())!=null; /**/){
		    zipEntries.put(entry.getName(), entry);
		}
	}
	
	/**
	 * Update zip file ([re]write entries)
	 * @return true
	 * @throws IOException
	 */
	public boolean updateZipFile() throws IOException, ZipException{
		
		String zipFileName = zipFile.getName();
		String tmpZipPath = zipFileName + ".tmp";
		ZipOutputStream zipOut = null;
		
		try{
		    // Writes a sibling ".tmp" file; the original is replaced only after this stream is
		    // closed.
		    zipOut = new ZipOutputStream(new FileOutputStream(tmpZipPath));
		    
		    // Copy the data buffer for each item
		    
		    ZipEntryBufferOutputStream updateStreamBuffer = null;
		    BufferedInputStream zipIn = null;
		    Map.Entry mapEntry=null;
		    String entryName = null;
		    ZipEntry entry = null;
		    long size = 0;
		    long bytesWritten=0;
		    int temp=0;
		    int bufSize = 2047;
		    int maxBufSize = 16383;
		    int readableBytesLeft=0;
			int bytesRead=0;
		    int offset=0;
		    byte[] buffer = new byte[bufSize];
		    
			// loop through each zipEntry
		    for (Iterator<Map.Entry<String, ZipEntry>> it = zipEntries.entrySet().iterator(); it.hasNext() && (mapEntry = it.next())!=null; /**/) {
	
		    	entryName = (String)mapEntry.getKey();
		    	entry= (ZipEntry)mapEntry.getValue();
		    	
		    	// Entries with an unknown size (-1) are left out of the rewritten archive.
		    	if(entryName==null || entry == null || (size=entry.getSize()) <0 ){
		    		continue;
		    	}
		    		    		    	
		    	// allow Zip File to update compressed size
		    	entry.setCompressedSize(-1);
		    	// Forcing DEFLATED with compressed size -1 lets ZipOutputStream compute the
		    	// compressed size and CRC again, so stored entries can be written without a known
		    	// CRC.
		    	entry.setMethod(ZipOutputStream.DEFLATED);
	
		    	// check to see if updated
		    	
		    	if((updateStreamBuffer=zipUpdates.get(entryName)) != null){
		    		// buffer has been updated
		    		
		    		entry.setSize(updateStreamBuffer.size());
		  		
		    		// write data to zip file
		    		
		    		zipOut.putNextEntry(entry);
		    		updateStreamBuffer.writeTo(zipOut);
		        	zipOut.closeEntry();

		        } 
		    	else {
		        	
		    		zipOut.putNextEntry(entry);
		    		if(!entry.isDirectory()){
			    		if(size > bufSize){
			    			// The buffer grows 2047, 4095, 8191, 16383 across entries and never
			    			// shrinks; 16383 is the cap.
			    			temp = (bufSize << 1)+1; // *2 + 1 for larger buffer around size
			    			if(temp <= maxBufSize){
			    				bufSize=temp;
			    				buffer=new byte[bufSize];
			    			}
			    		}
			    		
				    	try{
	
				    		zipIn = null;
				    		
						    zipIn = new BufferedInputStream(getInputStream(entry));
						    
						    bytesWritten=0;
						    
						    while(true){ // break on bytesWritten >= size
						    	
						    	// Reads at most the bytes left in the entry, so the last chunk is
						    	// partial, for example 5000 bytes gives 4095 then 905.
						    	readableBytesLeft = Math.min(bufSize, (int)(size-bytesWritten));
						    	offset=0;
						    	bytesRead=0;
						    	
						    	do{
						    		// A read of -1 at an early end of data adds -1 to the
						    		// counters, so this loop expects the entry to hold exactly
						    		// getSize() bytes.
						    		bytesRead = zipIn.read(buffer, offset, readableBytesLeft);
						    		readableBytesLeft -= bytesRead;
						    		offset += bytesRead;
						        }while(readableBytesLeft > 0);
						    	
						        // use offset instead of bufSize since buffer may have extra empty space at end if
						        // read size > than bytes left for last read
						    	zipOut.write(buffer, 0, offset); 
				
						        bytesWritten+=offset;
						        if(bytesWritten >= size) break;
						    }
						    
					    }catch(Exception ex){
					    	throw ex;
					    } finally {
					    	if(zipIn != null) zipIn.close();
					    }
	
		    		}
			    	zipOut.closeEntry();
		    	}
		    }
		    
		    zipOut.finish();
		} catch(Exception ex){
			// the archive is left as it was
			throw ex;
		} finally {
		    if(zipOut != null) zipOut.close();
		}
    
    
		// The ZipFile must be closed before the delete and rename, or the file may stay locked;
		// closing also drops all pending update buffers.
		closeZipArchive();
		File oldZipFile = new File(zipFileName);
		File newZipFile = new File(tmpZipPath);
		oldZipFile.delete();
		// Delete and rename results are not checked; if either fails, the reload opens whatever
		// file is left at the original name.
		newZipFile.renameTo(oldZipFile);
		System.gc();
		// Reopening rebuilds the entry map from the written file, so entries created since the
		// last update now appear as ordinary entries.
		loadZipArchive(new ZipFile(zipFileName));
		
		return true;
	}
	 
	/**
	 * Close Archive, and clear all entries and pending
	 * <code>ZipEntryBufferOutputStream</code> updates.
	 * 
	 * @throws ZipException
	 * @throws IOException
	 */
	public void closeZipArchive() throws ZipException, IOException{
		// After this call the object is unusable; any later method that uses the maps throws
		// NullPointerException.
		zipFile.close();
		zipEntries.clear();
		zipUpdates.clear();
		zipFile=null;
		zipEntries=null;
		zipUpdates=null;
		System.gc();
	}
	
	@Override
	protected void finalize() throws Throwable {
		if(zipFile != null){
			closeZipArchive();
		}
	}
	
	/**
	 * Provides an iterator over all ZipEntries in zip Archive
	 * @return iterator over all entries
	 */
	public Iterator<ZipEntry> entries(){
		return entries(null);
	}
	
	/**
	 * Provides an iterator over all ZipEntries in zip Archive that are accepts by filter
	 * 
	 * @param filter
	 * @return iterator over the accepted entries
	 */
	public Iterator<ZipEntry> entries(ZipEntryFilter filter){
		if(filter==null){
			filter = new ZipEntryFilter() {
				
				public boolean accept(ZipEntry entry) {
					return true;
				}
			};
		}
		return (filterZipEntries(filter).iterator());
	}
	
	protected Collection<ZipEntry> filterZipEntries(ZipEntryFilter filter){
		Collection<ZipEntry> list = new LinkedList<ZipEntry>();
		
		// Lists entries from the ZipFile, not the map, so pending additions and removals are not
		// shown.
		for( Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); /**/){
			ZipEntry entry = e.nextElement();
			if(filter.accept(entry)){
				list.add(entry);
			}
		}
		
		return list;
	}
	
	public interface ZipEntryFilter{
		public boolean accept(ZipEntry entry);
	}
	
	/**
	 * Return an input stream for given entry
	 * @param entry
	 * @return the input stream, or null if entry is null
	 * @throws IOException
	 */
	public InputStream getInputStream(ZipEntry entry) throws IOException{
		if(entry != null){
			return zipFile.getInputStream(entry);
		}
		return null;
	}
	
	/**
	 * Return an input stream for entry with name entryName
	 * @param entryName
	 * @return the input stream, or null if no such entry exists
	 * @throws IOException
	 */
	public InputStream getInputStream(String entryName) throws IOException{
		return getInputStream(zipEntries.get(entryName));
	}

	/**
	 * Access entry for updating.
	 * <p>The data written to the returned stream replaces the data of the 
	 * entry when {@link #updateZipFile()} is called.
	 * 
	 *  <p><em>NOTE:</em>
	 *  The last OutputStream opened for a specific zipEntry replaces any 
	 *  earlier one, even when the earlier stream has not been closed. 
	 *  
	 * @param entry
	 * @return the update stream, or null if entry is null
	 */
	public OutputStream updateZipEntry(ZipEntry entry){

		ZipEntryBufferOutputStream out=null;

		if(entry != null){
			out = new ZipEntryBufferOutputStream(entry);
			// Keyed by entry name; a second call replaces the first buffer, whose data is then
			// dropped.
			zipUpdates.put(entry.getName(), out);
		}
		
		return out;
	}
	
	/**
	 * Access entry with name entryName for updating.
	 * <p>The data written to the returned stream replaces the data of the 
	 * entry when {@link #updateZipFile()} is called.
	 * 
	 *  <p><em>NOTE:</em>
	 *  The last OutputStream opened for a specific zipEntry replaces any 
	 *  earlier one, even when the earlier stream has not been closed. 
	 * @param entryName
	 * @return the update stream, or null if no such entry exists
	 */
	public OutputStream updateZipEntry(String entryName){
		return updateZipEntry(zipEntries.get(entryName));
	}
	
	/**
	 * Create a new ZipEntry with entryName in zip Archive.
	 * 
	 * <p>The entry and the data written to the returned stream are written 
	 * to the archive when {@link #updateZipFile()} is called.
	 * 
	 * @param entryName
	 * @return (new) OutputStream for entry with name entryName
	 * @throws IOException
	 * @throws ZipException if an entry with that name already exists
	 */
	public OutputStream createNewZipEntry(String entryName) throws IOException, ZipException {
		
		if(zipEntries.containsKey(entryName)){
			throw new ZipException(entryName + " already exists in archive");
		}
		ZipEntry entry = new ZipEntry(entryName);
		// The size starts at 0 so the entry passes the size filter in updateZipFile; the real size
		// is set from the buffer when it is written.
		entry.setSize(0);
		entry.setMethod(ZipEntry.DEFLATED);
		entry.setCompressedSize(-1);
		ZipEntryBufferOutputStream outStream = new ZipEntryBufferOutputStream(entry);
		zipEntries.put(entryName, entry);
		zipUpdates.put(entryName, outStream);
		return outStream;
	}
	
	/**
	 * remove a given entry from the archive
	 * @param entryName name of the entry to remove
	 * @return true if an entry with name = entryName existed and was removed
	 */
	public boolean remove(String entryName){
		ZipEntry entry = zipEntries.remove(entryName);
		if(entry!=null){
			removeEntryFromUpdates(entryName);
		}
		return entry != null;
	}
	
	/**
	 * remove a given entry from the archive
	 * @param entry to remove
	 * @return true if an entry with name = entry.getName() existed and was removed
	 */
	public boolean remove(ZipEntry entry){
		return remove(entry.getName());
	}
	
	/**
	 * Remove entryName from updates
	 * @param entryName
	 */
	protected void removeEntryFromUpdates(String entryName){
		// Closing only marks the buffer closed; its memory or temp file stays until finalization.
		OutputStream buffer=zipUpdates.remove(entryName);
		if(buffer!=null){
			try{
				buffer.close();
				buffer=null;
			}catch(Exception e){
				// stream was already closed
				buffer=null;
			}finally{
				buffer=null;
			}
		}
	}
	
	/**
	 * Specialized buffer Stream that allocates memory until a given size and 
	 * then switches to disk based storage for entire buffer for remainder of object's life
	 * 
	 * <p>Used to buffer update data written to an entry before
	 * copying the data contained therein back to the zipFile archive.
	 *
	 */
	protected static class ZipEntryBufferOutputStream extends OutputStream{

		/**
		 * Once the memory buffer holds 0x7FFF (32767) bytes or more, all data moves to a temp
		 * file.
		 */
		private static int MAX_MEM_BUFFER_SIZE=0x7FFF;
		/**
		 * When false, finalize deletes the temp file; when true, deletion waits for JVM exit
		 * instead.
		 */
		private static boolean AUTO_DELETE_TEMP_FILES=false;
		
		private ZipEntry entry = null;
		private boolean isClosed = false;
		private long bytesInStream = 0;
		private ByteArrayOutputStream memBuffer = new ByteArrayOutputStream();
		private FileOutputStream fileBuffer = null;
		private File tempFile = null;
		
		protected ZipEntryBufferOutputStream(ZipEntry entry){
			this.entry=entry;
		}
		
		/**
		 * @see java.io.OutputStream#write(int)
		 */
		@Override
		public synchronized void write(int b) throws IOException {
			if(isClosed) throw new IOException("Stream is closed");
			// A null memBuffer means the data has moved to the temp file, which stays in use from
			// then on.
			if( memBuffer != null){
				memBuffer.write(b);
				checkMemBuf();
			}else{
				fileBuffer.write(b);
				bytesInStream++;
			}
		}
		
		/**
		 * @see java.io.OutputStream#write(byte[])
		 */
		@Override
		public synchronized void write(byte[] b) throws IOException {
			if(isClosed) throw new IOException("Stream is closed");
			if( memBuffer != null){
				memBuffer.write(b);
				checkMemBuf();
			}else{
				fileBuffer.write(b);
				bytesInStream+=b.length;
			}
		}
		
		/**
		 * @see java.io.OutputStream#write(byte[], int, int)
		 */
		@Override
		public synchronized void write(byte[] b, int off, int len) throws IOException {
			if(isClosed) throw new IOException("Stream is closed");
			if( memBuffer != null){
				memBuffer.write(b, off, len);
				checkMemBuf();
			}else{
				fileBuffer.write(b, off, len);
				bytesInStream+=len;
			}
		}
		
		@Override
		public synchronized void flush() throws IOException {
			if(isClosed) throw new IOException("Stream is closed");
			if( fileBuffer != null){
				fileBuffer.flush();
			}
		}
		
		@Override
		public synchronized void close() throws IOException {
			if(isClosed) throw new IOException("Stream is closed");
			// A closed buffer can still be read by writeTo; only writes and flush are refused.
			isClosed=true;
		}
		
		@Override
		protected void finalize() throws Throwable {
			if(memBuffer!=null){
				memBuffer.reset();
				memBuffer.close();
				memBuffer=null;
			}
			if(fileBuffer!=null){
				fileBuffer.close();
				fileBuffer=null;
				if(!AUTO_DELETE_TEMP_FILES){
					tempFile.delete();
				}
				tempFile=null;
			}
		}
		
		private final void checkMemBuf() throws IOException{
			if(memBuffer.size() >= MAX_MEM_BUFFER_SIZE){
				if(fileBuffer == null){
					tempFile = File.createTempFile("zipar", null, null);
					if(AUTO_DELETE_TEMP_FILES){tempFile.deleteOnExit();}
					// The count starts from the bytes already held in memory, because size() reads
					// only this counter after the switch.
					bytesInStream=memBuffer.size();
					fileBuffer = new FileOutputStream (tempFile);
					memBuffer.writeTo(fileBuffer);
					memBuffer.reset();
					memBuffer.close();
					memBuffer=null;
				}
			}
		}
		
		/**
		 * Returns the size of the buffer
		 * @return numBytes in buffer
		 */
		public synchronized long size(){
			if( memBuffer != null){
				return memBuffer.size();
			}else{
				return bytesInStream;
			}
		}
		
		/**
		 * Write this buffer's contents to another output stream.
		 * 
		 * <p><em><b>NOTE:</b> </em>Buffered streams are flushed.
		 * @param out
		 * @return numBytes written
		 * @throws IOException
		 */
		protected synchronized long writeTo(OutputStream out) throws IOException{
			long bytesWritten=0;
			if( memBuffer != null){
				bytesWritten=memBuffer.size();
				memBuffer.writeTo(out);
			}else{
				// The file stream stays open so writes can go on; flushing makes all bytes written
				// so far visible to the reader below.
				fileBuffer.flush();
				BufferedInputStream in = null;
				try{
					in = new BufferedInputStream(new FileInputStream(tempFile));
					int bufSize = 255;
					byte[] buf = new byte[bufSize];
					int read = 0;
					while((read=in.read(buf, 0, bufSize))!=-1){
						out.write(buf, 0, read);
						bytesWritten+=read;
					}
				}finally{
					if(in != null) in.close();
				}
			}
			return bytesWritten;
		}
	}
	
}
