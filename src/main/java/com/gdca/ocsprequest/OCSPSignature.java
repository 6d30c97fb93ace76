/*
 * Builds the optional request signature from an algorithm, raw signature bytes and, if given, one
 * DER signer certificate. asn1Encode returns -1 when the algorithm or value is missing.
 */
package com.gdca.ocsprequest;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.Signature;
import org.bouncycastle.asn1.x509.Certificate;

/**
 * Signature ::= SEQUENCE { signatureAlgorithm, signature BIT STRING, certs [0] EXPLICIT SEQUENCE OF Certificate }
 */
public class OCSPSignature {

    private AlgorithmIdentifier algo;
    private byte[] signValue;
    private byte[] cert;
    Signature asn1;

    public void setAlgo(AlgorithmIdentifier algo) {
        this.algo = algo;
    }

    public void setSignValue(byte[] signValue) {
        this.signValue = signValue;
    }

    public void setCert(byte[] cert) {
        this.cert = cert;
    }

    public int asn1Encode() {
        if (algo == null || signValue == null) {
            return -1;
        }
        // The value goes into a BIT STRING with no unused bits; one certificate becomes a
        // one-element SEQUENCE, and a null cert leaves certs out.
        asn1 = new Signature(algo.asn1, new DERBitString(signValue),
                cert == null ? null : new DERSequence(Certificate.getInstance(cert)));
        return 0;
    }
}
