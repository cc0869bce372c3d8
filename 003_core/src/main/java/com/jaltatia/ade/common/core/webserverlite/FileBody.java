/*
 * Sends a file's bytes as an HTTP reply body and reports the file's current size as its length.
 */
package com.jaltatia.ade.common.core.webserverlite;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileBody extends HttpReplyBody {

	private File file;

	public FileBody(File file) {
		this.file = file;
	}

	@Override
	public long getReplyLength() {
		return file.length();
	}

	@Override
	public void writeToStream(OutputStream outputStream) throws IOException {
		FileInputStream input = null;

		try {
			input = new FileInputStream(file);
			// Copies in 10240-byte chunks until read returns -1; a missing file fails when the
			// stream is opened, read errors are rethrown, and close errors are ignored.
			byte[] buffer = new byte[10240];
			int read;
			do {
				read = input.read(buffer);
				if (read != -1) {
					outputStream.write(buffer, 0, read);
				}
			} while (read != -1);
		} catch (IOException e) {
			throw e;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
