/*
 * Exercises PSIApp's online certificate check against a stub OCSP responder on port 18082, with
 * the static Online flag switched on for each test and off afterwards. Results are checked both by
 * return value and by what was appended to the shared log file since setup. The log text ties the
 * outcome to the path taken: a decoded response, a refusal before any request, or a failed SOAP
 * call.
 */
package com.fenvora;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.OcspResponder;

public class OnlineCheckTest {

    OcspResponder responder;
    PSIApp psi;
    long logStart;

    @Before
    public void start() throws Exception {
        responder = new OcspResponder();
        responder.start(18082);
        psi = new PSIApp();
        psi.AdvGDCA_Login(2);
        TimeStampTest.setStatic("Online", "true");
        // The log's size before the test marks where logged() starts reading, since the file keeps
        // growing across tests.
        logStart = new File("gdca.log").length();
    }

    @After
    public void stop() throws Exception {
        responder.stop();
        TimeStampTest.setStatic("Online", "false");
    }

    /** What the log gained since the test began. */
    String logged() throws Exception {
        byte[] log = Files.readAllBytes(Paths.get("gdca.log"));
        // Decodes only the bytes past that offset, with the platform charset.
        return new String(log, (int) logStart, log.length - (int) logStart);
    }

    @Test
    public void goodCertificateIsTrue() throws Exception {
        assertTrue(psi.AdvCheckCert(PSIAppTest.cert("LAB_USERCERT_SIG")));
        assertEquals(0, psi.GetCurStatus());
        // Code 0 in the log is OCSPResponse's result for a good status.
        assertTrue(logged().contains("OCSPResponse code=0"));
    }

    @Test
    public void revokedCertificateIsFalse() throws Exception {
        assertFalse(psi.AdvCheckCert(PSIAppTest.cert("revoked")));
        assertEquals(-18009, psi.GetCurStatus());
        // Code 1 is OCSPResponse's revoked result, which PSIApp turns into status -18009.
        assertTrue(logged().contains("OCSPResponse code=1"));
    }

    @Test
    public void otherCaIsRefusedBeforeAnyRequest() throws Exception {
        // Another CA's certificate must be turned away by GDCA_VerifyCert before any OCSP response
        // is decoded.
        assertFalse(psi.AdvCheckCert(gdca.AppBeanTest.GDCA1));
        String logged = logged();
        assertTrue(logged, logged.contains("GDCA_VerifyCert"));
        assertFalse(logged, logged.contains("OCSPResponse"));
    }

    @Test
    public void noResponderIsFalse() throws Exception {
        // With the responder down, the SOAP call fails and Communicate logs "checkCert Error"; it
        // is restarted so the @After stop has a running responder to stop.
        responder.stop();
        assertFalse(psi.AdvCheckCert(PSIAppTest.cert("LAB_USERCERT_SIG")));
        assertTrue(logged().contains("checkCert Error"));
        responder.start(18082);
    }
}
