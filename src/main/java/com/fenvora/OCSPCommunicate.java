/*
 * Sends data as the checkCert operation, reusing the parent's SOAP call, errCode and logging.
 */
package com.fenvora;

/**
 * OCSP 服务器通讯：SOAP 操作 checkCert
 */
public class OCSPCommunicate extends Communicate {

    public OCSPCommunicate(GdcaLog log) {
        super(log);
    }

    public String executeCall(String data, String ip, String port, PKI_DATA outData) {
        return call("checkCert", data, ip, port, outData);
    }
}
