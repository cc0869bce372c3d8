package com.jaltatia.ade.common.core.utils.riff;

import com.jaltatia.ade.common.core.utils.ByteOperations;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstraction of data sections defined by the Resource Interchange File Format (RIFF) specification.  Multiplatform
 * file formats such as WAVE and AVI typically use a layout that starts with a single RIFF header to define their data.
 * 
 * This class also provides a generic method to retrieve chunk sub data from any RIFF formatted data bytes supplied
 * to this class.
 */
public class RIFFChunk {
	
	/** The typical four byte <em>RIFF</em>(<code>{'R', 'I', 'F', 'F'}</code>) chunk ID. */
	public static final byte[] CHUNK_ID_RIFF = {82,73,70,70};
	
	/** The typical four byte <em>fmt </em>(<code>{'f', 'm', 't', ' '}</code>) chunk ID. */
	public static final byte[] CHUNK_ID_FMT = {102,109,116,32};
	
	/** The typical four byte <em>data</em>(<code>{'d', 'a', 't', 'a'}</code>) chunk ID. */
	public static final byte[] CHUNK_ID_DATA = {100,97,116,97};
	
	/** The typical four byte <em>WAVE</em>(<code>{'W', 'A', 'V', 'E'}</code>) RIFF data type code. */
	public static final byte[] RIFF_TYPE_ID_WAVE = {87, 65, 86, 69};
	
	/** The byte size of a chunk ID, 4 bytes. */
	public static final int CHUNK_ID_SIZE_BYTES = 4;
	
	/** The size of chunk header data, includes the chunk ID size and a four byte (integer) data size value. */
	public static final int CHUNK_HEADER_SIZE_BYTES = CHUNK_ID_SIZE_BYTES + 4;
	
	/**
	 * Holds the complete chunk: 4-byte ID, 4-byte little-endian data size, then data plus any pad
	 * byte.
	 */
	private byte[] chunkBytes;
	
	/**
	 * Constructs a new <code>RIFFChunk</code> instance with an empty chunk header and no data.
	 */
	public RIFFChunk() {
		chunkBytes = new byte[CHUNK_HEADER_SIZE_BYTES];
	}
	
	/**
	 * Constructs a new <code>RIFFChunk</code> instance with the specified chunk ID and no data.
	 * 
	 * @param chunkId The four character chunk ID string.
	 */
	public RIFFChunk(String chunkId) {
		this();
		setChunkId(chunkId);
	}
	
	/**
	 * Constructs a new <code>RIFFChunk</code> with the specified chunk ID and data.
	 * 
	 * @param chunkId The four byte chunk ID.
	 * @param data The data representing the contents of the chunk.
	 */
	public RIFFChunk(byte[] chunkId, byte[] data) {
		// Data must be set first because it allocates chunkBytes, and setChunkId only copies into
		// that array.
		setChunkData(data);
		setChunkId(chunkId);
	}
	
	/**
	 * Constructs a new <code>RIFFChunk</code> with the specified chunk ID and data.
	 * 
	 * @param chunkId The four character chunk ID string.
	 * @param data The data representing the contents of the chunk.
	 */
	public RIFFChunk(String chunkId,  byte[] data) {
		setChunkData(data);
		setChunkId(chunkId);
	}
	
	/**
	 * Constructs a new <code>RIFFChunk</code> using the specified fully-formed RIFF chunk bytes.
	 * 
	 * @param rawData The complete raw, fully-formed byte representation of this chunk.
	 * @throws IllegalArgumentException If <code>rawData</code> does not contain
	 *  								valid chunk data.
	 */
	public RIFFChunk(byte[] rawData) {
		if (rawData.length < CHUNK_HEADER_SIZE_BYTES) {
			throw new IllegalArgumentException("Invalid RIFF chunk: byte array is too small to contain header data.");
		}
		
		int dataSize = ByteOperations.readIntegerBytes(rawData, CHUNK_ID_SIZE_BYTES, true);
		// The upper bound has a +1 slack, so a size one byte past the array passes this check, and
		// later reads of the data can overrun.
		if (dataSize <= 0 || dataSize > rawData.length - CHUNK_HEADER_SIZE_BYTES + 1) {
			throw new IllegalArgumentException("Invalid RIFF chunk: Chunk data size does not match data byte array.");
		}
		
		int chunkSize = rawData.length;
		if (chunkSize % 2 != 0) {
			// Example: a 45-byte array becomes 46 bytes with a trailing zero pad.
			chunkSize += chunkSize % 2; // RIFF chunk sizes must be word aligned.
		}
		
		chunkBytes = new byte[chunkSize];
		System.arraycopy(rawData, 0, chunkBytes, 0, rawData.length);
	}
	
	/**
	 * Returns the total size in bytes of this chunk, including chunk headers.
	 * 
	 * @return The total size in bytes of this chunk, including chunk headers.
	 */
	public int getChunkSize() {
		return (chunkBytes != null ? chunkBytes.length : 0);
	}

	/**
	 * Returns the total size in bytes of the chunk data associated with this chunk, NOT including chunk headers.
	 * 
	 * @return The total size in bytes of the chunk data associated with this chunk, NOT including chunk headers.
	 */
	public int getChunkDataSize() {
		if (chunkBytes == null) {
			return 0;
		}
		return ByteOperations.readIntegerBytes(chunkBytes, CHUNK_ID_SIZE_BYTES, true);
	}
	
	/**
	 * Returns a String representation of the four byte chunk ID..
	 * 
	 * @return A String representation of the four byte chunk ID..
	 * @see #getChunkId()
	 */
	public String getChunkIdString() {
		if (chunkBytes == null) {
			return null;
		}
		return new String(chunkBytes, 0, CHUNK_ID_SIZE_BYTES);
	}
	
	/**
	 * Returns the four byte ID for this chunk.
	 * 
	 * @return The four byte ID for this chunk.
	 */
	public byte[] getChunkId() {
		if (chunkBytes == null) {
			return null;
		}
		byte[] tmp = new byte[CHUNK_ID_SIZE_BYTES];
		System.arraycopy(chunkBytes, 0, tmp, 0, CHUNK_ID_SIZE_BYTES);
		return tmp;
	}
	
	/**
	 * Returns the raw data bytes representing this chunk.
	 * 
	 * @return A byte array representing all chunk data.
	 */
	public byte[] getBytes() {
		return chunkBytes;
	}
	
	/**
	 * Returns the data portion of this chunk.  The returned byte array does not include the chunk ID or chunk data
	 * size header data.
	 * 
	 * @return A byte array containing the data portion of this chunk.
	 */
	public byte[] getChunkData() {
		// Uses the header size, not the array length, so the pad byte is excluded.
		int dataSize = ByteOperations.readIntegerBytes(chunkBytes, CHUNK_ID_SIZE_BYTES, true);
		byte[] data = new byte[dataSize];
		System.arraycopy(chunkBytes, CHUNK_HEADER_SIZE_BYTES, data, 0, dataSize);
		return data;
	}
	
	/**
	 * Sets the chunk ID of this chunk.
	 * 
	 * @param id The four character String containing the chunk ID for this chunk.
	 * @throws IllegalArgumentException If the specified <code>id</code> is not four bytes in length.
	 */
	public void setChunkId(String id) {
		setChunkId(id.getBytes());
	}
	
	/**
	 * Sets the chunk ID of this chunk.
	 * 
	 * @param id The four character byte array containing the chunk ID for this chunk.
	 * @throws IllegalArgumentException If the specified <code>id</code> is not four bytes in length.
	 */
	public void setChunkId(byte[] id) {
		if (id.length != CHUNK_ID_SIZE_BYTES) {
			throw new IllegalArgumentException("Chunk IDs must be " + CHUNK_ID_SIZE_BYTES 
				+ " bytes/characters--pad with spaces");
		}
		// Writes into the existing array, which must already be allocated; the default constructor
		// and setChunkData do this.
		System.arraycopy(id, 0, chunkBytes, 0, CHUNK_ID_SIZE_BYTES);
	}
	
	/**
	 * Updates the contents of this chunk with the specified data.  The chunk ID data is left untouched.
	 * 
	 * <p>This method also updates this chunk header data size value.
	 * 
	 * @param data The new chunk data.
	 */
	public void setChunkData(byte[] data) {
		int dataSize = data.length;
		int chunkSize = dataSize;
		
		int bytesNeeded = (chunkSize % 2);
		if (bytesNeeded != 0) {
			chunkSize += bytesNeeded; // RIFF chunk sizes must be word aligned.
		}
		
		int totalChunkSize = CHUNK_HEADER_SIZE_BYTES + chunkSize; 

		if (chunkBytes == null) {
			chunkBytes = new byte[totalChunkSize];
		} else if (chunkBytes.length != totalChunkSize) {
			byte[] tmp = chunkBytes;
			chunkBytes = new byte[totalChunkSize];
			// Only the ID is preserved; the old data is discarded.
			System.arraycopy(tmp, 0, chunkBytes, 0, CHUNK_ID_SIZE_BYTES);
		}
		
		// Records the unpadded length, as RIFF requires; example: 5 data bytes give size 5 and a
		// 14-byte chunk.
		ByteOperations.addIntegerBytes(chunkBytes, CHUNK_ID_SIZE_BYTES, 
			dataSize, true);
		System.arraycopy(data, 0, chunkBytes, CHUNK_HEADER_SIZE_BYTES, 
			dataSize);
	}
	
	/**
	 * Adds the specified sub-chunk to the end of this chunk.  If this chunk holds only a header, the
	 * sub-chunk bytes become this chunk's data.
	 * 
	 * @param chunk The new sub-chunk to add.
	 * @throws IllegalArgumentException If the sub-chunk is not word aligned.
	 */
	public void addChunk(RIFFChunk chunk) {
		byte[] addChunkData = chunk.getBytes();
		int currentChunkSize = getChunkSize();
		int addChunkSize = addChunkData.length; 
		
		if (addChunkSize % 2 != 0) {
			throw new IllegalArgumentException("RIFF chunk does not appear to be word aligned.");
		} else if (chunkBytes == null || currentChunkSize == CHUNK_HEADER_SIZE_BYTES) {
			setChunkData(addChunkData);
		} else {
			int newSize = currentChunkSize + addChunkSize;
			byte[] tmp = new byte[newSize];
			System.arraycopy(chunkBytes, 0, tmp, 0, currentChunkSize);
			System.arraycopy(addChunkData, 0, tmp, currentChunkSize, addChunkSize);
			chunkBytes = tmp;
			
			// Update data size value in the header.
			ByteOperations.addIntegerBytes(chunkBytes, CHUNK_ID_SIZE_BYTES,
					newSize - CHUNK_HEADER_SIZE_BYTES, true);
		}
	}
	
	/**
	 * Returns a list of sub-chunks within this chunk.  The returned sub-chunks are returned as an array, with the
	 * order based on the order they appeared in the original data used to construct this chunk.
	 * 
	 * @param offset An optional offset from the beginning of the chunk data that indicates where to begin
	 * 				 searching for sub-chunks.  This offset is useful when a RIFF chunk contains a type identifier
	 * 				 before sub-chunk data.  A common example is the identifier <bold>WAVE</bold> found in 
	 * 				 <bold>WAVE</bold> formatted RIFF chunks.
	 * @return A list of sub-chunks using the internal data used to construct this chunk, or <code>null</code>
	 * 		   if the first sub-chunk size is invalid.
	 * @throws IllegalStateException If the internal data byte array does not contain expected RIFF chunk
	 * 								 sub-chunk data.
	 */
	public RIFFChunk[] getSubChunks(int offset) 
		throws IllegalStateException {
		// Offsets below are counted from the start of chunkBytes, while dataSize excludes the
		// 8-byte header, so the end checks add the header size back.
		int dataSize = getChunkDataSize();

		// Skip the main chunk header data to get the first sub-chunk.
		offset += CHUNK_HEADER_SIZE_BYTES;
		int subChunkDataSize = ByteOperations.readIntegerBytes(chunkBytes, offset + CHUNK_ID_SIZE_BYTES, true);

		// A first sub-chunk size of zero or one larger than the parent's data makes the method
		// return null instead of throwing.
		if (subChunkDataSize <=  dataSize && subChunkDataSize > 0) {			
			List<RIFFChunk> chunkList = new LinkedList<RIFFChunk>();
			
			while (true) {
				byte[] chunkId = new byte[CHUNK_ID_SIZE_BYTES];
				System.arraycopy(chunkBytes, offset, chunkId, 0, CHUNK_ID_SIZE_BYTES);
				offset += CHUNK_HEADER_SIZE_BYTES;
				byte[] data = new byte[subChunkDataSize];
				System.arraycopy(chunkBytes, offset, data, 0, subChunkDataSize);
				chunkList.add(new RIFFChunk(chunkId, data));
				offset += subChunkDataSize;
				
				if (offset % 2 != 0) {
					// Skips the pad byte that follows an odd-sized sub-chunk's data.
					offset += (offset % 2);
				}
				
				if (offset >= dataSize + CHUNK_HEADER_SIZE_BYTES) {
					break;
				} else if (offset + CHUNK_HEADER_SIZE_BYTES > dataSize + CHUNK_HEADER_SIZE_BYTES) {
					if (subChunkDataSize == 0) {
						// A zero-size sub-chunk near the end loops again with that same zero size.
						continue;
					}
					throw new IllegalStateException("Unexpected end of chunk: expected to find header information "
						+ "for sub-chunk.");
				}
        
				subChunkDataSize = ByteOperations.readIntegerBytes(chunkBytes, offset + CHUNK_ID_SIZE_BYTES, true);
				// A size of exactly zero is accepted, which produces an empty sub-chunk.
				if ((subChunkDataSize <= 0 || (offset + subChunkDataSize) > dataSize) && subChunkDataSize != 0) {
					throw new IllegalStateException("Unexpected data in chunk: sub-chunk data size is invalid.");
				} 
			}
			
			return chunkList.toArray(new RIFFChunk[chunkList.size()]);
		}
		return null;
	}
}
