/*
 * Hostname verifier that defers every check to the default verifier of HttpsURLConnection.
 */
package org.fenmevex.moml.core.framework;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * ホスト名の検証をプラットフォーム標準の検証に委ねるクラス。<br/>
 * 
 */
public final class TrustAllHostnameVerifier implements HostnameVerifier {

    /**
     * Captured once when the class loads, so a default set later through
     * setDefaultHostnameVerifier is not picked up.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostName, SSLSession ssl) {

        // ホスト名の比較はプラットフォーム標準の検証で行う
        return PLATFORM_VERIFIER.verify(hostName, ssl);

    }

}
