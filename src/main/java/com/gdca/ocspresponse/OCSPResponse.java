/*
 * Decodes a DER OCSP response against the CA certificate set beforehand and reduces it to one
 * integer. A response status other than successful returns at once. Otherwise the signer is
 * authorized and the response signature is verified, and only then are the per-certificate
 * statuses read. Both byte arrays must be set before asn1Decode; a null one fails inside the try
 * and gives -1.
 */
package com.gdca.ocspresponse;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

import com.fenvora.GdcaLog;

/**
 * OCSP 回执的译码：0 为证书状态良好；1 已作废，2 未知，10 + 响应状态为请求未成功，-1 为无法译码，
 * -2 为回执签名验证不过（签名者须是 CA，或 CA 颁发的带 OCSPSigning 用途的证书）
 */
public class OCSPResponse {

    private GdcaLog log;
    private byte[] code;
    private byte[] caCert;

    public OCSPResponse(GdcaLog log) {
        this.log = log;
    }

    public void setCode(byte[] code) {
        this.code = code;
    }

    public void setCaCert(byte[] caCert) {
        this.caCert = caCert;
    }

    public int asn1Decode() {
        int rtn;
        try {
            OCSPResp resp = new OCSPResp(code);
            if (resp.getStatus() != OCSPResp.SUCCESSFUL) {
                // For example status 6, unauthorized, gives 16.
                rtn = 10 + resp.getStatus();
            } else {
                BasicOCSPResp basic = (BasicOCSPResp) resp.getResponseObject();
                X509CertificateHolder ca = new X509CertificateHolder(caCert);
                // Only the first embedded certificate is considered as the signer.
                X509CertificateHolder signer = basic.getCerts().length > 0 ? basic.getCerts()[0] : ca;
                ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(signer.getExtensions());
                JcaContentVerifierProviderBuilder verifier = new JcaContentVerifierProviderBuilder();
                // && binds tighter than ||, so the CA itself passes at once, while any other
                // signer needs the OCSPSigning purpose and a signature made with the CA key.
                boolean authorized = signer.equals(ca) || eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
                        && signer.isSignatureValid(verifier.build(ca));
                if (!authorized || !basic.isSignatureValid(verifier.build(signer))) {
                    log.log("OCSPResponse signature error");
                    return -2;
                }
                rtn = 0;
                for (SingleResp single : basic.getResponses()) {
                    CertificateStatus status = single.getCertStatus();
                    if (status != CertificateStatus.GOOD) {
                        // The last non-good entry decides: revoked gives 1 and any other status
                        // gives 2; with no entries the result stays 0.
                        rtn = status instanceof RevokedStatus ? 1 : 2;
                    }
                }
            }
        } catch (Exception e) {
            log.log("OCSPResponse asn1Decode error " + e.getMessage());
            return -1;
        }
        log.log("OCSPResponse code=" + rtn);
        return rtn;
    }
}
