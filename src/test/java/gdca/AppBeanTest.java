/*
 * Tests AppBean through one session, made once by new AppBean(2) in @BeforeClass and shared by all
 * tests. Tests that replace it, the wrong-PIN and main tests, build a new one before they end so
 * later tests still get a working instance. Device certificates are read from files under
 * stubs/device and compared with what AppBean returns. The printed helper captures System.out,
 * because AppBean reports some failures and its progress only by printing. The fixed Base64
 * certificates JDUSER and GDCA1 feed CheckCert and GetTrustID.
 */
package gdca;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvora.PSIApp;

public class AppBeanTest {

    /**
     * Expected to pass CheckCert under "jd" only.
     */
    public static final String JDUSER = "MIIC/jCCAmegAwIBAgIDARCvMA0GCSqGSIb3DQEBBQUAMIGKMQ0wCwYDVQQGHgQAQwBOMQ0wCwYDVQQIHgRef4l/MQ8wDQYDVQQHHgZziWeXXgIxFzAVBgNVBAoeDnOJZ5deAk66bBFlP16cMR8wHQYDVQQLHhZziWeXXgJelHUoW4lRaHuhdAZOLV/DMR8wHQYDVQQDHhZziWeXXgJ1NVtQZT9SoVuJUWh8+37fMB4XDTA3MDUxMzE2MDAwMFoXDTA4MDUxMjE2MDAwMFowgZgxCzAJBgNVBAYTAkNOMRcwFQYDVQQDHg5ziWeXXgJP4WBvTi1fwzENMAsGA1UECB4EXn+JfzEPMA0GA1UEBx4Gc4lnl14CMRcwFQYDVQQKHg5ziWeXXgJP4WBvTi1fwzEXMBUGA1UECx4Oc4lnl14CTrpsEWU/XpwxHjAcBgkqhkiG9w0BCQEWD3hpZWNxQGd4MTYzLm5ldDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAxUmTNCK2gUGO5cAYxFewiZoniHlFKnYwPC/zufyu44OOXZtDiPrzpHPgYC919KQ1ORBm+SZTJ04Cvz0VEW+U16BAkgeAS3AIpUC5Fh54uOM79eFWHISZLP0auX5tm5R0JqSN+IOVn7K40G8uCHOlfd09oFuvdTRpe3nfyKwcSxsCAwEAAaNiMGAwDAYDVR0TBAUwAwEBADAOBgNVHQ8BAf8EBAMCBaAwEQYJYIZIAYb4QgEBBAQDAgVgMC0GA1UdHwQmMCQwIqAgoB6GHGh0dHA6Ly8xOTIuMTY4LjEyLjM2L0VjYS5jcmwwDQYJKoZIhvcNAQEFBQADgYEAiS4ZS2PTO3CwXoWueBnyYFFeHnWTqJwg5unf0c2o/oTZx+PNhe6f9dKmc8kX4umyBZ8jaYYzj/rrAxaHh+Q5/09AqPwa8VurckIkIopXfy1dp7S8z9CRAnKwvEQCgwTQzAODTba+UrD0seXqU5rmVVoYospzK258Be33hzjoYNY=";
    /**
     * Expected to pass CheckCert under "gdca" only and to give the trust id 007202012070381647.
     */
    public static final String GDCA1 = "MIIDkzCCAvygAwIBAgIPBwACIBIHAxEAAAAAKYAmMA0GCSqGSIb3DQEBBQUAMIIBJDENMAsGA1UEBh4EAEMATjEbMBkGA1UECB4SAEcAdQBhAG4AZwBkAG8AbgBnMRswGQYDVQQHHhIARwB1AGEAbgBnAHoAaABvAHUxPTA7BgNVBAoeNABHAEQAQwBBACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkxRzBFBgNVBAsePgBHAHUAYQBuAGcAZABvAG4AZwAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5MVEwTwYDVQQDHkgARwBEAEMAQQAgAEcAdQBhAG4AZwBkAG8AbgBnACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkwHhcNMTIwNzAyMTYwMDAwWhcNMTMwNzAyMTYwMDAwWjBPMQ0wCwYDVQQGHgQAQwBOMQ8wDQYDVQQIHgZef04cdwExDzANBgNVBAceBl5/Xd5eAjENMAsGA1UECh4EbUuL1TENMAsGA1UEAx4EbUuL1TCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAzmDWLwLS5KeUhL0nZbJTrW0slBMON6S0Nin4s2JsUKix9EqwtrLhNlqxxK4A4ooHy6Kxa4T1xXccjoesbAwvExL0t1k0x7nO3Otu6ryI0A/hWEqVWC8HWa9mp//tNlnp/iiFSCKzt0/ZXu+YjLYT35TNkIiv7tNMO0zrPakB5YECAwEAAaOBmTCBljAfBgNVHSMEGDAWgBR3QwkQ9xWLOrAR0kx7B5QE8BRURjAdBgNVHQ4EFgQUnNihHz2N4ayh9eW+geou7FX2WdAwCwYDVR0PBAQDAgbAMBMGBSpWCwcDBAoTCDIzNDMyNDQ0MBUGBSpWFQECBAxnZHNhdC5jb20uY24wGwYFKlYVAQMEEjAwNzIwMjAxMjA3MDM4MTY0NzANBgkqhkiG9w0BAQUFAAOBgQBpWGrMVB75cvImDLZVc1/cKMNS5qwOo/pxg+vAmceBsjYL8fu88cxpX5C7GrxszlqtXFPccctGh+qUfvzcywFyj1RsiTdBud/4MvZZov3kcrgFpat85KBKyjR6rXk1ZkR8rMhei2NAa3iLexlhFlKaA9GV+Dtd90qbbZn1sVsjBQ==";
    static AppBean app;

    @BeforeClass
    public static void login() {
        app = new AppBean(2);
    }

    static byte[] store(String name) throws Exception {
        // Reads the raw file bytes from stubs/device, relative to the working directory.
        return Files.readAllBytes(Paths.get("stubs/device", name));
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Runs the code and gives what it printed. */
    static String printed(Runnable code) {
        // The old stream is restored in finally, so output is not left captured even if code
        // throws; the text is decoded with the platform default charset.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            code.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void wrongPinFailsLoginAndKeyUse() {
        PSIApp psi = new PSIApp();
        // Changing the PIN makes the next AppBean login fail; finally changes it back and builds a
        // new session so later tests are not affected.
        assertEquals(0, psi.AdvGDCA_ChangePin(2, "111111", "222222"));
        try {
            String out = printed(() -> app = new AppBean(2));
            assertTrue(out, out.contains("AdvGDCA_Login error"));
            // After a failed login, signing gives an empty string instead of throwing.
            assertEquals("", app.SignData("text"));
        } finally {
            psi.AdvGDCA_ChangePin(2, "222222", "111111");
            app = new AppBean(2);
        }
    }

    @Test
    public void checkCertAgainstEmbeddedRoots() throws Exception {
        String own = b64(store("LAB_USERCERT_SIG.cer"));
        assertTrue(app.CheckCert("gdca", GDCA1));
        assertFalse(app.CheckCert("gdca", JDUSER));
        assertTrue(app.CheckCert("jd", JDUSER));
        assertFalse(app.CheckCert("jd", own));
    }

    @Test
    public void getCertGivesDeviceCertificates() throws Exception {
        // Type 1 is the encryption certificate and type 2 the signing certificate, each given as
        // plain Base64 of the file bytes.
        assertEquals(b64(store("LAB_USERCERT_ENC.cer")), app.GetCert(1));
        assertEquals(b64(store("LAB_USERCERT_SIG.cer")), app.GetCert(2));
    }

    @Test
    public void signThenVerify() {
        String signed = app.SignData("pay 100");
        assertEquals("pay 100", app.VerifyData(app.GetCert(2), signed));
        byte[] der = Base64.getDecoder().decode(signed);
        // Flipping one bit near the end of the DER must make VerifyData give an empty string
        // instead of the text.
        der[der.length - 5] ^= 1;
        assertEquals("", app.VerifyData(app.GetCert(2), b64(der)));
    }

    @Test
    public void encryptThenDecrypt() {
        String envelope = app.EncData("secret text", app.GetCert(1));
        String[] opened = new String[1];
        // Decryption runs while output is captured, so the test can check that the clear text is
        // never printed.
        String out = printed(() -> opened[0] = app.DecData(envelope));
        assertEquals("secret text", opened[0]);
        assertFalse(out, out.contains("secret text"));
        assertEquals("", app.EncData("secret text", ""));
        // An empty certificate, or Base64 that is not a certificate, gives an empty envelope
        // rather than an exception.
        assertEquals("", app.EncData("secret text", "AAAA"));
    }

    @Test
    public void trustIdFromExtensionsOrSerial() throws Exception {
        assertEquals("007202012070381647", app.GetTrustID("gdca", GDCA1));
        // For any type other than "gdca", the expected value for the device signing certificate is
        // 1001.
        assertEquals("1001", app.GetTrustID("other", b64(store("LAB_USERCERT_SIG.cer"))));
    }

    @Test
    public void randomHashAndCertNum() throws Exception {
        String random = app.GetRandom(16);
        assertEquals(16, Base64.getDecoder().decode(random).length);
        assertNotEquals(random, app.GetRandom(16));
        assertEquals("", app.GetRandom(0));
        assertEquals(b64(MessageDigest.getInstance("SHA-1").digest("abc".getBytes())), app.HashDate("abc"));
        byte[] cert = store("LAB_USERCERT_SIG.cer");
        StringBuilder hex = new StringBuilder();
        // The certificate number is expected as lowercase hex of the SHA-1 over the DER bytes, two
        // digits per byte via %02x.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(cert)) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), app.getCertNum(b64(cert)));
    }

    @Test
    public void endRelAndMainRunToTheEnd() {
        assertTrue(printed(AppBean::EndRel).contains("release Ok"));
        String out = printed(() -> {
            try {
                AppBean.main(new String[0]);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so any exception from main is wrapped.
                throw new RuntimeException(e);
            }
        });
        // main ends with a release, as its "release Ok" output shows, so a new session is built
        // for the tests that follow.
        app = new AppBean(2);
        assertTrue(out, out.contains("sign source data=1"));
        assertTrue(out, out.contains("ttt========MI"));
        assertTrue(out, out.contains("gdca check=true"));
        assertTrue(out, out.contains("te===true"));
        assertTrue(out, out.contains("release Ok"));
    }
}
