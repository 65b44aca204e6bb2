/*
 * Captures an X.509 certificate's subject and issuer distinguished names as strings, and prints
 * them as "subject / issuer".
 */
package com.apptimize;

import java.security.cert.X509Certificate;

final class CertificateInfo {
    final String subject;
    final String issuer;

    CertificateInfo(X509Certificate certificate) {
        this.subject = certificate.getSubjectX500Principal().getName();
        this.issuer = certificate.getIssuerX500Principal().getName();
    }

    @Override
    public String toString() {
        return subject + " / " + issuer;
    }
}
