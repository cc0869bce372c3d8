package com.jaltatia.ade.common.core.utils.audio;

import com.jaltatia.ade.common.core.utils.ByteOperations;
import com.jaltatia.ade.common.core.utils.riff.FmtRIFFChunk;
import com.jaltatia.ade.common.core.utils.riff.RIFFChunk;
import com.jaltatia.ade.common.utils.io.IO;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;

/**
 * Provides functionality for parsing wave (WAVE file format) file data.  This class assumes knowledge of the 
 * Resource Interchange File Format (RIFF) specification.  
 * 
 * @see #WaveFile(String) 
 */
public class WaveFile {

	/**
	 * Holds the whole file, from the RIFF header to the end, with one pad byte added when the file
	 * length is odd.
	 */
	private RIFFChunk riffChunk;
	/**
	 * Filled once by validation; getSubChunk throws if it is still null.
	 */
	private RIFFChunk[] subChunks;

	/**
	 * Constructs a new <code>WavFile</code> instance.  The content of <code>waveFile</code> is 
	 * used to populate the instance.
	 * 
	 * @param waveFilePath The file system path to the wave file.
	 * @throws IOException If an I/O error occurs while reading the file.
	 * @throws IllegalArgumentException If the file does not contain valid wave data.
	 * @throws NullPointerException If <code>waveFilePath</code> is <code>null</code>.
	 */
	public WaveFile(String waveFilePath) throws IOException {
		this(new File(waveFilePath));		
	}

	/**
	 * Constructs a new <code>WaveFile</code> instance from the specified file.
	 * 
	 * @param waveFile The file to construct from.
	 * @throws IOException If an I/O error occurs while reading the file.
	 * @throws IllegalArgumentException If the file does not contain valid wave data.
	 * @throws NullPointerException If <code>waveFile</code> is <code>null</code>.
	 */
	public WaveFile(IFile waveFile) throws IOException {
		this(new File(waveFile.getLocation().toString()));
	}

	/**
	 * Constructs a new <code>WavFile</code> instance from the specified file.
	 * 
	 * @param waveFile The file object representing this wave file.
	 * @throws IOException If an I/O error occurs while reading the file.
	 * @throws IllegalArgumentException If the file does not contain valid wave data.
	 * @throws NullPointerException If <code>waveFile</code> is <code>null</code>.
	 */
	public WaveFile(File waveFile) throws IOException {
		// The whole file is read into memory before any header check runs.
		riffChunk = new RIFFChunk(IO.readFileBytes(waveFile));
		parseAndValidateWaveData();
	}

	/**
	 * Parses and verifies the wave data read from the file against known valid wave file data formats.
	 */
	private void parseAndValidateWaveData() {
		// Verify the RIFF chunk ID.
		if (!ByteOperations.equal(RIFFChunk.CHUNK_ID_RIFF, riffChunk.getChunkId())) {
			// Order matters: the ID is checked first so the type read at offset 8 is only trusted
			// in a RIFF header.
			throw new IllegalArgumentException("File does not contain a RIFF header.  Read header: "
				+ riffChunk.getChunkIdString());
		}

		// Verify the RIFF type ID of the RIFF chunk.
		byte[] tmp = new byte[RIFFChunk.RIFF_TYPE_ID_WAVE.length];
		// Offset 8 is just past the 4-byte ID and 4-byte size, where a RIFF chunk keeps its type
		// code.
		System.arraycopy(riffChunk.getBytes(), RIFFChunk.CHUNK_HEADER_SIZE_BYTES, tmp, 0, tmp.length);

		if (!ByteOperations.equal(RIFFChunk.RIFF_TYPE_ID_WAVE, tmp)) {
			throw new IllegalArgumentException("RIFF chunk does not contain a WAVE type.  Read type: " + new String(tmp));
		}

		// Retrieve sub chunks.
		subChunks = riffChunk.getSubChunks(RIFFChunk.RIFF_TYPE_ID_WAVE.length);
		if (subChunks == null) {
			throw new IllegalArgumentException("RIFF chunk does not contain sub-chunks with WAVE data.");
		}

		// Verify that fmt and data sub-chunks exist.
		if (getSubChunk(RIFFChunk.CHUNK_ID_FMT) == null) {
			throw new IllegalArgumentException("RIFF chunk does not contain WAVE fmt sub-chunk.");
		}
		else if (getSubChunk(RIFFChunk.CHUNK_ID_DATA) == null) {
			throw new IllegalArgumentException("RIFF chunk does not contain WAVE data sub-chunk.");
		}
	}

	/**
	 * Retrieves a sub-chunk from the wave file data.  For example, in a valid wave file, this
	 * method can return the fmt or data sub-chunks.
	 * 
	 * @param chunkId The four-byte chunk ID of the sub-chunk to return.
	 * @return The sub-chunk, if it exists.  If it does not exist, this method returns <code>null</code>.
	 * @see RIFFChunk#CHUNK_ID_DATA
	 * @see RIFFChunk#CHUNK_ID_FMT
	 */
	protected RIFFChunk getSubChunk(String chunkId) {
		// Uses the platform default charset, so the ID must encode to exactly four bytes to match.
		return getSubChunk(chunkId.getBytes());
	}

	/**
	 * Retrieves a sub-chunk from the wave file data.  For example, in a valid wave file, this
	 * method can return the fmt or data sub-chunks.
	 * 
	 * @param chunkId The four-byte chunk ID of the sub-chunk to return.
	 * @return The sub-chunk, if it exists.  If it does not exist, this method returns <code>null</code>.
	 * @see RIFFChunk#CHUNK_ID_DATA
	 * @see RIFFChunk#CHUNK_ID_FMT
	 */
	protected RIFFChunk getSubChunk(byte[] chunkId) {
		if (subChunks == null) {
			throw new IllegalStateException("No subchunks");
		}
		// Linear search; when an ID repeats, the first occurrence wins.
		for (int i=0; i<subChunks.length; i++) {
			RIFFChunk c = subChunks[i];
			if (ByteOperations.equal(chunkId, c.getChunkId())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Returns the data sub-chunk of this wave file.
	 * 
	 * @return The data sub-chunk.
	 */
	public RIFFChunk getDataSubChunk() {
		return getSubChunk(RIFFChunk.CHUNK_ID_DATA);
	}

	/**
	 * Returns the fmt sub-chunk of this wave file.  The returned sub-chunk is a 
	 * <code>FmtRIFFChunk</code> object.
	 * 
	 * @return The fmt sub-chunk.
	 */
	public RIFFChunk getFmtSubChunk() {
		RIFFChunk rc = getSubChunk(RIFFChunk.CHUNK_ID_FMT);
		if (rc != null) {
			// Wraps the chunk in a new FmtRIFFChunk built from the same bytes so the format
			// getters can be used.
			return new FmtRIFFChunk(rc);
		}
		return rc;
	}
}
