/*
 * Opens a TLS client socket to the replication server. It presents the client key from a BKS
 * keystore bundled as a raw resource, and accepts the server only if each certificate it sends
 * verifies against the public key stored under the alias server_pub in that keystore. getSocket
 * loads the keystore, which also fills _cert, then builds key and trust managers, an SSLContext
 * and the socket, and finishes the handshake before returning. The trust manager reads _cert, so
 * the keystore must be loaded before any handshake runs.
 */
package ZallaTia.Replication;

import ZallaTia.Controls.R;

import android.content.Context;

import java.io.InputStream;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SocketProvider {
    /**
     * Server certificate taken from the keystore. It is null until loadKeyStore runs, or if the
     * alias is absent, and it is replaced on every getSocket call.
     */
    private X509Certificate _cert;

    public Socket getSocket(String host, int port, Context context) throws Exception {
        KeyStore keyStore = loadKeyStore(context);
        KeyManager[] keyManagers = getKeyManagers(keyStore);
        TrustManager[] trustManagers = getTrustManagers();

        SSLSocketFactory factory = getSocketFactory(keyManagers, trustManagers);
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(host, port);
        // Running the handshake here, rather than on first read or write, makes trust failures
        // come out of getSocket itself.
        sslSocket.startHandshake();
        return sslSocket;
    }

    private KeyManager[] getKeyManagers(KeyStore keyStore) throws Exception {
        // The private key password is fetched separately from the store password used in
        // loadKeyStore.
        char[] keyPassword = NativeReplication.getAliasKey();
        KeyManagerFactory factory = KeyManagerFactory.getInstance("X509");
        factory.init(keyStore, keyPassword);
        return factory.getKeyManagers();
    }

    private SSLSocketFactory getSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers) throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null random source lets the platform use its default SecureRandom.
        sslContext.init(keyManagers, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    private TrustManager[] getTrustManagers() {
        return new TrustManager[]{_trustManager};
    }

    private KeyStore loadKeyStore(Context context) throws Exception {
        char[] password = NativeReplication.getStoreKey();
        InputStream inputStream = context.getResources().openRawResource(R.raw.client);
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(inputStream, password);
        inputStream.close();
        // This fills the field that the trust manager checks against, so it must happen before the
        // handshake.
        _cert = (X509Certificate) keyStore.getCertificate("server_pub");
        return keyStore;
    }

    private final X509TrustManager _trustManager = new X509TrustManager() {
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain == null || chain.length <= 0) {
                // An empty or null chain fails with IllegalArgumentException rather than
                // CertificateException.
                throw new IllegalArgumentException("Brak certyfikatu wymaganego do połączenia");
            }

            PublicKey pubKey = _cert.getPublicKey();
            // Every certificate in the chain, not only the leaf, must be signed by the pinned key.
            // The first failure is rethrown as a CertificateException, which ends the loop.
            for (X509Certificate x509Certificate : chain) {
                try {
                    x509Certificate.verify(pubKey);
                } catch (SignatureException e) {
                    throwException(e);
                } catch (NoSuchProviderException e) {
                    throwException(e);
                } catch (InvalidKeyException e) {
                    throwException(e);
                } catch (NoSuchAlgorithmException e) {
                    throwException(e);
                } catch (CertificateException e) {
                    throwException(e);
                }
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Advertises only the pinned server certificate as an accepted issuer.
            return new X509Certificate[]{_cert};
        }

        // Builds the message from a fixed prefix plus the cause's localized message, or its class
        // name when that is null. The original exception is not attached as the cause.
        private void throwException(Exception ex) throws CertificateException {
            String message = ex.getLocalizedMessage();

            if (message == null) {
                message = ex.getClass().getName();
            }

            message = "Błąd podczas weryfikacji certyfikatu dla połączenia\n" + message;
            throw new CertificateException(message);
        }
    };
}
