package com.fenvora;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.OcspResponder;

public class OnlineCheckTest {

    OcspResponder responder;
    PSIApp psi;

    @Before
    public void start() throws Exception {
        responder = new OcspResponder();
        responder.start(18082);
        psi = new PSIApp();
        psi.AdvGDCA_Login(2);
        TimeStampTest.setStatic("Online", "true");
    }

    @After
    public void stop() throws Exception {
        responder.stop();
        TimeStampTest.setStatic("Online", "false");
    }

    static String cert(String name) throws Exception {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/device", name)));
    }

    static String log() throws Exception {
        return new String(Files.readAllBytes(Paths.get("gdca.log")), "UTF-8");
    }

    @Test
    public void goodCertificateIsTrue() throws Exception {
        assertTrue(psi.AdvCheckCert(cert("LAB_USERCERT_SIG.cer")));
        assertEquals(0, psi.GetCurStatus());
    }

    @Test
    public void revokedCertificateIsFalse() throws Exception {
        assertFalse(psi.AdvCheckCert(cert("revoked.cer")));
        assertEquals(-18009, psi.GetCurStatus());
        assertTrue(log().contains("证书验证失败 ret =1"));
    }

    @Test
    public void otherCaIsRefusedBeforeAnyRequest() throws Exception {
        int before = log().length();
        assertFalse(psi.AdvCheckCert(gdca.AppBeanTest.GDCA1));
        String logged = log().substring(before);
        assertTrue(logged, logged.contains("GDCA_VerifyCert"));
        assertFalse(logged, logged.contains("OCSPResponse"));
    }

    @Test
    public void noResponderIsFalse() throws Exception {
        responder.stop();
        assertFalse(psi.AdvCheckCert(cert("LAB_USERCERT_SIG.cer")));
        assertTrue(log(), log().contains("证书验证失败 =checkCert Error"));
        responder.start(18082);
    }
}
