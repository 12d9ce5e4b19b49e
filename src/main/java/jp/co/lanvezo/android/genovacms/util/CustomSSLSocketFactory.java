/*
 * Supplies TLS sockets to the Apache HTTP client. connectSocket opens and binds a plain TCP socket
 * with the client's timeouts. createSocket then layers TLS over it, completes the handshake and
 * checks the host name with the platform default verifier before returning. The SSLContext is
 * built once per factory, and its socket factory is reused for every connection.
 */
package jp.co.lanvezo.android.genovacms.util;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS 接続用のソケットファクトリー（端末の SSLContext、証明書とホスト名を検証します）
 */
public class CustomSSLSocketFactory implements LayeredSocketFactory {

	private final SSLSocketFactory sslFactory;

	public CustomSSLSocketFactory() throws Exception {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null managers and random make JSSE use the platform default key managers, trust store
		// and SecureRandom.
		context.init(null, null, null);
		sslFactory = context.getSocketFactory();
	}

	@Override
	public Socket createSocket() throws IOException {
		return new Socket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		Socket plain = sock != null ? sock : createSocket();
		if (localAddress != null || localPort > 0) {
			// Binds only when a local address or port is requested. A negative port is clamped to
			// 0, which means any free port.
			plain.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		// autoClose is true, so closing the TLS socket also closes the plain socket beneath it.
		return createSocket(plain, host, port, true);
	}

	@Override
	public boolean isSecure(Socket sock) {
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket ssl = (SSLSocket) sslFactory.createSocket(socket, host, port, autoClose);
		// The handshake runs first so the session holds the peer certificate for the host name
		// check. On a mismatch the socket is closed before throwing so it is not left open.
		ssl.startHandshake();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.getSession())) {
			ssl.close();
			throw new SSLPeerUnverifiedException("host name does not match: " + host);
		}
		return ssl;
	}
}
