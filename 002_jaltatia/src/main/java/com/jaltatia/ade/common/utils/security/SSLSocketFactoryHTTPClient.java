/*
 * Adapts SSLSocketFactoryJava to commons-httpclient's SecureProtocolSocketFactory. Each
 * constructor passes its arguments to the matching SSLSocketFactoryJava constructor, and each
 * createSocket asks that factory's getFactory() for the socket. Only the form that takes
 * HttpConnectionParams adds a connect timeout.
 */
package com.jaltatia.ade.common.utils.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * The https socket factory for commons-httpclient, built on
 * {@link SSLSocketFactoryJava} with the same keystore, protocol and checks.
 */
public class SSLSocketFactoryHTTPClient implements SecureProtocolSocketFactory {

	private SSLSocketFactoryJava factory;

	public SSLSocketFactoryHTTPClient() {
		factory = new SSLSocketFactoryJava();
	}

	public SSLSocketFactoryHTTPClient(String protocol) {
		factory = new SSLSocketFactoryJava(protocol);
	}

	public SSLSocketFactoryHTTPClient(URL keystore, String keystorePassword) {
		factory = new SSLSocketFactoryJava(keystore, keystorePassword);
	}

	public SSLSocketFactoryHTTPClient(URL keystore, String keystorePassword, boolean doExtendedCheck) {
		factory = new SSLSocketFactoryJava(keystore, keystorePassword, doExtendedCheck);
	}

	public SSLSocketFactoryHTTPClient(URL keystore, String keystorePassword, String protocol, boolean doExtendedCheck) {
		factory = new SSLSocketFactoryJava(keystore, keystorePassword, protocol, doExtendedCheck);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException,
			UnknownHostException {
		return factory.getFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		// A null params or a timeout of 0 falls back to the four-argument form.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		// Created unconnected so that it can be bound to the local address first and then
		// connected with the timeout in milliseconds.
		Socket socket = factory.getFactory().createSocket();
		SocketAddress local = new InetSocketAddress(localAddress, localPort);
		socket.bind(local);
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return factory.getFactory().createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		// Layers TLS for host and port over a socket that is already connected; autoClose decides
		// whether closing the new socket also closes the one beneath.
		return factory.getFactory().createSocket(socket, host, port, autoClose);
	}

	public boolean equals(Object obj) {
		// Equality is by class alone, so any two instances are equal whatever keystore or protocol
		// they were built with; hashCode is kept consistent with this.
		return obj != null && obj.getClass() == getClass();
	}

	public int hashCode() {
		return getClass().hashCode();
	}
}
