package com.jaltatia.ade.common.core.utils.audio;

import com.jaltatia.ade.common.core.utils.ByteOperations;
import com.jaltatia.ade.common.core.utils.riff.RIFFChunk;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;

/**
 * The <code>TextEmbeddedWaveFile</code> class extends <code>WaveFile</code> by providing the ability to
 * embed additional text into the waveform data.
 * 
 * The text embedded in the waveform is used as a means of attaching the phrase associated 
 * with the waveform.
 * 
 * @see WaveFile
 */
public class TextEmbeddedWaveFile extends WaveFile {

	/**
	 * Chunk ID of the list sub-chunk under the WAVE RIFF chunk that holds the phrase text
	 * sub-chunk.
	 */
	private static final byte[] JALTATIA_DATA_CHUNK_ID = {65, 76, 83, 84}; // ASCII ALST
	/**
	 * Chunk ID of the sub-chunk, nested inside the list chunk, whose data is the phrase text.
	 */
	private static final byte[] JALTATIA_PHRASE_TEXT_CHUNK_ID = {65, 86, 80, 84}; // ASCII AVPT

	/**
	 * Constructs a new <code>TextEmbeddedWaveFile</code> instance that reads the specified file from disk.
	 * 
	 * @param waveFile The file to be read from the file system.
	 * @throws IOException If an I/O error occurs while reading the file.
	 * @throws IllegalArgumentException If the file does not contain valid wave data.
	 * @throws NullPointerException If <code>waveFile</code> is <code>null</code>.
	 */
	public TextEmbeddedWaveFile(File waveFile) throws IOException {
		super(waveFile);
	}
	
	/**
	 * Constructs a new <code>TextEmbeddedWaveFile</code> instance that reads the specified file from disk.
	 * 
	 * @param waveFile The file to be read from the file system.
	 * @throws IOException If an I/O error occurs while reading the file.
	 * @throws IllegalArgumentException If the file does not contain valid wave data.
	 * @throws NullPointerException If <code>waveFile</code> is <code>null</code>.
	 */
	public TextEmbeddedWaveFile(IFile waveFile) throws IOException {
		super(waveFile);
	}

	/**
	 * Constructs a new <code>TextEmbeddedWaveFile</code> instance that reads the specified file from disk.
	 * 
	 * @param waveFilePath The path to the file to be read from the file system.
	 * @throws IOException If an I/O error occurs while reading the file.
	 * @throws IllegalArgumentException If the file does not contain valid wave data.
	 * @throws NullPointerException If <code>waveFilePath</code> is <code>null</code>.
	 */
	public TextEmbeddedWaveFile(String waveFilePath) throws IOException {
		super(waveFilePath);
	}
	
	/**
	 * Writes text into the waveform's header.
	 * 
	 * @param chunkData The text to write into the waveform.
	 * @throws UnsupportedOperationException Always--NEED TO IMPLEMENT
	 */
	public void writeAudioText(String chunkData) {
		throw new UnsupportedOperationException("Need to implement this");
	}
	
	/**
	 * Reads the phrase text embedded in the waveform.
	 * 
	 * @return The text associated with the audio data or
	 *  	   <code>null</code> if no text was found.
	 */
	public String readAudioText() {
		// The text is nested two levels deep: the list chunk is a direct WAVE sub-chunk, and the
		// text chunk is inside it.
		RIFFChunk rc = super.getSubChunk(JALTATIA_DATA_CHUNK_ID);
		if (rc == null) {
			return null;
		}
		
		// Offset 0 here, unlike the WAVE chunk, because no type code is skipped before the first
		// nested sub-chunk.
		RIFFChunk[] cArray = rc.getSubChunks(0);
		if (cArray == null) {
			// A null result means the first nested size was zero or larger than the list data, so
			// it is treated as no text.
			return null;
		}
		for (int i=0; i < cArray.length; i++) {
			if (ByteOperations.equal(JALTATIA_PHRASE_TEXT_CHUNK_ID, cArray[i].getChunkId())) {
				// Decoded with the platform default charset, and only the first matching text
				// chunk is returned.
				return new String(cArray[i].getChunkData());
			}

		}
		
		return null;
	}
}
