// Stand-in for com.welmerex.tools.FileInfo (outside multipart-parser library, not served by any
// registry): one uploaded file of a multipart/form-data post, saved in a local file.
package com.welmerex.tools;

import java.io.File;

public class FileInfo
{
	private String name;
	private String clientFileName;
	private String contentType;
	private String transferEncoding;
	private File localFile;

	public FileInfo(String name, String clientFileName, String contentType, String transferEncoding, File localFile)
	{
		this.name = name;
		this.clientFileName = clientFileName;
		this.contentType = contentType;
		this.transferEncoding = transferEncoding;
		this.localFile = localFile;
	}

	/** @return the form field name of the part */
	public String getName()
	{
		return name;
	}

	/** @return the file name the client gave */
	public String getClientFileName()
	{
		return clientFileName;
	}

	public String getContentType()
	{
		return contentType;
	}

	/** @return the part's Content-Transfer-Encoding, "binary" when it has none */
	public String getTransferEncoding()
	{
		return transferEncoding;
	}

	/** @return the file holding the part's data as received (not decoded) */
	public File getLocalFile()
	{
		return localFile;
	}
}
