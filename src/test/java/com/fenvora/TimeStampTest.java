package com.fenvora;

import static org.junit.Assert.*;

import java.io.FileOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Base64;

import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.TimeStampServer;

public class TimeStampTest {

    TimeStampServer server;
    PSIApp psi;

    @Before
    public void start() throws Exception {
        server = new TimeStampServer();
        server.start(18081);
        psi = new PSIApp();
        psi.AdvGDCA_Login(2);
    }

    @After
    public void stop() {
        server.stop();
    }

    static void setStatic(String name, String value) throws Exception {
        Field field = PSIApp.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void stampIsGrantedForTheDataHash() throws Exception {
        String stamp = psi.AdvGetStamp("contract".getBytes());
        assertEquals(0, psi.GetCurStatus());
        TimeStampResponse response = new TimeStampResponse(Base64.getMimeDecoder().decode(stamp));
        assertEquals(0, response.getStatus());
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("contract".getBytes()),
                response.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest());
        assertEquals("i_inData is null", psi.AdvGetStamp(new byte[0]));
    }

    @Test
    public void verifyStampGivesItsTime() throws Exception {
        String stamp = psi.AdvGetStamp("contract".getBytes());
        String time = psi.AdvVerifyStamp("contract".getBytes(), stamp, "cert");
        assertTrue(time, time.matches("\\d{14}"));
        assertEquals("i_clearText and inStampData  differ ", psi.AdvVerifyStamp("other".getBytes(), stamp, "cert"));
        assertEquals("i_clearText is null", psi.AdvVerifyStamp(new byte[0], stamp, "cert"));
        assertEquals("inStampData is null", psi.AdvVerifyStamp("contract".getBytes(), "", "cert"));
        assertEquals("TSACert is null", psi.AdvVerifyStamp("contract".getBytes(), stamp, ""));
    }

    @Test
    public void getTimeGivesServerTime() {
        String time = psi.AdvGetTime();
        assertTrue(time, time.matches("\\d{14}"));
        assertEquals(0, psi.GetCurStatus());
    }

    @Test
    public void noServerGivesCommunicateMessage() throws Exception {
        server.stop();
        String stamp = psi.AdvGetStamp("contract".getBytes());
        assertTrue(stamp, stamp.startsWith("getTimeStamp Error"));
        assertEquals(-18040, psi.GetCurStatus());
        String time = psi.AdvGetTime();
        assertTrue(time, time.startsWith("getTime Error"));
        assertEquals(-18045, psi.GetCurStatus());
        server.start(18081);
    }

    @Test
    public void proposerCarriesLicenceContractName() throws Exception {
        File licence = new File("target/licence.properties");
        try (FileOutputStream out = new FileOutputStream(licence)) {
            out.write("ContractName=".getBytes());
            out.write("合同系统".getBytes("GBK"));
        }
        setStatic("LicenceFilename", licence.getPath());
        psi.AdvGetStamp("contract".getBytes());
        assertEquals("合同系统", TimeStampServer.lastProposer);
        setStatic("LicenceFilename", "target/none.properties");
        psi.AdvGetStamp("contract".getBytes());
        assertEquals(0, psi.GetCurStatus());
        assertEquals("", TimeStampServer.lastProposer);
    }
}
