/*
 * Wraps an SSLSocketFactory so every socket it creates, through any createSocket overload, passes
 * through enableTls. enableTls limits the enabled protocols to those of TLSv1.1, TLSv1.2 and
 * TLSv1.3 that the socket supports. Cipher suite queries go straight to the wrapped factory.
 * HttpClientHolder installs it on the shared client.
 */
package app.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * use tls to secure http
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Protocols that may be enabled; any a given socket does not support are skipped.
     */
    public static final String[] SUPPORTED_PROTOCOLS = {"TLSv1.1", "TLSv1.2", "TLSv1.3"};

    public final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }



    /**
     * enable tls
     *
     * @param socket tcp socket
     */
    public final Socket enableTls(Socket socket) {

        // Plain sockets from the wrapped factory are returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Example: a socket supporting TLSv1, TLSv1.1 and TLSv1.2 ends up with only TLSv1.1
            // and TLSv1.2 enabled.
            sslSocket.setEnabledProtocols(availableProtocols(sslSocket));
        }
        return socket;
    }

    private static String[] availableProtocols(SSLSocket socket) {
        List<String> supported = Arrays.asList(socket.getSupportedProtocols());
        List<String> protocols = new ArrayList<>();
        // The result follows the order of SUPPORTED_PROTOCOLS, not the socket's own list.
        for (String protocol : SUPPORTED_PROTOCOLS) {
            if (supported.contains(protocol)) {
                protocols.add(protocol);
            }
        }
        return protocols.toArray(new String[0]);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // OkHttp creates its TLS sockets through this overload, layering over the already
        // connected raw socket, so this is where the protocol limit takes effect for the client.
        Socket newSocket = delegate.createSocket(socket, host, port, autoClose);
        return enableTls(newSocket);
    }


    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

}
