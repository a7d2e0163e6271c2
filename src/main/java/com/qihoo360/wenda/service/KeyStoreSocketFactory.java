/*
 * Gives Apache HttpClient TLS sockets built from this class's own SSLContext rather than the
 * superclass's. The context uses no client keys and the platform's default trust managers. The key
 * store goes only to the superclass constructor; the superclass then contributes just its hostname
 * verifier, which the layered createSocket applies to each new socket.
 */
package com.qihoo360.wenda.service;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory over the given (empty) key store that checks the server's certificate chain
 * against the platform's default trusted certificates.
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {
    private static TrustManager[] platformTrust;

    /**
     * Made per instance; getInstance can throw NoSuchAlgorithmException, so the constructor must
     * declare it.
     */
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public KeyStoreSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        // Null key managers mean no client certificate is offered; a null SecureRandom selects the
        // default source.
        sslContext.init(null, platformTrustManagers(), null);
    }

    /** Loaded once, as loading reads every trusted certificate and a client is made per request. */
    private static synchronized TrustManager[] platformTrustManagers() throws NoSuchAlgorithmException,
            KeyStoreException {
        if (platformTrust == null) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            platformTrust = tmf.getTrustManagers();
        }
        return platformTrust;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        try {
            // On a host mismatch the socket is closed before the exception is rethrown, so the
            // wrapped connection is not left open.
            getHostnameVerifier().verify(host, sslSocket);
        } catch (IOException e) {
            sslSocket.close();
            throw e;
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from the same context, not from the superclass.
        return sslContext.getSocketFactory().createSocket();
    }
}
