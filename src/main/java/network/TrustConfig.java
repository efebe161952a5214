/*
 * Prepares the three TLS parts that ApiClient2 reads to configure its HTTPS client. These are the
 * first X509TrustManager from the default trust manager factory, a socket factory from a TLS
 * context built on that manager, and the default HttpsURLConnection hostname verifier. The
 * constructor either fills all three fields or throws.
 */
package network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustConfig {

    public SSLSocketFactory socketFactory;
    public X509TrustManager trustManager;
    public HostnameVerifier hostnameVerifier;

    public TrustConfig() {
        final SSLContext sslContext;
        try {
            // Use the platform's default trust store to validate certificate chains
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (trustManager == null) {
                throw new GeneralSecurityException("No X509TrustManager available");
            }
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // makes the context use its default source.
            sslContext.init(null, new TrustManager[] {trustManager}, null);
            this.socketFactory = sslContext.getSocketFactory();
            // Check host names against the server certificate
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        } catch (GeneralSecurityException e) {
            // Any GeneralSecurityException, including the missing-manager case above, surfaces as
            // an unchecked RuntimeException, so callers get no checked exception to handle.
            throw new RuntimeException(e);
        }
    }
}
