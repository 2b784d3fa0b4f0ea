/*
 * Builds one lazily created HTTP client that is shared by all callers. It pools connections, caps
 * each route at 8, and applies a 15-second connect and read timeout. https goes through a custom
 * factory that connects a plain socket, then wraps it in the platform's default TLS with host name
 * checking.
 */
package com.zz.sdk2.util;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

public class HttpUtil {
	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 15000;
	private static HttpClient sClient;

	/**
	 * The one client that every request of the SDK and the game goes through; its connections are
	 * pooled, so callers close the content they read.
	 */
	public static synchronized HttpClient getHttpClient(Context context) {
		// Created on first use under the class lock, so concurrent first calls still share one
		// client; the context is not used.
		if (sClient == null) {
			PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", new TlsSocketFactory()).build());
			// At most 8 pooled connections to one host at a time; further requests wait for a
			// connection to be released.
			connections.setDefaultMaxPerRoute(8);
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).build();
			sClient = HttpClients.custom().setConnectionManager(connections)
					.setDefaultRequestConfig(config).build();
		}
		return sClient;
	}

	/**
	 * TLS over the platform's socket factory, which checks the host name. The client's own TLS
	 * factory can't be used: the platform's older org.apache.http.conn.ssl classes shadow those it
	 * needs.
	 */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			// A socket handed in by the pool is reused; otherwise a new unconnected one is made.
			Socket plain = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				plain.bind(localAddress);
			}
			plain.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, is passed on so the certificate can be
			// matched against it.
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// The true argument means closing the TLS socket also closes the plain socket beneath
			// it.
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			SSLParameters parameters = tls.getSSLParameters();
			// Makes the handshake check the certificate against the host name given to
			// createSocket.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
			// The handshake runs here, so a certificate or host name mismatch surfaces as an
			// IOException while connecting.
			tls.startHandshake();
			return tls;
		}
	}
}
