/*
 * Apache SSLSocketFactory subclass whose layered createSocket replaces the given plain socket with
 * a new TLS socket from Android's SSLCertificateSocketFactory, connected straight to the host and
 * port. It enables every protocol the socket supports and tries to set the SNI host name through
 * reflection. It then forces the handshake by reading the session and checks the peer's
 * certificate against the host with a StrictHostnameVerifier. AbstractConnectionClient registers
 * it as the https scheme factory when TLS mode is on.
 */
package com.minonia.android.transport.http;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

public class AbstractConnectionClient$TlsSniSocketFactory extends SSLSocketFactory {
    final AbstractConnectionClient client;
    HostnameVerifier hostnameVerifier;

    public AbstractConnectionClient$TlsSniSocketFactory(AbstractConnectionClient abstractConnectionClient,
            KeyStore keystore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        super(keystore);
        this.hostnameVerifier = new StrictHostnameVerifier();
        this.client = abstractConnectionClient;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) {
        return null;
    }

    @Override
    public Socket createSocket() {
        return null;
    }

    @Override
    public boolean isSecure(Socket socket) {
        // True only for an SSLSocket that is connected; any other socket counts as not secure.
        boolean bool = false;
        if (socket instanceof SSLSocket) {
            bool = ((SSLSocket)socket).isConnected();
        }
        return bool;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // With autoClose, the incoming plain socket is closed, since the TLS socket below opens
        // its own connection.
        if (autoClose) {
            // we don't need the plainSocket
            socket.close();
        }
        SSLCertificateSocketFactory sslCertificateSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
        SSLSocket sslSocket = (SSLSocket)sslCertificateSocketFactory.createSocket(InetAddress.getByName(host), port);
        // Enables all supported protocols, not just the default set, so versions that are off by
        // default can still be negotiated.
        sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());

        // Set the SNI host name where the socket implementation supports it
        try {
            // setHostname is looked up at run time; if it is absent or the call fails, the
            // connection goes on without SNI.
            sslSocket.getClass().getMethod("setHostname", String.class).invoke(sslSocket, host);
        } catch (InvocationTargetException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invocation Exception TLS 1.2 Protocol ").append(ex);
        } catch (NoSuchMethodException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append("No Such Method Exception TLS 1.2 Protocol ").append(ex);
        } catch (IllegalAccessException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append("Illegal Access Exception TLS 1.2 Protocol ").append(ex);
        }
        // getSession runs the handshake if it has not happened yet, so the verifier sees the
        // server's certificate.
        SSLSession session = sslSocket.getSession();
        if (!this.hostnameVerifier.verify(host, session)) {
            // Closed before throwing, so a failed check hands no open socket to the caller.
            sslSocket.close();
            throw new SSLPeerUnverifiedException(new StringBuilder().append("Cannot verify hostname: ").append(host).toString());
        }
        return sslSocket;
    }
}
