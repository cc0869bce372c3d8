/*
 * Reply body holding one fixed string.
 */
package com.jaltatia.ade.common.core.webserverlite;

import java.io.IOException;
import java.io.OutputStream;

public class StringBody extends HttpReplyBody {

	private String value;

	public StringBody(String value) {
		this.value = value;
	}

	@Override
	public long getReplyLength() {
		// length in bytes, as written by writeToStream
		return value.getBytes().length;
	}

	@Override
	public void writeToStream(OutputStream outputStream) throws IOException {
		// Uses the same default-charset encoding as getReplyLength, so the two agree; "é" counts
		// as 2 bytes under UTF-8.
		byte[] data = value.getBytes();
		outputStream.write(data);
	}
	
	public String toString() {
		return value;
	}

}
