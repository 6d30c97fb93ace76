/*
 * Exercises PSIApp as a library, with a fresh instance logged in before each test. Fixtures are
 * certificate files under stubs/device named by device label, and expected values are computed
 * independently with the JDK wherever possible. fails() captures the error convention: an empty,
 * null, false or zero-length answer plus a specific status from GetCurStatus. The static helpers
 * der, b64 and cert are package-visible so the other test classes share them.
 */
package com.fenvora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

/** PSIApp as a library, logged in with AdvGDCA_Login(2) as gdca.AppBean does. */
public class PSIAppTest {

    /**
     * PIN used throughout; changePin and PSIJNITest.handle put it back in finally blocks so later
     * logins keep working.
     */
    static final String PIN = "111111";
    /**
     * Device labels of the signing and encryption certificates; cert(label) reads label + ".cer".
     */
    static final String SIG = "LAB_USERCERT_SIG";
    static final String ENC = "LAB_USERCERT_ENC";
    /**
     * ASCII text, so the default charset gives the same 11 bytes everywhere.
     */
    static final byte[] DATA = "hello world".getBytes();
    /** A self-signed root of another CA, from gdca.AppBean's main. */
    static final String OTHER_CA = "MIICrjCCAhegAwIBAgIDAQABMA0GCSqGSIb3DQEBBQUAMIGKMQ0wCwYDVQQGHgQAQwBOMQ0wCwYDVQQIHgRef4l/MQ8wDQYDVQQHHgZziWeXXgIxFzAVBgNVBAoeDnOJZ5deAk66bBFlP16cMR8wHQYDVQQLHhZziWeXXgJelHUoW4lRaHuhdAZOLV/DMR8wHQYDVQQDHhZziWeXXgJ1NVtQZT9SoVuJUWh8+37fMB4XDTA1MTIxMjAwMDAwMFoXDTE5MDgyMTAwMDAwMFowgYoxDTALBgNVBAYeBABDAE4xDTALBgNVBAgeBF5/iX8xDzANBgNVBAceBnOJZ5deAjEXMBUGA1UECh4Oc4lnl14CTrpsEWU/XpwxHzAdBgNVBAseFnOJZ5deAl6UdShbiVFoe6F0Bk4tX8MxHzAdBgNVBAMeFnOJZ5deAnU1W1BlP1KhW4lRaHz7ft8wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMkjKTN1xd+1DrgUsvEaQ6REJNTn0WFLU1QdkscoCH7BQWINnJpF6PDcgovSbTtMwPqaz+EQDG/Nc00S491F8IT6ENMVDTx935SnMoZW2SHKl59AzkPqnq5/Y3TW7foaQHqn1Lgyflm8B2hRs27XperVNcuY57/hVVvXOO+ILJgVAgMBAAGjIDAeMAwGA1UdEwQFMAMBAQEwDgYDVR0PAQH/BAQDAgEGMA0GCSqGSIb3DQEBBQUAA4GBAA2uRI/4ra/vHfDbg5GQjzeNfQlwSQ1ITVCTaYvSCGsnMs77LGOTIGBFVMO3cDyIY/y7hh/bDbJChlEwi7ABU199xGdP4NXcKoYXE8lYTEVvx/UIrD2WcSe8OEtxmYaM61tiwjGUOVU71bU0R8W/c7BmnWdiEbZwub+P7b9jtj7G";

    private PSIApp app;

    static byte[] der(String file) throws Exception {
        // Paths are relative to the working directory, so the tests expect to run where
        // stubs/device exists.
        return Files.readAllBytes(Paths.get("stubs/device", file));
    }

    static String b64(byte[] data) {
        // Standard alphabet without line breaks, the form every expected string in these tests
        // takes.
        return Base64.getEncoder().encodeToString(data);
    }

    static String cert(String label) throws Exception {
        // One certificate fixture as a single Base64 line, e.g. cert(SIG) reads
        // stubs/device/LAB_USERCERT_SIG.cer.
        return b64(der(label + ".cer"));
    }

    private static X509Certificate x509(String label) throws Exception {
        // Lets certInfo and deviceAndLabels compute expected fields with the JDK rather than
        // through PSIApp.
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der(label + ".cer")));
    }

    /** The call failed: empty or false answer, and the given status. */
    private void fails(int status, Object out) {
        // A byte[] is checked by length because an empty array never equals ""; Boolean.FALSE
        // covers the calls that return boolean.
        assertTrue(out == null || "".equals(out) || Boolean.FALSE.equals(out)
                || out instanceof byte[] && ((byte[]) out).length == 0);
        assertEquals(status, app.GetCurStatus());
    }

    @Before
    public void login() {
        app = new PSIApp();
        // Each test starts from its own instance, so status left by one test can't leak into the
        // next.
        assertEquals(0, app.AdvGDCA_Login(2));
    }

    @Test
    public void base64() {
        String text = app.AdvBase64Encode(DATA);
        assertEquals(b64(DATA), text);
        assertArrayEquals(DATA, app.AdvBase64Decode(text));
        // "a" is one byte, so one Base64 group with two padding characters: YQ==. The
        // string-taking AdvGDCA_OOpkiBase64Encode must agree.
        assertEquals("YQ==", app.AdvBase64Encode("a".getBytes()));
        assertEquals("YQ==", app.AdvGDCA_OOpkiBase64Encode("a"));
        // Empty input is an error rather than an empty result: -18002 for encode and -18003 for
        // decode.
        fails(-18002, app.AdvBase64Encode(new byte[0]));
        fails(-18003, app.AdvBase64Decode(""));
    }

    @Test
    public void signAndVerify() throws Exception {
        String cert = cert(SIG);
        byte[] other = "other data".getBytes();
        // 0x8004 and 0x8003 are the codes that hash() pairs with SHA-1 and MD5; each runs with
        // types 0 and 1.
        for (int algo : new int[] {0x8004, 0x8003}) {
            for (int type = 0; type <= 1; type++) {
                // Three signing paths (by PIN, by certificate and label, and testAdvSignData) must
                // all give signatures that verify on DATA and fail on other data.
                for (String sig : new String[] {app.AdvSignData(PIN, DATA, algo, type),
                        app.AdvSignData(DATA, algo, type, cert, SIG, 0), app.testAdvSignData(cert, DATA, algo, type)}) {
                    assertTrue(app.AdvVerifySign(cert, DATA, sig, algo, type));
                    assertFalse(app.AdvVerifySign(cert, other, sig, algo, type));
                }
            }
        }
        // 0x8005 is rejected: every signing path reports -18008, while verifying with it reports
        // -18009.
        fails(-18008, app.AdvSignData(PIN, DATA, 0x8005, 0));
        fails(-18008, app.AdvSignData(DATA, 0x8005, 0, cert, SIG, 0));
        fails(-18008, app.testAdvSignData(cert, DATA, 0x8005, 0));
        fails(-18009, app.AdvVerifySign(cert, DATA, app.AdvSignData(PIN, DATA, 0x8004, 0), 0x8005, 0));
    }

    @Test
    public void tspAndOcspSign() throws Exception {
        // Signing with the TSP and OCSP keys also fills the public TspSignCert and OcspSignCert
        // fields, which must match the fixtures and verify the signatures with type 1.
        String tsp = app.AdvTspSign(DATA, 0x8004);
        String ocsp = app.AdvOcspSign(DATA, 0x8004);
        assertEquals(cert("LAB_USERCERT_TSP"), app.TspSignCert);
        assertEquals(cert("LAB_USERCERT_OCSP"), app.OcspSignCert);
        assertTrue(app.AdvVerifySign(app.TspSignCert, DATA, tsp, 0x8004, 1));
        assertTrue(app.AdvVerifySign(app.OcspSignCert, DATA, ocsp, 0x8004, 1));
    }

    @Test
    public void envelopes() throws Exception {
        String enc = cert(ENC);
        // Each algorithm code seals once, and the envelope opens both by PIN and by label; code
        // 101 is rejected with -18006.
        for (int algo : new int[] {0x6603, 0x6801, 9}) {
            String env = app.AdvSealEnvelope(enc, algo, DATA);
            assertArrayEquals(DATA, app.AdvOpenEnvelope(PIN, env));
            assertArrayEquals(DATA, app.AdvOpenEnvelope(env, ENC, 0));
        }
        fails(-18006, app.AdvSealEnvelope(enc, 101, DATA));
        // The PKCS#7 variants take raw DER certificates and plain strings instead of Base64.
        byte[] pkcs7 = app.AdvGDCA_SealPkcs7Envelope(der(ENC + ".cer"), 0x6603, "hello world");
        assertEquals("hello world", app.AdvGDCA_OpenPkcs7Envelope(pkcs7, ENC, 0));
        byte[] sigCert = der(SIG + ".cer");
        byte[] signed = app.AdvGDCA_Pkcs7Sign(sigCert, "hello world", SIG, 0);
        assertEquals("hello world", app.AdvGDCA_Pkcs7Verify(sigCert, signed));
    }

    @Test
    public void symmetric() {
        for (int algo : new int[] {0x6603, 0x6801, 9}) {
            // The same three codes as the envelopes, each keyed by a text passphrase.
            String sealed = app.AdvSymmEncrypt(algo, "key text", DATA);
            assertArrayEquals(DATA, app.AdvSymmDecrypt(algo, "key text", sealed));
        }
        // Code 1 goes through the overloads without key text, and DATA must still round-trip.
        assertArrayEquals(DATA, app.AdvSymmDecrypt(1, app.AdvSymmEncrypt(1, DATA)));
    }

    @Test
    public void hash() throws Exception {
        for (int algo : new int[] {0x8004, 0x8003}) {
            // The JDK digest is the reference, checked on "hello world" and on a single byte.
            MessageDigest md = MessageDigest.getInstance(algo == 0x8004 ? "SHA-1" : "MD5");
            for (byte[] in : new byte[][] {DATA, {'a'}}) {
                assertEquals(b64(md.digest(in)), app.AdvHashData(algo, in));
            }
        }
    }

    @Test
    public void checkCert() throws Exception {
        // Without an explicit CA, a revoked certificate and another CA's root both fail with
        // -18009.
        assertTrue(app.AdvCheckCert(cert(SIG)));
        fails(-18009, app.AdvCheckCert(cert("revoked")));
        fails(-18009, app.AdvCheckCert(OTHER_CA));
        byte[] ca = der("CA_CERT.cer");
        byte[] sig = der(SIG + ".cer");
        byte[] other = Base64.getDecoder().decode(OTHER_CA);
        // With an explicit CA certificate, AdvCheckCert and AdvGDCAAuth must both accept the
        // signing certificate and refuse the foreign root.
        assertTrue(app.AdvCheckCert(sig, ca));
        assertFalse(app.AdvCheckCert(other, ca));
        assertTrue(app.AdvGDCAAuth(sig, ca));
        assertFalse(app.AdvGDCAAuth(other, ca));
    }

    @Test
    public void deviceAndLabels() throws Exception {
        assertEquals(0, app.AdvGDCA_CheckDevice());
        // Type 7 is expected to return the fixture file decoded as text and trimmed, not its
        // Base64 form.
        assertEquals(new String(der(SIG + ".cer")).trim(), app.AdvGDCA_ReadLabel(SIG, 7));
        // The public key is compared as Base64 of the key's X.509 encoding taken from the JDK
        // certificate.
        assertEquals(b64(x509(ENC).getPublicKey().getEncoded()), app.AdvGDCA_GetPubLicKey(ENC, 7));
        assertEquals(cert("LAB_USERCERT_OCSP"), app.AdvGetCert("LAB_USERCERT_OCSP", 0));
        // The old root comes back as raw DER bytes, not Base64.
        assertArrayEquals(der("CA_ROOT.cer"), app.GetOldRootCACert());
    }

    @Test
    public void changePin() {
        try {
            // A wrong old PIN must fail. After a correct change, a fresh instance must fail to log
            // in, showing that the change outlives this instance.
            assertNotEquals(0, app.AdvGDCA_ChangePin(2, "000000", "222222"));
            assertEquals(0, app.AdvGDCA_ChangePin(2, PIN, "222222"));
            assertNotEquals(0, new PSIApp().AdvGDCA_Login(2));
        } finally {
            // Restoring in finally keeps PIN valid for later tests even when an assert fails; the
            // login after it confirms the restore.
            app.AdvGDCA_ChangePin(2, "222222", PIN);
        }
        assertEquals(0, new PSIApp().AdvGDCA_Login(2));
    }

    @Test
    public void certInfo() throws Exception {
        X509Certificate x = x509(SIG);
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMddHHmmss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // want[type - 1] is the expected value for types 1 to 9: version 3, algorithm name, serial
        // in lowercase hex, issuer and subject in RFC 2253 form, validity as GMT yyyyMMddHHmmss,
        // Base64 public key, and the label.
        String[] want = {"3", x.getSigAlgName(), x.getSerialNumber().toString(16),
                x.getIssuerX500Principal().getName(), x.getSubjectX500Principal().getName(),
                gmt.format(x.getNotBefore()), gmt.format(x.getNotAfter()), b64(x.getPublicKey().getEncoded()), SIG};
        for (int type = 1; type <= 9; type++) {
            assertEquals(want[type - 1], app.AdvGetCertInfo(cert(SIG), type));
        }
        // Types just outside 1 to 9 give -18029.
        fails(-18029, app.AdvGetCertInfo(cert(SIG), 0));
        fails(-18029, app.AdvGetCertInfo(cert(SIG), 10));
        byte[] ski = x.getExtensionValue("2.5.29.14");
        // getExtensionValue wraps the value in an OCTET STRING, and dropping its two header bytes
        // leaves the raw extension value that PSIApp returns as text. This holds while that value
        // is under 128 bytes, where the length fits in one byte.
        assertEquals(new String(Arrays.copyOfRange(ski, 2, ski.length)), app.AdvGetExtensionValue(cert(SIG), "2.5.29.14"));
        // The certificate has no extended key usage, so the answer is "", with no failure checked.
        assertEquals("", app.AdvGetExtensionValue(cert(SIG), "2.5.29.37"));
    }

    @Test
    public void fileRoundTrip() throws Exception {
        String file = "target/psiapp-test.bin";
        // The write decodes Base64 and stores raw bytes, and the read returns them as Base64
        // again.
        assertTrue(app.AdvWriteToFile(file, b64(DATA)));
        assertArrayEquals(DATA, Files.readAllBytes(Paths.get(file)));
        assertEquals(b64(DATA), app.AdvReadFromFile(file));
        // An empty name and a missing directory give distinct statuses, -18041 and -18042; reading
        // an empty name gives -18040.
        fails(-18041, app.AdvWriteToFile("", b64(DATA)));
        fails(-18042, app.AdvWriteToFile("target/no-such-dir/psiapp-test.bin", b64(DATA)));
        fails(-18040, app.AdvReadFromFile(""));
    }

    @Test
    public void configWithoutLogFileOrDeviceType() throws Exception {
        try {
            // With the static log cleared, a config holding only DEVICE_TYPE, or only LOG_FILE,
            // must each make the constructor leave status -18044.
            TimeStampTest.setStatic("log", null);
            for (String config : new String[] {"<config><DEVICE_TYPE>2</DEVICE_TYPE></config>", "<config><LOG_FILE>gdca.log</LOG_FILE></config>"}) {
                Files.write(Paths.get("target/config-test.xml"), config.getBytes());
                TimeStampTest.setStatic("ConfigFileName", "target/config-test.xml");
                assertEquals(-18044, new PSIApp().GetCurStatus());
            }
        } finally {
            // The default name is restored in finally, and a new instance with it must report 0.
            TimeStampTest.setStatic("ConfigFileName", "gdca.xml");
        }
        assertEquals(0, new PSIApp().GetCurStatus());
    }

    @Test
    public void loginAndEnd() {
        app = new PSIApp();
        // The argument-free login also succeeds; after AdvPsiEnd, signing gives an empty result
        // and status -3.
        assertEquals(0, app.AdvGDCA_Login());
        assertNotEquals("", app.AdvSignData(PIN, DATA, 0x8004, 0));
        assertEquals(0, app.AdvPsiEnd());
        fails(-3, app.AdvSignData(PIN, DATA, 0x8004, 0));
    }
}
