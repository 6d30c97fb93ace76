/*
 * Tests the time-stamp calls of PSIApp and GdcaTimeStamp against a TimeStampServer that is started
 * on port 18081 before each test and stopped after it. Each test first logs PSIApp in with type 2.
 * Stamps are requested over the SHA-1 hash of the data and verified with certificates from
 * PSIAppTest.cert. Most PSIApp checks look at both the returned string and GetCurStatus, the code
 * of the last call, and error cases are matched by their exact message text.
 */
package com.fenvora;

import static org.junit.Assert.*;

import java.io.FileOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.DeviceStore;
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

    /**
     * Writes a private static String field of PSIApp by reflection; the null target works only
     * because the field is static, and the value stays set for any test that runs later in the
     * same JVM.
     */
    static void setStatic(String name, String value) throws Exception {
        Field field = PSIApp.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void stampIsGrantedForTheDataHash() throws Exception {
        String stamp = psi.AdvGetStamp("contract".getBytes());
        assertEquals(0, psi.GetCurStatus());
        // The stamp comes back as MIME Base64, which may hold line breaks, so the MIME decoder is
        // used; a status of 0 in the response means the request was granted.
        TimeStampResponse response = new TimeStampResponse(Base64.getMimeDecoder().decode(stamp));
        assertEquals(0, response.getStatus());
        // The token's message imprint must equal the SHA-1 of the raw data, so AdvGetStamp hashes
        // the data itself before asking the server.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("contract".getBytes()),
                response.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest());
        // An empty array counts as missing data, and the error is given as the returned string
        // rather than thrown.
        assertEquals("i_inData is null", psi.AdvGetStamp(new byte[0]));
    }

    @Test
    public void verifyStampGivesItsTime() throws Exception {
        String stamp = psi.AdvGetStamp("contract".getBytes());
        String tsa = PSIAppTest.cert("LAB_USERCERT_TSP");
        // Verifying against the signing certificate instead of the TSA certificate must not give a
        // 14-digit time and leaves status -18041.
        assertFalse(psi.AdvVerifyStamp("contract".getBytes(), stamp, PSIAppTest.cert("LAB_USERCERT_SIG")).matches("\\d{14}"));
        assertEquals(-18041, psi.GetCurStatus());
        String time = psi.AdvVerifyStamp("contract".getBytes(), stamp, tsa);
        assertTrue(time, time.matches("\\d{14}"));
        assertEquals(0, psi.GetCurStatus());
        // The exact text is compared, including the double space and the trailing space, so these
        // messages cannot be reworded without changing the test.
        assertEquals("i_clearText and inStampData  differ ", psi.AdvVerifyStamp("other".getBytes(), stamp, tsa));
        assertEquals("i_clearText is null", psi.AdvVerifyStamp(new byte[0], stamp, tsa));
        assertEquals("inStampData is null", psi.AdvVerifyStamp("contract".getBytes(), "", tsa));
        assertEquals("TSACert is null", psi.AdvVerifyStamp("contract".getBytes(), stamp, ""));
    }

    @Test
    public void oneObjectStampsAndParsesAgain() throws Exception {
        // One GdcaTimeStamp serves every call so that stamping and parsing a second time on a used
        // instance is checked too.
        GdcaTimeStamp gts = new GdcaTimeStamp(new GdcaLog("gdca.log"));
        PKI_DATA hash = new PKI_DATA();
        hash.setByteValue(MessageDigest.getInstance("SHA-1").digest("contract".getBytes()));
        PKI_DATA out = new PKI_DATA();
        // Unlike AdvGetStamp, pkiGetStamp takes the hash already digested, along with host and
        // port as strings.
        assertEquals(0, gts.pkiGetStamp(hash, "", "127.0.0.1", "18081", out));
        assertEquals(0, gts.pkiGetStamp(hash, "", "127.0.0.1", "18081", out));
        // out holds the response as MIME Base64 text, while ParseTimeStamp takes the decoded DER
        // bytes.
        byte[] response = Base64.getMimeDecoder().decode(out.getValueString());
        assertEquals(0, gts.ParseTimeStamp(response));
        assertEquals(0, gts.ParseTimeStamp(response));
    }

    @Test
    public void tokenWithoutAccuracyOrOrderingVerifies() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest("contract".getBytes());
        // The token is built directly with BouncyCastle and the TSA key, so none of the optional
        // accuracy or ordering fields is set and verification is shown not to need them.
        TimeStampTokenGenerator generator = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA1withRSA", DeviceStore.key("LAB_USERCERT_TSP"), DeviceStore.cert("LAB_USERCERT_TSP")),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                new ASN1ObjectIdentifier("1.2.3.4.1"));
        TimeStampRequest request = new TimeStampRequestGenerator().generate(OIWObjectIdentifiers.idSHA1, hash, BigInteger.TEN);
        // Wraps the token in a granted response so it has the same outer form as one from the
        // server.
        TimeStampResp response = new TimeStampResp(new PKIStatusInfo(PKIStatus.granted),
                generator.generate(request, BigInteger.ONE, new Date()).toCMSSignedData().toASN1Structure());
        String time = psi.AdvVerifyStamp("contract".getBytes(), PSIAppTest.b64(response.getEncoded("DER")), PSIAppTest.cert("LAB_USERCERT_TSP"));
        assertTrue(time, time.matches("\\d{14}"));
    }

    @Test
    public void getTimeGivesServerTime() {
        String time = psi.AdvGetTime();
        assertTrue(time, time.matches("\\d{14}"));
        assertEquals(0, psi.GetCurStatus());
    }

    @Test
    public void noServerGivesCommunicateMessage() throws Exception {
        // With nothing listening, each call answers with an error message and its own status:
        // -18040 for a stamp, -18045 for the time.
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
            // The contract name is written in GBK, so it reaches the server unchanged only if
            // PSIApp reads the licence file in GBK.
            out.write("合同系统".getBytes("GBK"));
        }
        setStatic("LicenceFilename", licence.getPath());
        psi.AdvGetStamp("contract".getBytes());
        assertEquals("合同系统", TimeStampServer.lastProposer);
        // A licence file that does not exist still lets the stamp succeed with status 0, and the
        // proposer sent is empty.
        setStatic("LicenceFilename", "target/none.properties");
        psi.AdvGetStamp("contract".getBytes());
        assertEquals(0, psi.GetCurStatus());
        assertEquals("", TimeStampServer.lastProposer);
    }
}
