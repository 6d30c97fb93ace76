/*
 * Sends one SOAP 1.1 request per call by HTTP POST to the root path of the given host and port,
 * then parses the XML reply. On success the text of the first out element is stored in the
 * caller's PKI_DATA and also returned. On a non-200 reply or any exception, an error message is
 * logged and returned instead. The string alone can't tell these apart, so callers read errCode,
 * which each call overwrites.
 */
package com.fenvora;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 时间戳服务器通讯：SOAP 1.1 over HTTP，type 1 为 getTimeStamp，type 2 为 getTime
 */
public class Communicate {

    /**
     * 0 after success, -1 after an exception, -2 after a SOAP fault.
     */
    public int errCode = 0;
    protected GdcaLog log;

    public Communicate(GdcaLog log) {
        this.log = log;
    }

    public String executeCall(int type, String data, String ip, String port, PKI_DATA outData) {
        // Any type other than 1, such as 0 or 2, selects getTime.
        return call(type == 1 ? "getTimeStamp" : "getTime", data, ip, port, outData);
    }

    /**
     * 调用服务器的 operation，结果放入 outData；出错时 errCode 非零并返回错误信息
     */
    protected String call(String operation, String data, String ip, String port, PKI_DATA outData) {
        String request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<" + operation + "><in>" + data.replace("&", "&amp;").replace("<", "&lt;") + "</in></" + operation + ">"
                + "</soapenv:Body></soapenv:Envelope>";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + ip + ":" + port + "/").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            conn.setRequestProperty("SOAPAction", "\"" + operation + "\"");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.getBytes("UTF-8"));
            }
            boolean fault = conn.getResponseCode() != HttpURLConnection.HTTP_OK;
            byte[] response;
            // Error statuses make getInputStream throw, so the fault body is read from the error
            // stream instead.
            try (InputStream in = fault ? conn.getErrorStream() : conn.getInputStream()) {
                response = in.readAllBytes();
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response));
            if (fault) {
                errCode = -2;
                // A fault body without a faultstring element makes item(0) null and ends in the
                // catch, giving -1 rather than -2.
                String msg = operation + " Fault: " + doc.getElementsByTagName("faultstring").item(0).getTextContent();
                log.log(msg);
                return msg;
            }
            String result = doc.getElementsByTagName("out").item(0).getTextContent();
            outData.setValueString(result);
            errCode = 0;
            return result;
        } catch (Exception e) {
            errCode = -1;
            String msg = operation + " Error: " + e;
            log.log(msg);
            return msg;
        }
    }
}
