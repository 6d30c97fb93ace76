/*
 * Turns raw serial bytes into an ASN.1 INTEGER read as two's complement: 00 80 gives 128, while 80
 * alone gives -128. Null or empty input returns -1.
 */
package com.gdca.ocsprequest;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * 证书序列号 CertificateSerialNumber ::= INTEGER
 */
public class SerialNumber {

    private byte[] serialNumber;
    ASN1Integer asn1;

    public void setSerialNumber(byte[] serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int asn1Encode() {
        if (serialNumber == null || serialNumber.length == 0) {
            return -1;
        }
        asn1 = new ASN1Integer(new BigInteger(serialNumber));
        return 0;
    }
}
