/*
 * Base for reply bodies. getReplyLength should equal the number of bytes writeToStream emits,
 * because HttpReply.setContentLen copies it into Content-Length.
 */
package com.jaltatia.ade.common.core.webserverlite;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HttpReplyBody {

	String contentType = "text/plain";

	public abstract long getReplyLength();

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public abstract void writeToStream(OutputStream out) throws IOException;
}
