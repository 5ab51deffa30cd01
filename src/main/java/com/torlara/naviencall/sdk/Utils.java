/*
 * Provides fixed SDK metadata and builds TLS settings for secured connections.
 * getSSLSocketFactoryWithCa turns an optional CA certificate and an optional PKCS12 client bundle
 * into an SSLContext. The platform's default trust manager, plus a trust manager holding only the
 * given CA when one is passed, are both handed to a single wrapping trust manager. The client
 * bundle, if any, feeds the key manager. The socket factory and the trust-manager array are
 * returned together, because clients such as OkHttp need both.
 */
package com.torlara.naviencall.sdk;

import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Utils {
    static public String getVersion() {
        return "0.1.15";
    }

    /**
     * The instant is fixed in epoch milliseconds, but Date.toString renders it in the device's
     * default time zone, so the text differs between devices.
     */
    static public String getBuildTime() {
        Date aDate = new Date(1755745891895L);
        return aDate.toString();
    }

    static public String getDefaultSignalServerUri() {
        return "https://signal-server.example:6503";
    }

    /**
     * Either argument may be null. With no CA, the wrapper gets a null private trust manager, and
     * with no client bundle, no client certificate is offered. Any of the caught checked
     * exceptions makes the method return null. Runtime exceptions, such as a failed cast, are not
     * caught and reach the caller.
     */
    static public Pair<SSLSocketFactory, TrustManager[]> getSSLSocketFactoryWithCa(byte[] clientCert, byte[] hubCaCert) {
        KeyManagerFactory keyManagerFactory = null;
        TrustManagerFactory trustManagerFactory = null;
        InputStream clisrvStream = null;
        InputStream trustStream = null;
        SSLSocketFactory sslSocketFactory = null;
        TrustManagerFactory pubTm = null;

        try {
            // Two separate factories are created: one stays bound to the platform trust store and
            // the other is loaded with the private CA, so each can be consulted on its own.
            pubTm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            TrustManager[] trustManagers = null;
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            if (hubCaCert != null) {
                Log.i(Utils.class.getSimpleName(), "Creating TMF that includes private CA for secured connection");
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                trustStream = new ByteArrayInputStream(hubCaCert);
                // CertificateFactory for X.509 accepts a single certificate in DER or base64 (PEM)
                // form from the byte stream.
                Certificate ca = cf.generateCertificate(trustStream);

                X509Certificate x509 = (X509Certificate) ca;
                System.out.println("ca=" + x509.getSubjectDN());

                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStoreCA = KeyStore.getInstance(keyStoreType);
                // A KeyStore must be loaded before entries can be set; loading with null creates
                // an empty in-memory store instead of reading one.
                keyStoreCA.load(null, null);
                // The CA is the store's only entry, so the resulting trust manager accepts only
                // chains that end at this CA.
                keyStoreCA.setCertificateEntry("ca", ca);

                trustManagerFactory.init(keyStoreCA);
            }

            // The cast selects the init(KeyStore) overload, and null there means the system
            // default trust store.
            pubTm.init((KeyStore) null);
            TrustManager[] publicTmList = pubTm.getTrustManagers();
            // Only the first manager is taken and cast, which assumes the factory returns an
            // X509TrustManager first.
            X509TrustManager x509PublicTm = (X509TrustManager) publicTmList[0];

            X509TrustManager x509PrivateTm = null;
            if (hubCaCert != null) {
                TrustManager[] privateTmList = trustManagerFactory.getTrustManagers();
                // Stays null when no CA was supplied; trustManagerFactory was never initialised in
                // that case and is not read.
                x509PrivateTm = (X509TrustManager) privateTmList[0];
            }

            trustManagers = new TrustManager[]{
                    new NavienCallTrustManager(
                            x509PublicTm,
                            x509PrivateTm
                    )
            };

            keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            if (clientCert != null) {
                Log.i(Utils.class.getSimpleName(), "Creating KMF that includes given client cert for secured connection");
                KeyStore keyStoreClient = KeyStore.getInstance("PKCS12");
                clisrvStream = new ByteArrayInputStream(clientCert);

                keyStoreClient.load(clisrvStream, "KEYSTORE_PASSWORD".toCharArray());
                // Passing null to init(null, null) yields key managers with no keys, so the TLS
                // handshake presents no client certificate.
                keyManagerFactory.init(keyStoreClient, null);

            } else {
                keyManagerFactory.init(null, null);
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");

            sslContext.init(
                    keyManagerFactory.getKeyManagers(),
                    trustManagers,
                    new SecureRandom()
            );

            sslSocketFactory = sslContext.getSocketFactory();

            // trustManagers is returned as well, because the same instance must be used when
            // configuring clients that ask for the trust manager separately.
            return new Pair<>(sslSocketFactory, trustManagers);

        } catch (CertificateException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException | UnrecoverableKeyException | IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (trustStream != null) {
                    trustStream.close();
                }

                if (clisrvStream != null) {
                    clisrvStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after one of the caught exceptions, once the finally block has closed the
        // streams.
        return null;
    }
}
