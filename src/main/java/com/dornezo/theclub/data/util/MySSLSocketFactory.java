package com.dornezo.theclub.data.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An HttpClient socket factory whose sockets come from the given SSL context, so the client uses
 * that context's trust and key managers.
 */
public class MySSLSocketFactory extends SSLSocketFactory {
	private final SSLContext mContext;

	public MySSLSocketFactory(SSLContext context) throws Exception {
		// The superclass needs a key store argument. The two socket methods below take their
		// sockets from mContext, not from what the superclass builds.
		super((KeyStore) null);
		mContext = context;
	}

	@Override
	public Socket createSocket() throws IOException {
		return mContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// The layered form puts SSL over a socket that is already connected, as when going through
		// a proxy.
		return mContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
