/*
 * Wraps two X509TrustManager instances. Every check goes to the public one first, and only a
 * CertificateException from it sends the same chain to the private one. A null private manager
 * makes the class a plain pass-through to the public one. getAcceptedIssuers returns the issuers
 * of both managers, public first.
 */
package com.torlara.naviencall.sdk;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a chain that either the platform trust manager or the private CA trust manager accepts.
 */
class NavienCallTrustManager implements X509TrustManager {
    private final X509TrustManager publicTrustManager;
    private final X509TrustManager privateTrustManager;

    /**
     * The public manager must not be null because every method calls it unconditionally; the
     * private one may be null.
     */
    NavienCallTrustManager(X509TrustManager publicTrustManager, X509TrustManager privateTrustManager) {
        this.publicTrustManager = publicTrustManager;
        this.privateTrustManager = privateTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            publicTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            // Without a private manager, the public rejection is rethrown unchanged.
            if (privateTrustManager == null) {
                throw e;
            }
            // Any exception from the private check replaces the public one, so the caller sees
            // only this second failure.
            privateTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            publicTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            if (privateTrustManager == null) {
                throw e;
            }
            privateTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The array is copied into a growable list so the private issuers can be appended; a new
        // array is returned.
        List<X509Certificate> issuers = new ArrayList<>(Arrays.asList(publicTrustManager.getAcceptedIssuers()));
        if (privateTrustManager != null) {
            issuers.addAll(Arrays.asList(privateTrustManager.getAcceptedIssuers()));
        }
        return issuers.toArray(new X509Certificate[0]);
    }
}
