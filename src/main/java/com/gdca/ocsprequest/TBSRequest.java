/*
 * Assembles a TBS request from an optional explicit version [0] and exactly one encoded Request.
 * It keeps both the Bouncy Castle object, which OCSPRequest reads, and the DER bytes returned by
 * getCode.
 */
package com.gdca.ocsprequest;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * TBSRequest ::= SEQUENCE { version [0] EXPLICIT Version, requestList SEQUENCE OF Request }
 */
public class TBSRequest {

    private ASN1Integer version;
    private Request request;
    org.bouncycastle.asn1.ocsp.TBSRequest asn1;
    private byte[] code;

    /**
     * The version is present only if this has been called; otherwise the tagged element is left
     * out of the sequence.
     */
    public void setVersion() {
        version = new ASN1Integer(0);
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public int asn1Encode() {
        try {
            ASN1EncodableVector v = new ASN1EncodableVector();
            if (version != null) {
                v.add(new DERTaggedObject(true, 0, version));
            }
            // A null request ends in the catch, and -1 is returned with asn1 and code unchanged.
            v.add(new DERSequence(request.asn1));
            asn1 = org.bouncycastle.asn1.ocsp.TBSRequest.getInstance(new DERSequence(v));
            // The same vector is encoded again, so code holds the same DER bytes that asn1 was
            // parsed from.
            code = new DERSequence(v).getEncoded(ASN1Encoding.DER);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public byte[] getCode() {
        return code;
    }
}
