/*
 * Collects text printed through getStream in memory and sends it as the reply body.
 */
package com.jaltatia.ade.common.core.webserverlite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class PrintStreamBody extends HttpReplyBody {
	
	ByteArrayOutputStream output;
	PrintStream ps;
	
	public PrintStreamBody() {
		output = new ByteArrayOutputStream();
		ps = new PrintStream(output);
	}
	
	@Override
	public long getReplyLength() {
		// Counts only the bytes printed so far, so finish printing before setContentLen.
		return output.size();
	}

	@Override
	public void writeToStream(OutputStream outputStream) throws IOException {
		outputStream.write(output.toByteArray());
		// The streams are closed after the copy. The byte array stream keeps its bytes, so
		// toString still works afterwards.
		ps.close();
		output.close();
	}

	public PrintStream getStream() {
		return ps;
	}
	
	public String toString() {
		return new String(output.toByteArray());
	}
}
