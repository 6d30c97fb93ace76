/*
 * Wraps an already encoded CertID into one OCSP Request without extensions; returns -1 if the
 * CertID or its encoding is missing.
 */
package com.gdca.ocsprequest;

/**
 * Request ::= SEQUENCE { reqCert CertID }
 */
public class Request {

    private CertID certID;
    org.bouncycastle.asn1.ocsp.Request asn1;

    public void setCertID(CertID certID) {
        this.certID = certID;
    }

    public int asn1Encode() {
        if (certID == null || certID.asn1 == null) {
            return -1;
        }
        asn1 = new org.bouncycastle.asn1.ocsp.Request(certID.asn1, null);
        return 0;
    }
}
