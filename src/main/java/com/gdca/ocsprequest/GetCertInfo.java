/*
 * Parses DER certificate bytes once in the constructor; each getter copies one field into the
 * caller's PKI_DATA and returns 0, or -1 with data left untouched.
 */
package com.gdca.ocsprequest;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

import com.fenvora.PKI_DATA;

/**
 * 从证书中取颁发者名称、颁发者公钥摘要（授权密钥标识）和序列号
 */
public class GetCertInfo {

    private Certificate cert;

    public GetCertInfo(byte[] certData) {
        cert = Certificate.getInstance(certData);
    }

    public int GetIssuerKey(PKI_DATA data) {
        // The key identifier comes from the authority key identifier extension; a missing
        // extension or one without a key ID gives -1.
        AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.fromExtensions(cert.getTBSCertificate().getExtensions());
        if (aki == null || aki.getKeyIdentifier() == null) {
            return -1;
        }
        data.setByteValue(aki.getKeyIdentifier());
        return 0;
    }

    public int GetIssuerName(PKI_DATA data) {
        try {
            data.setByteValue(cert.getIssuer().getEncoded(ASN1Encoding.DER));
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    public int GetCertSerialNumber(PKI_DATA data) {
        // toByteArray gives two's-complement bytes, so a serial whose top bit is set gains a
        // leading zero, e.g. 128 becomes 00 80.
        data.setByteValue(cert.getSerialNumber().getValue().toByteArray());
        return 0;
    }
}
