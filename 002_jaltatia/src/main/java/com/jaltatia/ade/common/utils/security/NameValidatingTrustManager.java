/*
 * Delegates every trust decision to the wrapped manager and, only in the socket and engine forms
 * of the server check, adds a host-name check after the delegate has accepted the chain. The host
 * is the handshake session's peer host. It must match a DNS alternative name, where a leading *.
 * stands for one label, or equal an IP alternative name; the subject's CN is consulted only when
 * the certificate has no DNS names.
 */
package com.jaltatia.ade.common.utils.security;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * Wraps a trust manager. With the extended check on, the server's certificate
 * must also name the host that was connected to (subject alternative names, or
 * the common name when there are none).
 */
public class NameValidatingTrustManager extends X509ExtendedTrustManager {

	private X509ExtendedTrustManager tm;
	/**
	 * Fixed at construction; when false, this class does nothing beyond the wrapped manager.
	 */
	private boolean doExtendedCheck;

	public NameValidatingTrustManager(X509ExtendedTrustManager tm, boolean doExtendedCheck) {
		this.tm = tm;
		this.doExtendedCheck = doExtendedCheck;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		tm.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		tm.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return tm.getAcceptedIssuers();
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
		tm.checkClientTrusted(chain, authType, socket);
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
			throws CertificateException {
		tm.checkClientTrusted(chain, authType, engine);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
		tm.checkServerTrusted(chain, authType, socket);
		// Only an SSLSocket has a handshake session; chain[0] is the server's own certificate.
		if (doExtendedCheck && socket instanceof SSLSocket) {
			checkName(chain[0], ((SSLSocket) socket).getHandshakeSession());
		}
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
			throws CertificateException {
		tm.checkServerTrusted(chain, authType, engine);
		if (doExtendedCheck && engine != null) {
			checkName(chain[0], engine.getHandshakeSession());
		}
	}

	private void checkName(X509Certificate cert, SSLSession session) throws CertificateException {
		String host = session == null ? null : session.getPeerHost();
		// With the check on, a session without a peer host fails the handshake rather than passing
		// unchecked.
		if (host == null) {
			throw new CertificateException("No host name to check the server certificate against");
		}
		boolean hasDnsNames = false;
		Collection<List<?>> names = getAltNames(cert);
		if (names != null) {
			for (List<?> entry : names) {
				int type = ((Integer) entry.get(0)).intValue();
				String name = entry.get(1).toString();
				// Types 2 and 7 are the X.509 GeneralName tags for dNSName and iPAddress; an IP
				// entry must equal the host exactly, ignoring case.
				if (type == 2) {
					hasDnsNames = true;
					if (matches(host, name)) {
						return;
					}
				} else if (type == 7 && name.equalsIgnoreCase(host)) {
					return;
				}
			}
		}
		// The CN is used only when no DNS entry exists, even if IP entries were present.
		if (!hasDnsNames) {
			String dn = cert.getSubjectX500Principal().getName(X500Principal.RFC2253);
			// For example CN=a.example.com,O=x splits into CN=a.example.com and O=x, and the first
			// part yields a.example.com.
			for (String part : dn.split(",")) {
				if (part.startsWith("CN=") && matches(host, part.substring(3))) {
					return;
				}
			}
		}
		throw new CertificateException("Server certificate does not name host " + host);
	}

	private static Collection<List<?>> getAltNames(X509Certificate cert) throws CertificateException {
		try {
			return cert.getSubjectAlternativeNames();
		} catch (CertificateParsingException e) {
			// Wraps the parse error so that callers see the CertificateException their signatures
			// declare.
			throw new CertificateException(e);
		}
	}

	/**
	 * A name "*.example.com" matches one left-most label: "a.example.com", not "a.b.example.com".
	 */
	private static boolean matches(String host, String name) {
		if (name.startsWith("*.")) {
			int dot = host.indexOf('.');
			// For host a.example.com, dot is 1 and .example.com equals name.substring(1), so it
			// matches; a.b.example.com gives .b.example.com, which does not; dot > 0 rejects a
			// host that starts with a dot.
			return dot > 0 && host.substring(dot).equalsIgnoreCase(name.substring(1));
		}
		return host.equalsIgnoreCase(name);
	}
}
