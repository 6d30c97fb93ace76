/*
 * Exercises PSIJNI under both type values, whose routing means the same call can give different
 * results. For example, Base64 encoding under type 2 hands the input back unchanged, and only type
 * 0 supports certificate bundles. Every test first opens a handle through pkiInit and getHandle,
 * passes text in PKI_DATA objects, and compares return codes, with 0 as success. Expected
 * certificates come from PSIAppTest's fixture helpers.
 */
package com.fenvora;

import static com.fenvora.PSIAppTest.OTHER_CA;
import static com.fenvora.PSIAppTest.PIN;
import static com.fenvora.PSIAppTest.b64;
import static com.fenvora.PSIAppTest.cert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Base64;

import org.junit.Test;

/** PSIJNI: type 0 goes to PSIApp's AdvGDCA_OOpki* calls, type 2 to the generic ones. */
public class PSIJNITest {

    /**
     * The loops below run each check once per type.
     */
    private static final int[] TYPES = {0, 2};
    private static final String TEXT = "hello world";

    private static PSIJNI open(int type) {
        PSIJNI p = new PSIJNI(type);
        // pkiInit returning 0 and handle 0 are checked before any other call in every test.
        assertEquals(0, p.pkiInit());
        assertEquals(0, p.getHandle());
        return p;
    }

    private static PKI_DATA data(String text) {
        PKI_DATA d = new PKI_DATA();
        // Stores the text as bytes in the platform default charset.
        d.setValueString(text);
        return d;
    }

    private static PKI_DATA label(PSIJNI p, String name) {
        PKI_DATA d = new PKI_DATA();
        // Reads by short name and asserts success; readLabel shows that unknown names also return
        // 0.
        assertEquals(0, p.pkiReadLabel(0, name, 0, d));
        return d;
    }

    private static int check(PSIJNI p, String cert, String root) {
        // The two trailing outputs are ignored, and only the return code is compared.
        return p.pkiCheckCert(0, data(cert), data(root), new PKI_DATA(), new PKI_DATA());
    }

    @Test
    public void handle() {
        for (int t : TYPES) {
            PSIJNI p = open(t);
            // Releasing the handle and ending the session must both return 0 for either type.
            assertEquals(0, p.destroyHandle(0));
            assertEquals(0, p.pkiEnd());
        }
        PSIApp app = new PSIApp();
        try {
            // After the PIN changes, a new PSIJNI of either type gets handle -1; finally puts the
            // old PIN back.
            assertEquals(0, app.AdvGDCA_ChangePin(2, PIN, "222222"));
            for (int t : TYPES) {
                assertEquals(-1, new PSIJNI(t).getHandle());
            }
        } finally {
            app.AdvGDCA_ChangePin(2, "222222", PIN);
        }
    }

    @Test
    public void base64() {
        for (int t : TYPES) {
            PSIJNI p = open(t);
            PKI_DATA enc = new PKI_DATA();
            PKI_DATA dec = new PKI_DATA();
            assertEquals(0, p.pkiBase64Encode(0, data(TEXT), enc));
            // Type 0 yields standard Base64, e.g. "hello world" becomes aGVsbG8gd29ybGQ=, while
            // type 2 leaves the text as is; both decode back to the text.
            assertEquals(t == 0 ? b64(TEXT.getBytes()) : TEXT, enc.getValueString());
            assertEquals(0, p.pkiBase64Decode(0, enc, dec));
            assertEquals(TEXT, dec.getValueString());
        }
    }

    @Test
    public void readLabel() throws Exception {
        // Short names map to device labels, and each read must equal the Base64 of that label's
        // fixture.
        String[][] labels = {{"sign_cert", "LAB_USERCERT_SIG"}, {"enc_cert", "LAB_USERCERT_ENC"},
                {"ca_cert", "CA_CERT"}, {"ca_root", "CA_ROOT"}};
        for (int t : TYPES) {
            PSIJNI p = open(t);
            for (String[] l : labels) {
                assertEquals(cert(l[1]), label(p, l[0]).getValueString());
            }
            PKI_DATA out = data("x");
            // An unknown name still returns 0 but empties the output, so only its content shows
            // the miss.
            assertEquals(0, p.pkiReadLabel(0, "unknown", 0, out));
            assertEquals("", out.getValueString());
        }
    }

    @Test
    public void checkCertAgainstGivenRoot() throws Exception {
        PSIJNI p = open(0);
        // Type 0 accepts a certificate under CA_ROOT and refuses the other CA's root, yet accepts
        // that root when it is checked against itself.
        assertEquals(0, check(p, cert("LAB_USERCERT_SIG"), cert("CA_ROOT")));
        assertEquals(-18009, check(p, OTHER_CA, cert("CA_ROOT")));
        assertEquals(0, check(p, OTHER_CA, OTHER_CA));
    }

    @Test
    public void checkCertAgainstDevice() throws Exception {
        PSIJNI p = open(2);
        // With an empty root under type 2, the signing certificate passes and the revoked one gets
        // -18009.
        assertEquals(0, check(p, cert("LAB_USERCERT_SIG"), ""));
        assertEquals(-18009, check(p, cert("revoked"), ""));
    }

    @Test
    public void signAndVerifyType0() {
        PSIJNI p = open(0);
        PKI_DATA sig = new PKI_DATA();
        PKI_DATA bundle = new PKI_DATA();
        assertEquals(0, p.pkiSignData(0, "sign_cert", "key", data(TEXT), sig));
        // Type 0 verifies against a pkiGenCert bundle of the signing certificate and CA_ROOT, not
        // the bare certificate; signing with enc_cert returns -1.
        assertEquals(0, p.pkiGenCert(0, label(p, "sign_cert"), label(p, "ca_root"), bundle));
        assertEquals(0, p.pkiVerifyData(0, bundle, data(TEXT), sig));
        assertNotEquals(0, p.pkiVerifyData(0, bundle, data("other text"), sig));
        assertEquals(-1, p.pkiSignData(0, "enc_cert", "key", data(TEXT), new PKI_DATA()));
    }

    @Test
    public void signAndVerifyType2() {
        PSIJNI p = open(2);
        PKI_DATA sig = new PKI_DATA();
        PKI_DATA cert = label(p, "sign_cert");
        assertEquals(0, p.pkiSignData(0, "sign_cert", "key", data(TEXT), sig));
        // Type 2 verifies against the bare signing certificate read from its label.
        assertEquals(0, p.pkiVerifyData(0, cert, data(TEXT), sig));
        assertNotEquals(0, p.pkiVerifyData(0, cert, data("other text"), sig));
    }

    @Test
    public void envelope() {
        for (int t : TYPES) {
            PSIJNI p = open(t);
            PKI_DATA env = new PKI_DATA();
            PKI_DATA out = new PKI_DATA();
            // The envelope is sealed to the encryption certificate and opened by label and PIN.
            assertEquals(0, p.pkiSealEnvelope(0, label(p, "enc_cert"), 0x6603, data(TEXT), env));
            assertEquals(0, p.pkiOpenEnvelope(0, "enc_cert", PIN, env, out));
            assertEquals(TEXT, out.getValueString());
        }
    }

    @Test
    public void random() {
        for (int t : TYPES) {
            PKI_DATA out = new PKI_DATA();
            assertEquals(0, open(t).pkiGenerateRandom(0, 16, out));
            // The output is Base64, so 16 random bytes come back as 24 characters that decode to
            // 16 bytes.
            assertEquals(16, Base64.getDecoder().decode(out.getValueString()).length);
        }
    }

    @Test
    public void genAndAnalyzeCert() {
        PSIJNI p = open(0);
        PKI_DATA sign = label(p, "sign_cert");
        PKI_DATA enc = label(p, "enc_cert");
        PKI_DATA bundle = new PKI_DATA();
        PKI_DATA out = new PKI_DATA();
        // A bundle of two certificates yields each one unchanged at index 0 or 1; type 2 returns
        // -1 for both calls.
        assertEquals(0, p.pkiGenCert(0, sign, enc, bundle));
        assertEquals(0, p.pkiAnalyzeCert(0, 0, bundle, out));
        assertEquals(sign.getValueString(), out.getValueString());
        assertEquals(0, p.pkiAnalyzeCert(0, 1, bundle, out));
        assertEquals(enc.getValueString(), out.getValueString());
        PSIJNI p2 = open(2);
        assertEquals(-1, p2.pkiGenCert(0, sign, enc, new PKI_DATA()));
        assertEquals(-1, p2.pkiAnalyzeCert(0, 0, bundle, new PKI_DATA()));
    }

    @Test
    public void passwordEncryption() {
        // Password encryption is reached through PSIApp after AdvGDCA_Login(0); a wrong password
        // must not give back the text.
        PSIApp app = new PSIApp();
        assertEquals(0, app.AdvGDCA_Login(0));
        String sealed = app.AdvGDCA_OOpkiPbkEncrypt("secret", TEXT);
        assertEquals(TEXT, app.AdvGDCA_OOpkiPbkDecrypt("secret", sealed));
        assertNotEquals(TEXT, app.AdvGDCA_OOpkiPbkDecrypt("wrong", sealed));
    }

    @Test
    public void chineseTextType0() {
        PSIJNI p = open(0);
        PKI_DATA bundle = new PKI_DATA();
        // One bundle, built before the loop, verifies every text.
        assertEquals(0, p.pkiGenCert(0, label(p, "sign_cert"), label(p, "ca_root"), bundle));
        PSIApp app = new PSIApp();
        assertEquals(0, app.AdvGDCA_Login(0));
        // Full-width punctuation and CJK characters test the byte handling in signing, envelopes,
        // Base64 and password encryption.
        for (String text : new String[] {"金额：100元", "数量：100件"}) {
            PKI_DATA sig = new PKI_DATA();
            PKI_DATA env = new PKI_DATA();
            PKI_DATA enc = new PKI_DATA();
            PKI_DATA out = new PKI_DATA();
            assertEquals(0, p.pkiSignData(0, "sign_cert", "key", data(text), sig));
            assertEquals(0, p.pkiVerifyData(0, bundle, data(text), sig));
            // Changing 100 to 999 alters three characters, which must break verification.
            assertNotEquals(0, p.pkiVerifyData(0, bundle, data(text.replace("100", "999")), sig));
            assertEquals(0, p.pkiSealEnvelope(0, label(p, "enc_cert"), 0x6603, data(text), env));
            assertEquals(0, p.pkiOpenEnvelope(0, "enc_cert", PIN, env, out));
            assertEquals(text, out.getValueString());
            assertEquals(0, p.pkiBase64Encode(0, data(text), enc));
            assertEquals(0, p.pkiBase64Decode(0, enc, out));
            assertEquals(text, out.getValueString());
            // The passwords are Chinese too, and the second differs from the first in one
            // character.
            String sealed = app.AdvGDCA_OOpkiPbkEncrypt("口令一", text);
            assertEquals(text, app.AdvGDCA_OOpkiPbkDecrypt("口令一", sealed));
            assertNotEquals(text, app.AdvGDCA_OOpkiPbkDecrypt("口令二", sealed));
        }
    }
}
