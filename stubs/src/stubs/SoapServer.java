package stubs;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in servers' SOAP 1.1 over HTTP on 127.0.0.1: the body's element names the operation and
 * holds <in>; the answer is <operationResponse><out>, or a SOAP Fault with HTTP 500.
 */
public abstract class SoapServer {

    private HttpServer server;

    /** The answer to one operation; an exception becomes a Fault. */
    protected abstract String answer(String operation, String in) throws Exception;

    public SoapServer start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement();
            Element op = (Element) root.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
            String in = op.getElementsByTagName("in").item(0).getTextContent();
            body = "<" + op.getLocalName() + "Response><out>" + escape(answer(op.getLocalName(), in)) + "</out></" + op.getLocalName() + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></soapenv:Fault>";
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] response = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + body + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(status, response.length);
            out.write(response);
        } catch (Exception e) {
            System.out.println("SoapServer " + e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
