package com.jaltatia.ade.common.core.utils.riff;

import com.jaltatia.ade.common.core.utils.ByteOperations;

/**
 * An extension of <code>RIFFChunk</code> that specializes in how to handle the WAVE <code>fmt</code> sub-Chunk 
 * within a WAVE RIFF chunk.
 */
public class FmtRIFFChunk extends RIFFChunk {
	
	/**
	 * Constructs a new <code>fmt</code> chunk based on the specified compression code, the number of channels,
	 * the sample rate and the size (number of bits) of each sample.
	 * 
	 * @param compressionCode The compression format used for the audio samples.  See the Wave spec for documented
	 * 						  values.
	 * @param numChannels The number of digital audio channels in the stream, e.g. 1 for mono, 2 for stereo.
	 * @param sampleRate The audio sample rate.
	 * @param sigBitsPerSample The number of bits in each audio sample.
	 * @return A byte array containing data appropriate for the <code>fmt</code> chunk in a WAVE file.
	 */
	public static byte[] getFormatChunkData(int compressionCode, int numChannels, int sampleRate, int sigBitsPerSample) {
		// Integer division: a 12-bit stereo sample gives 12/8=1, times 2 channels = 2 bytes, so
		// sub-byte bits are dropped.
		int blockAlign = (sigBitsPerSample / 8) * numChannels; // Block align = bytes per sample * num channels
		// Example: 8000 Hz times block align 1 gives 8000 bytes per second.
		int avgBytesSec = sampleRate * blockAlign;
		
		// These offsets follow the layout of the WAVE fmt chunk, which the getters below read
		// back.
		byte[] data = new byte[16]; // Four two-byte values (compression code, num channels, sig bits/sample, and block align) and 
									// two four-byte values (sample rate and avg bytes per sec).
		
		ByteOperations.addShortBytes(data, 0, (short)compressionCode, true); // All Wave file data is least significant byte first.
		// Values are truncated to 16 bits by the short casts.
		ByteOperations.addShortBytes(data, 2, (short)numChannels, true);
		ByteOperations.addIntegerBytes(data, 4, sampleRate, true);
		ByteOperations.addIntegerBytes(data, 8, avgBytesSec, true);
		ByteOperations.addShortBytes(data, 12, (short)blockAlign, true);
		ByteOperations.addShortBytes(data, 14, (short)sigBitsPerSample, true);
		
		return data;
	}
	
	/** Pre-configured chunk data for 8KHz 8 bit mono recording, using the ULaw codec. */
	public static final byte[] FMT_8BIT_MONO_8KHZ_ULAW =
		getFormatChunkData(7, 1, 8000, 8);
	
	/** Pre-configured chunk data for 8KHz 8 bit mono recording, uncompressed. */
	public static final byte[] FMT_8BIT_MONO_8KHZ_PCM =
		getFormatChunkData(1, 1, 8000, 8);
	
	/**
	 * Creates a new <code>fmt</code> chunk from chunk data from a <code>RIFFChunk</code> from a <bold>WAVE</bold> file.
	 * 
	 * @param chunk The generic RIFF chunk to use as the basis for this <code>fmt</code> chunk.
	 * @throws IllegalArgumentException If the specified <code>chunk</code> is not a <code>fmt</code> chunk.
	 */
	public FmtRIFFChunk(RIFFChunk chunk) {
		// The bytes are passed on first and the ID is checked afterwards, so a non-fmt chunk fails
		// only after the superclass parse.
		super(chunk.getBytes());
		if (!ByteOperations.equal(CHUNK_ID_FMT, chunk.getChunkId())) {
			throw new IllegalArgumentException("RIFF chunk is not a 'fmt ' chunk.");
		}
	}
	
	/**
	 * Constructs a new <code>fmt</code> chunk based on a pre-built <code>fmt</code> chunk description.
	 * 
	 * @param data A data array containing the data for the <code>fmt</code> chunk.  The byte array should contain
	 * 			   a preconstructed <code>fmt</code> chunk descriptor. 
	 */
	public FmtRIFFChunk(byte[] data) {
		// Data must be at least 16 bytes for the getters below, which read up to offset 14.
		super(CHUNK_ID_FMT, data);
	}
	
	/**
	 * INTERNAL IMPLEMENTATION - still needs to be completed.
	 * 
	 * Constructs a new <code>fmt</code> chunk based on a pre-built <code>fmt</code> chunk description.
	 * 
	 * @param data A data array containing the data for the <code>fmt</code> chunk.  The byte array should contain
	 * 			   a preconstructed <code>fmt</code> chunk descriptor. 
	 * @param extraData Any extra data required for the format of the sub-chunk data.
	 * @throws UnsupportedOperationException Always.
	 */
	public FmtRIFFChunk(byte[] data, byte[] extraData) {
		throw new UnsupportedOperationException("Extra format data is currently not supported");
	}
		
	/**
	 * Returns the compression code specified for this format chunk.
	 * 
	 * @return The compression code specified for this format chunk.
	 * @see #getFrameRate()
	 * @see #getFrameSize()
	 * @see #getSignificantBitsPerSample()
	 * @see #getSampleRate()
	 */
	public int getCompressionCode() {
		return ByteOperations.readShortBytes(getChunkData(), 0, true);
	}
	
	/**
	 * Returns the number of audio channels specified in this format chunk.
	 * 
	 * @return The number of audio channels specified in this format chunk.
	 * @see #getFrameRate()
	 * @see #getFrameSize()
	 * @see #getSignificantBitsPerSample()
	 * @see #getAvgBytesPerSecond()
	 */
	public int getNumChannels() {
		return ByteOperations.readShortBytes(getChunkData(), 2, true);
	}
	
	/**
	 * Returns the sample rate specified in this format chunk.
	 * 
	 * @return The sample rate specified in this format chunk.
	 * @see #getFrameRate()
	 * @see #getAvgBytesPerSecond()
	 */
	public int getSampleRate() {
		return ByteOperations.readIntegerBytes(getChunkData(), 4, true);
	}
	
	/** 
	 * Returns the average number of bytes per second in a digital audio stream.
	 * 
	 * @return The average number of bytes per second in a digital audio stream.
	 * @see #getSampleRate()
	 * @see #getFrameRate()
	 */
	public int getAvgBytesPerSecond() {
		return ByteOperations.readIntegerBytes(getChunkData(), 8, true);
	}
	
	/**
	 * Returns the block alignment specified in this format chunk.
	 * 
	 * @return The block alignment specified in this format chunk.
	 * @see #getFrameSize()
	 */
	public int getBlockAlign() {
		return ByteOperations.readShortBytes(getChunkData(), 12, true);
	}
	
	/**
	 * Returns the number of significant bits per sample value in the digital audio stream.
	 * 
	 * @return The number of significant bits per sample value in the digital audio stream.
	 * @see #getFrameSize()
	 * @see #getAvgBytesPerSecond()
	 */
	public int getSignificantBitsPerSample() {
		return ByteOperations.readShortBytes(getChunkData(), 14, true);
	}
	
	/**
	 * Returns the computed frame size for a stream defined by this format sub-chunk.
	 * 
	 * @return The computed frame size for a stream defined by this format sub-chunk.
	 * @see #getFrameRate()
	 * @see #getNumChannels()
	 * @see #getSignificantBitsPerSample()
	 */
	public int getFrameSize() {
		// Same integer-division rule as blockAlign: 8 bits times 1 channel gives a frame size of
		// 1.
		return getSignificantBitsPerSample() / 8 * getNumChannels();
	}
	
	/** 
	 * Returns the computed frame rate for a stream defined by this format sub-chunk.
	 * 
	 * @return The computed frame rate for a stream defined by this format sub-chunk.
	 * @see #getFrameSize()
	 * @see #getNumChannels()
	 * @see #getAvgBytesPerSecond()
	 */
	public int getFrameRate() {
		// Throws ArithmeticException when bits per sample is below 8 or channels is 0, because the
		// frame size is then 0.
		return getAvgBytesPerSecond() / getFrameSize();
	}
}
