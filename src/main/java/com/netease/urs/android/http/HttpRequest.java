/*
 * Base for HTTP requests that turns a URL, headers and an optional body into a configured
 * HttpURLConnection. Subclasses supply the method through getMethod and can supply a body by
 * overriding getEntity. getHttpConnection opens the connection, applies HttpConfig through
 * applyHttpConfig, copies the message headers and stores the connection in a field that
 * printHeaders reads. flush writes the entity to an output stream the caller obtains. The nested
 * TLSSocketFactory wraps an SSLContext factory so that every SSL socket it creates allows only
 * TLSv1.1 and TLSv1.2.
 */
package com.netease.urs.android.http;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.netease.urs.android.http.message.AbstractHttpMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 统一的http请求体
 * 
 */
public abstract class HttpRequest extends AbstractHttpMessage implements
		HttpUrlRequest {
	/**
	 * Null after the no-arg constructor or setURL(null), and getHttpConnection rejects a null
	 * value.
	 */
	private URL url;

	private boolean printHeaders = true;
	/**
	 * Holds the last connection opened by getHttpConnection; printHeaders reads it, so it must be
	 * set first.
	 */
	private HttpURLConnection conn;

	public HttpRequest() {
	}

	public HttpRequest(URL url) {
		this.url = url;
	}

	/**
	 * Throws MalformedURLException for text that is not a URL, such as text without a scheme.
	 */
	public HttpRequest(String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	@Override
	public void abort() throws UnsupportedOperationException {

	}

	/**
	 * 添加一系列请求头
	 * 
	 * @param headers
	 */
	public void addHeaders(List<Header> headers) {
		// A null list is ignored.
		if (headers != null) {
			for (Header header : headers) {
				addHeader(header);
			}
		}
	}

	/**
	 * 设置Http配置信息
	 * 
	 * @param conn
	 * @param httpConfig
	 */
	protected void applyHttpConfig(HttpURLConnection conn, HttpConfig httpConfig) {
		if (null != httpConfig) {
			// Redirect handling is set on this connection only.
			conn.setInstanceFollowRedirects(httpConfig.isRedirect());
			conn.setConnectTimeout(httpConfig.getConnectTimeout());
			conn.setReadTimeout(httpConfig.getReadTimeout());
			conn.setUseCaches(httpConfig.isUseCache());
			// HTTPS 相关配置
			if (conn instanceof HttpsURLConnection) {
				HttpsURLConnection connection = (HttpsURLConnection) conn;
				// Without a verifier, the connection keeps the default host name check.
				if (httpConfig.getHostnameVerifier() != null) {
					connection.setHostnameVerifier(httpConfig
							.getHostnameVerifier());
				}
				if (null != httpConfig.getHttpsTrustManager()) {
					try {
						// A new TLS context is built on each call; null key managers and a null
						// random source make it use the provider defaults.
						SSLContext sslcontext = SSLContext.getInstance("TLS");
						sslcontext
								.init(null,
										new TrustManager[] { httpConfig
												.getHttpsTrustManager() }, null);
						connection.setSSLSocketFactory(sslcontext
								.getSocketFactory());
					} catch (NoSuchAlgorithmException e) {
						// Both kinds of SSL setup failure surface as HttpsCertificateException.
						throw new HttpsCertificateException(e);
					} catch (KeyManagementException e) {
						throw new HttpsCertificateException(e);
					}
				}
			}
			// When keep-alive is off, no Connection header is added and the connection's own
			// default applies.
			if (httpConfig.isKeepAlive()) {
				conn.addRequestProperty("Connection", "keep-alive");
			}
		}
	}

	/**
	 * 刷新请求体
	 * 
	 * @param os
	 * @throws IOException
	 */
	public void flush(final OutputStream os) throws IOException {
		// Writes nothing when getEntity returns null, which the base implementation always does,
		// so a subclass must override getEntity to send a body.
		if (getEntity() != null) {
			getEntity().writeTo(os);
		}
	}

	public HttpEntity getEntity() {
		return null;
	}

	/**
	 * 获取请求的类型
	 * 
	 * @return
	 */
	public abstract HttpMethod getMethod();

	@Override
	public HttpURLConnection getHttpConnection(final HttpConfig httpConfig)
			throws IOException {
		if (this.url == null) {
			throw new URLInvalidException("url is empty");
		}
		HttpConfig config = httpConfig;
		// A null config falls back to a fresh HttpConfig with its defaults: 3000 ms connect, 5000
		// ms read, redirects and keep-alive on, and no logging.
		if (config == null) {
			config = new HttpConfig();
		}
		String urlScheme = null;
		try {
			// toURI fails on URLs holding characters a URI forbids, such as an unencoded space,
			// and that failure becomes URLInvalidException.
			urlScheme = url.toURI().getScheme();
		} catch (URISyntaxException e) {
			throw new URLInvalidException("url is invalid:" + url, e);
		}
		// The scheme check ignores case, so "HTTPS" is accepted too, while any other scheme such
		// as ftp is rejected.
		if ("https".equalsIgnoreCase(urlScheme)) {
			conn = (HttpsURLConnection) HttpInstrumentation.openConnection(this.url);
		} else if ("http".equalsIgnoreCase(urlScheme)) {
			conn = (HttpURLConnection) HttpInstrumentation.openConnection(this.url);
		} else {
			throw new UnsupportedOperationException(
					"Unsupported http scheme:" + url);
		}
		// setRequestMethod throws ProtocolException for a method name that HttpURLConnection does
		// not support.
		conn.setRequestMethod(getMethod().name);
		applyHttpConfig(conn, config);
		List<Header> headerList = getAllHeaders();
		if (headerList != null) {
			for (Header header : headerList) {
				// setRequestProperty replaces an earlier value of the same name, so for a repeated
				// header name only the last value is sent, and a message header named Connection
				// overrides the keep-alive value set above.
				conn.setRequestProperty(header.getName(), header.getValue());
			}
		}
		// Header logging needs both MASK_HEAD_LOG and MASK_GLOBAL_LOG set in the config.
		if (config.isLogEnabled(HttpConfig.MASK_HEAD_LOG)) {
			printHeaders();
		}
		return conn;
	}

	@Override
	public URL getURL() {
		return url;
	}

	@Override
	public boolean isAborted() {
		return false;
	}

	// 输出请求头
	void printHeaders() {
		// This runs before the connection is connected; getRequestProperties throws
		// IllegalStateException once it is.
		Map<String, List<String>> headers = conn.getRequestProperties();
		Set<Map.Entry<String, List<String>>> entryList = headers.entrySet();
		StringBuilder buffer = new StringBuilder("[请求头]:[\n");
		if (headers == null) {
			buffer.append("###EMPTY###\n");
		} else {
			for (Map.Entry<String, List<String>> entry : entryList) {
				buffer.append(entry.getKey()).append("=");
				buffer.append(entry.getValue() == null ? "" : entry.getValue())
						.append("\n");
			}
		}
		buffer.append("]\n");
		System.out.println(buffer.toString());
	}

	/**
	 * 设置URL
	 * 
	 * @param url
	 *            the url to set
	 */
	public void setURL(URL url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// Renders as [method]url, using HttpMethod's toString for the method part.
		return "[" + getMethod() + "]" + url;
	}

	class TLSSocketFactory extends SSLSocketFactory {
		private SSLSocketFactory internalSSLSocketFactory;

		public TLSSocketFactory(KeyManager[] keyManagers,
				TrustManager[] trustManagers, SecureRandom secureRandom)
				throws KeyManagementException, NoSuchAlgorithmException {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers, trustManagers, secureRandom);
			internalSSLSocketFactory = context.getSocketFactory();
		}

		/**
		 * Limits each SSL socket to TLSv1.1 and TLSv1.2, replacing whatever protocols the inner
		 * factory enabled, and passes any other socket through unchanged.
		 */
		private Socket enableTLSOnSocket(Socket socket) {
			if (socket != null && (socket instanceof SSLSocket)) {
				((SSLSocket) socket).setEnabledProtocols(new String[] {
						"TLSv1.1", "TLSv1.2" });
			}
			return socket;
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException {
			// Each createSocket overload delegates to the inner factory and then filters the
			// result through enableTLSOnSocket.
			return enableTLSOnSocket(internalSSLSocketFactory.createSocket(
					socket, host, port, autoClose));
		}

		@Override
		public String[] getDefaultCipherSuites() {
			// The cipher suite lists come unchanged from the inner factory.
			return internalSSLSocketFactory.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return internalSSLSocketFactory.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException,
				UnknownHostException {
			return enableTLSOnSocket(internalSSLSocketFactory.createSocket(
					host, port));
		}

		@Override
		public Socket createSocket(String host, int port,
				InetAddress localHost, int localPort) throws IOException,
				UnknownHostException {
			return enableTLSOnSocket(internalSSLSocketFactory.createSocket(
					host, port, localHost, localPort));
		}

		@Override
		public Socket createSocket(InetAddress host, int port)
				throws IOException {
			return enableTLSOnSocket(internalSSLSocketFactory.createSocket(
					host, port));
		}

		@Override
		public Socket createSocket(InetAddress address, int port,
				InetAddress localAddress, int localPort) throws IOException {
			return enableTLSOnSocket(internalSSLSocketFactory.createSocket(
					address, port, localAddress, localPort));
		}
	}
}
