/*
 * Wraps the encoded TBS request and an optional signature into DER OCSPRequest bytes. Both parts
 * are read through their asn1 fields, so each must be encoded before this runs.
 */
package com.gdca.ocsprequest;

import org.bouncycastle.asn1.ASN1Encoding;

/**
 * OCSPRequest ::= SEQUENCE { tbsRequest, optionalSignature [0] EXPLICIT Signature OPTIONAL }
 * 没有签名时请求不签名
 */
public class OCSPRequest {

    private TBSRequest tbsRequest;
    private OCSPSignature signature;
    private byte[] code;

    public void setTbsRequest(TBSRequest tbsRequest) {
        this.tbsRequest = tbsRequest;
    }

    public void setSignature(OCSPSignature signature) {
        this.signature = signature;
    }

    public int asn1Encode() {
        try {
            // A null tbsRequest fails inside the try and is reported as -1, leaving code as it
            // was.
            code = new org.bouncycastle.asn1.ocsp.OCSPRequest(tbsRequest.asn1, signature == null ? null : signature.asn1)
                    .getEncoded(ASN1Encoding.DER);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public byte[] getCode() {
        return code;
    }

    public int getLength() {
        // Stays 0 until an encode has succeeded.
        return code == null ? 0 : code.length;
    }
}
