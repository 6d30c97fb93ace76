/*
 * Collects the parts of an OCSP certificate ID through setters and builds the ASN.1 value only
 * when asn1Encode runs. Because it reads serialNumber.asn1, the SerialNumber must have been
 * encoded before this. A successful call leaves the result in asn1 for Request to pick up.
 */
package com.gdca.ocsprequest;

import org.bouncycastle.asn1.DEROctetString;

/**
 * CertID ::= SEQUENCE { hashAlgorithm, issuerNameHash, issuerKeyHash, serialNumber }
 * 未给出的摘要编码为空的 OCTET STRING
 */
public class CertID {

    private AlgorithmIdentifier hashAlgorithm;
    private byte[] issuerNameHash;
    private byte[] issuerKeyHash;
    private SerialNumber serialNumber;
    org.bouncycastle.asn1.ocsp.CertID asn1;

    public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public void setIssuerNameHash(byte[] issuerNameHash) {
        this.issuerNameHash = issuerNameHash;
    }

    public void setIssuerKeyHash(byte[] issuerKeyHash) {
        this.issuerKeyHash = issuerKeyHash;
    }

    public void setSerialNumber(SerialNumber serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int asn1Encode() {
        // Without an algorithm or an encoded serial number, this returns -1 and leaves asn1 as it
        // was; an unset hash still encodes, as an empty OCTET STRING.
        if (hashAlgorithm == null || serialNumber == null || serialNumber.asn1 == null) {
            return -1;
        }
        asn1 = new org.bouncycastle.asn1.ocsp.CertID(hashAlgorithm.asn1,
                new DEROctetString(issuerNameHash == null ? new byte[0] : issuerNameHash),
                new DEROctetString(issuerKeyHash == null ? new byte[0] : issuerKeyHash), serialNumber.asn1);
        return 0;
    }
}
