/*
 * X509 trust manager that delegates client and server chain checks and the accepted-issuer list to
 * the platform's default X509 trust manager, found on first use and cached.
 */
package org.fenmevex.moml.core.framework;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPSでSSLクライアント証明書や証明書の信頼性をプラットフォーム標準の方法でチェックする。<br/>
 * 
 */
public final class TrustAllCertificateManager implements X509TrustManager {

    /**
     * Volatile so a manager found by one thread is seen by others; concurrent first calls may each
     * look one up, and any of them serves.
     */
    private volatile X509TrustManager platformManager;

    private X509TrustManager platformManager() throws CertificateException {
        X509TrustManager manager = platformManager;
        if (manager != null) {
            return manager;
        }
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform default trust store.
            factory.init((KeyStore) null);
            // The first X509 manager returned is used; if none exists or setup fails, the checks
            // throw CertificateException.
            for (TrustManager candidate : factory.getTrustManagers()) {
                if (candidate instanceof X509TrustManager) {
                    platformManager = (X509TrustManager) candidate;
                    return platformManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Lookup failures yield an empty issuer list instead, since this method cannot throw
        // checked exceptions.
        try {
            return platformManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            return new X509Certificate[0];
        }
    }

}
