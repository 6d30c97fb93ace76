package com.gdca.ocspresponse;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;

import com.fenvora.GdcaLog;

/**
 * OCSP 回执的译码：0 为证书状态良好；1 已作废，2 未知，10 + 响应状态为请求未成功，-1 为无法译码
 */
public class OCSPResponse {

    private GdcaLog log;
    private byte[] code;

    public OCSPResponse(GdcaLog log) {
        this.log = log;
    }

    public void setCode(byte[] code) {
        this.code = code;
    }

    public int asn1Decode() {
        int rtn;
        try {
            OCSPResp resp = new OCSPResp(code);
            if (resp.getStatus() != OCSPResp.SUCCESSFUL) {
                rtn = 10 + resp.getStatus();
            } else {
                rtn = 0;
                for (SingleResp single : ((BasicOCSPResp) resp.getResponseObject()).getResponses()) {
                    CertificateStatus status = single.getCertStatus();
                    if (status != CertificateStatus.GOOD) {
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
