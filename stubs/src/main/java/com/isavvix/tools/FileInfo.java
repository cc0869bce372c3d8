/*
 * Stand-in for com.isavvix.tools.FileInfo (outside multipart-parser library, not served by any
 * registry): one uploaded file of a multipart/form-data post, saved in a local file.
 */
package com.isavvix.tools;

import java.io.File;

public class FileInfo {

	private final String transferEncoding;
	private final File localFile;

	FileInfo(String transferEncoding, File localFile) {
		this.transferEncoding = transferEncoding;
		this.localFile = localFile;
	}

	/** @return the part's Content-Transfer-Encoding, "binary" when it has none */
	public String getTransferEncoding() {
		return transferEncoding;
	}

	/** @return the file holding the part's data as received (not decoded) */
	public File getLocalFile() {
		return localFile;
	}
}
