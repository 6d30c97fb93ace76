package com.fenvora;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

import cryptoapi.pkiOper;
import stubs.DeviceStore;

/**
 * Stand-in for the crypto device. Each GDCA_* call PSIApp makes, in the form it makes it, does the
 * real work with BouncyCastle on the store in stubs/device: returns 0 or a negative error code,
 * writes its answer into out from index 0 and its length into outLen[0].
 */
public class FenvoRa {

    private static final int ERR_PARAM = -1;     // bad input, or the work failed
    private static final int ERR_PIN = -2;       // wrong PIN
    private static final int ERR_LOGIN = -3;     // private key used before a login
    private static final int ERR_LABEL = -4;     // no such label or label type
    private static final int ERR_VERIFY = -5;    // signature or certificate does not verify
    private static final int ERR_REVOKED = -6;   // certificate listed on the CRL
    private static final int ERR_BUFFER = -7;    // answer larger than the out buffer
    private static final int ERR_ALGO = -8;      // unknown algorithm id

    private static String pin;
    private static final Map<Integer, byte[]> symmKeys = new HashMap<Integer, byte[]>();
    private static final SecureRandom random = new SecureRandom();
    private boolean loggedIn = false;

    private interface Work {
        byte[] run() throws Exception;
    }

    private static class DeviceError extends Exception {
        final int code;

        DeviceError(int code) {
            this.code = code;
        }
    }

    public static FenvoRa getInstance(int devType) {
        return new FenvoRa();
    }

    public static int GDCA_Finalize() {
        return 0;
    }

    // ---------------------------------------------------------------- session

    public int GDCA_Login(int loginType, byte[] passwd, int passwdLen) {
        int rtn = check(() -> pinMatches(passwd, passwdLen));
        loggedIn = rtn == 0;
        return rtn;
    }

    public int GDCA_Logout() {
        loggedIn = false;
        return 0;
    }

    public int GDCA_ChangePin(int loginType, byte[] oldPin, int oldLen, byte[] newPin, int newLen) {
        return check(() -> {
            pinMatches(oldPin, oldLen);
            pin = new String(newPin, 0, newLen);
            return null;
        });
    }

    public int GDCA_CheckDevice() {
        return DeviceStore.DIR.isDirectory() ? 0 : ERR_PARAM;
    }

    // ---------------------------------------------------------------- labels

    public int GDCA_ReadLabel(byte[] label, int labelLen, int labelType, byte[] out, int[] outLen) {
        return call(out, outLen, () -> {
            if (labelType != 7 && labelType != 8) {
                throw new DeviceError(ERR_LABEL);
            }
            return certBytes(label, labelLen);
        });
    }

    public int GDCA_GetPubLicKey(byte[] label, int labelLen, int labelType, byte[] out, int[] outLen) {
        return call(out, outLen, () -> b64(DeviceStore.cert(certBytes(label, labelLen)).getPublicKey().getEncoded()));
    }

    // ---------------------------------------------------------------- encodings, random, digest

    public int GDCA_Base64Encode(byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> b64(in(in, inLen)));
    }

    public int GDCA_Base64Decode(byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> unb64(in(in, inLen)));
    }

    public int GDCA_OOpkiBase64Encode(byte[] in, int inLen, byte[] out, int[] outLen) {
        return GDCA_Base64Encode(in, inLen, out, outLen);
    }

    public int GDCA_OOpkiBase64Decode(byte[] in, int inLen, byte[] out, int[] outLen) {
        return GDCA_Base64Decode(in, inLen, out, outLen);
    }

    public int GDCA_OpkiGenerateRandom(int len, byte[] out, int[] outLen) {
        return call(out, outLen, () -> {
            byte[] bytes = new byte[len];
            random.nextBytes(bytes);
            return b64(bytes);
        });
    }

    public int GDCA_OpkiHashData(int algo, byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> {
            byte[] digest = new pkiOper().HashData(in(in, inLen), algo);
            if (digest.length == 0) {
                throw new DeviceError(ERR_ALGO);
            }
            return b64(digest);
        });
    }

    // ---------------------------------------------------------------- signatures

    public int GDCA_OpkiSignData(byte[] label, int labelLen, int labelType, byte[] cert, int certLen,
            byte[] in, int inLen, int algo, int signType, byte[] out, int[] outLen) {
        return call(out, outLen, () -> b64(sign(label, labelLen, labelType, certOf(unb64(in(cert, certLen))), in(in, inLen), algo, signType == 0)));
    }

    public int GDCA_OOpkiSignData(byte[] label, int labelLen, int labelType, byte[] cert, int certLen,
            byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> b64(sign(label, labelLen, labelType, certOf(unb64(in(cert, certLen))), in(in, inLen), 0x8004, false)));
    }

    public int GDCA_Pkcs7Sign(byte[] label, int labelLen, int labelType, byte[] cert, int certLen,
            byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> sign(label, labelLen, labelType, certOf(in(cert, certLen)), in(in, inLen), 0x8004, true));
    }

    public int GDCA_OpkiVerifyData(byte[] cert, int certLen, byte[] clear, int clearLen, byte[] sig, int sigLen,
            int algo, int signType) {
        return check(() -> verify(unb64(in(cert, certLen)), clearLen > 0 ? in(clear, clearLen) : null, unb64(in(sig, sigLen))));
    }

    public int GDCA_OOpkiVerifyData(byte[] cert, int certLen, byte[] clear, int clearLen, byte[] sig, int sigLen) {
        return GDCA_OpkiVerifyData(cert, certLen, clear, clearLen, sig, sigLen, 0x8004, 1);
    }

    public int GDCA_Pkcs7Verify(byte[] cert, int certLen, byte[] sig, int sigLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> verify(in(cert, certLen), null, in(sig, sigLen)));
    }

    // ---------------------------------------------------------------- envelopes

    public int GDCA_OpkiSealEnvelope(byte[] cert, int certLen, byte[] in, int inLen, int algo, byte[] out, int[] outLen) {
        return call(out, outLen, () -> b64(seal(unb64(in(cert, certLen)), in(in, inLen), algo)));
    }

    public int GDCA_OOpkiSealEnvelope(byte[] cert, int certLen, byte[] in, int inLen, byte[] out, int[] outLen) {
        return GDCA_OpkiSealEnvelope(cert, certLen, in, inLen, 0x6603, out, outLen);
    }

    public int GDCA_SealPkcs7Envelope(byte[] cert, int certLen, int algo, byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> seal(in(cert, certLen), in(in, inLen), algo));
    }

    public int GDCA_OpkiOpenEnvelope(byte[] label, int labelLen, int labelType, byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> open(label, labelLen, labelType, unb64(in(in, inLen))));
    }

    public int GDCA_OOpkiOpenEnvelope(byte[] label, int labelLen, int labelType, byte[] in, int inLen, byte[] out, int[] outLen) {
        return GDCA_OpkiOpenEnvelope(label, labelLen, labelType, in, inLen, out, outLen);
    }

    public int GDCA_OpenPkcs7Envelope(byte[] label, int labelLen, int labelType, byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> open(label, labelLen, labelType, in(in, inLen)));
    }

    // ---------------------------------------------------------------- symmetric ciphers

    public int GDCA_OpkiSymmCryptData(int encrypt, int algo, byte[] key, int keyLen, byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> encrypt == 1 ? b64(crypt(true, algo, in(key, keyLen), in(in, inLen)))
                : crypt(false, algo, in(key, keyLen), unb64(in(in, inLen))));
    }

    public int GDCA_SymmEncrypt(int keyObj, byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> crypt(true, 9, symmKey(keyObj), in(in, inLen)));
    }

    public int GDCA_SymmDecrypt(int keyObj, byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> crypt(false, 9, symmKey(keyObj), in(in, inLen)));
    }

    public int GDCA_OOpkiPbkEncrypt(byte[] passwd, int passwdLen, byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> {
            byte[] salt = new byte[8];
            random.nextBytes(salt);
            byte[] data = crypt(true, 101, pbkdf(in(passwd, passwdLen), salt), in(in, inLen));
            return b64(concat(salt, data));
        });
    }

    public int GDCA_OOpkiPbkDecrypt(byte[] passwd, int passwdLen, byte[] in, int inLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> {
            byte[] data = unb64(in(in, inLen));
            byte[] salt = Arrays.copyOf(data, 8);
            return crypt(false, 101, pbkdf(in(passwd, passwdLen), salt), Arrays.copyOfRange(data, 8, data.length));
        });
    }

    // ---------------------------------------------------------------- certificates and CRLs

    public int GDCA_VerifyCert(byte[] cert, int certLen, byte[] caCert, int caCertLen) {
        return check(() -> {
            certOf(in(cert, certLen)).verify(certOf(in(caCert, caCertLen)).getPublicKey());
            return null;
        });
    }

    public int GDCA_VerifyCrl(byte[] crl, int crlLen, byte[] caCert, int caCertLen) {
        return check(() -> {
            DeviceStore.crl(in(crl, crlLen)).verify(certOf(in(caCert, caCertLen)).getPublicKey());
            return null;
        });
    }

    public int GDCA_CheckCertByCrl(byte[] cert, int certLen, byte[] crl, int crlLen) {
        return check(() -> {
            if (DeviceStore.crl(in(crl, crlLen)).isRevoked(certOf(in(cert, certLen)))) {
                throw new DeviceError(ERR_REVOKED);
            }
            return null;
        });
    }

    public int GDCA_GetCertificateInfo(byte[] cert, int certLen, int infoType, byte[] out, int[] outLen) {
        return call(out, outLen, () -> {
            X509Certificate x509 = certOf(in(cert, certLen));
            SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
            date.setTimeZone(TimeZone.getTimeZone("GMT"));
            switch (infoType) {
                case 1: return String.valueOf(x509.getVersion()).getBytes();
                case 2: return x509.getSigAlgName().getBytes();
                case 3: return x509.getSerialNumber().toString(16).getBytes();
                case 4: return x509.getIssuerX500Principal().getName().getBytes();
                case 5: return x509.getSubjectX500Principal().getName().getBytes();
                case 6: return date.format(x509.getNotBefore()).getBytes();
                case 7: return date.format(x509.getNotAfter()).getBytes();
                case 8: return b64(x509.getPublicKey().getEncoded());
                case 9:
                    RDN[] cn = new JcaX509CertificateHolder(x509).getSubject().getRDNs(BCStyle.CN);
                    return cn.length == 0 ? new byte[0] : ((ASN1String) cn[0].getFirst().getValue()).getString().getBytes();
                default: throw new DeviceError(ERR_PARAM);
            }
        });
    }

    public int GDCA_OOpkiGenCert(byte[] signCert, int signCertLen, byte[] encCert, int encCertLen, byte[] out, int[] outLen) {
        return call(out, outLen, () -> (new String(in(signCert, signCertLen)) + "," + new String(in(encCert, encCertLen))).getBytes());
    }

    public int GDCA_OOpkiAnalyzeCert(byte[] certs, int certsLen, int certType, byte[] out, int[] outLen) {
        return call(out, outLen, () -> new String(in(certs, certsLen)).split(",")[certType].getBytes());
    }

    // ---------------------------------------------------------------- helpers

    /** Runs the work and copies its answer to out; any failure becomes an error code. */
    private static int call(byte[] out, int[] outLen, Work work) {
        try {
            byte[] answer = work.run();
            if (answer.length > out.length) {
                return ERR_BUFFER;
            }
            System.arraycopy(answer, 0, out, 0, answer.length);
            outLen[0] = answer.length;
            return 0;
        } catch (DeviceError e) {
            return e.code;
        } catch (Exception e) {
            return ERR_PARAM;
        }
    }

    /** Runs work that gives no answer: 0, or the error it failed with. */
    private static int check(Work work) {
        return call(new byte[0], new int[1], () -> {
            work.run();
            return new byte[0];
        });
    }

    private static byte[] in(byte[] data, int len) {
        return Arrays.copyOf(data, len);
    }

    private static byte[] b64(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    private static byte[] unb64(byte[] text) {
        return Base64.getDecoder().decode(new String(text).replaceAll("\\s", ""));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static X509Certificate certOf(byte[] der) throws Exception {
        return DeviceStore.cert(der);
    }

    private static byte[] pinMatches(byte[] passwd, int passwdLen) throws Exception {
        if (pin == null) {
            pin = new String(DeviceStore.read("PIN")).trim();
        }
        if (!pin.equals(new String(passwd, 0, passwdLen))) {
            throw new DeviceError(ERR_PIN);
        }
        return null;
    }

    private static byte[] certBytes(byte[] label, int labelLen) throws Exception {
        try {
            return DeviceStore.read(new String(label, 0, labelLen) + ".cer");
        } catch (java.io.IOException e) {
            throw new DeviceError(ERR_LABEL);
        }
    }

    /** The private key behind a label, types 4 (sign) and 5 (encrypt), once logged in. */
    private PrivateKey key(byte[] label, int labelLen, int labelType) throws Exception {
        if (!loggedIn) {
            throw new DeviceError(ERR_LOGIN);
        }
        if (labelType != 4 && labelType != 5) {
            throw new DeviceError(ERR_LABEL);
        }
        try {
            return DeviceStore.key(new String(label, 0, labelLen));
        } catch (java.io.IOException e) {
            throw new DeviceError(ERR_LABEL);
        }
    }

    private byte[] sign(byte[] label, int labelLen, int labelType, X509Certificate cert, byte[] data, int algo, boolean attach) throws Exception {
        PrivateKey key = key(label, labelLen, labelType);
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC")
                .build(algo == 0x8003 ? "MD5withRSA" : "SHA1withRSA", key, cert));
        gen.addCertificate(new JcaX509CertificateHolder(cert));
        return gen.generate(new CMSProcessableByteArray(data), attach).toASN1Structure().getEncoded(ASN1Encoding.DER);
    }

    /** Verifies a CMS signature with the certificate, over data when given; gives the signed content. */
    private static byte[] verify(byte[] cert, byte[] data, byte[] sig) throws Exception {
        CMSSignedData signed = data == null ? new CMSSignedData(sig) : new CMSSignedData(new CMSProcessableByteArray(data), sig);
        for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(certOf(cert)))) {
                throw new DeviceError(ERR_VERIFY);
            }
        }
        return (byte[]) signed.getSignedContent().getContent();
    }

    private static byte[] seal(byte[] cert, byte[] data, int algo) throws Exception {
        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
        gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(certOf(cert)).setProvider("BC"));
        return gen.generate(new CMSProcessableByteArray(data),
                new JceCMSContentEncryptorBuilder(cipher(algo)).setProvider("BC").build()).toASN1Structure().getEncoded(ASN1Encoding.DER);
    }

    private byte[] open(byte[] label, int labelLen, int labelType, byte[] envelope) throws Exception {
        PrivateKey key = key(label, labelLen, labelType);
        return new CMSEnvelopedData(envelope).getRecipientInfos().getRecipients().iterator().next()
                .getContent(new JceKeyTransEnvelopedRecipient(key).setProvider("BC"));
    }

    /** The cipher behind each symmetric algorithm id. */
    private static ASN1ObjectIdentifier cipher(int algo) throws DeviceError {
        switch (algo) {
            case 0x6603: return CMSAlgorithm.DES_EDE3_CBC;
            case 0x6801: return CMSAlgorithm.RC2_CBC;
            case 9: return CMSAlgorithm.AES128_CBC;
            case 101: return CMSAlgorithm.AES256_CBC;
            default: throw new DeviceError(ERR_ALGO);
        }
    }

    /** CBC encryption under a key made from the key material by SHA-256; the IV leads the cipher text. */
    private static byte[] crypt(boolean encrypt, int algo, byte[] keyMaterial, byte[] in) throws Exception {
        ASN1ObjectIdentifier oid = cipher(algo);
        int keyLen = algo == 0x6603 ? 24 : algo == 101 ? 32 : 16;
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyMaterial), keyLen);
        Cipher c = Cipher.getInstance(oid.getId(), "BC");
        byte[] iv = new byte[c.getBlockSize()];
        if (encrypt) {
            random.nextBytes(iv);
        } else {
            iv = Arrays.copyOf(in, iv.length);
            in = Arrays.copyOfRange(in, iv.length, in.length);
        }
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, oid.getId()), new IvParameterSpec(iv));
        byte[] result = c.doFinal(in);
        return encrypt ? concat(iv, result) : result;
    }

    private static synchronized byte[] symmKey(int keyObj) {
        return symmKeys.computeIfAbsent(keyObj, k -> {
            byte[] key = new byte[16];
            random.nextBytes(key);
            return key;
        });
    }

    private static byte[] pbkdf(byte[] passwd, byte[] salt) throws Exception {
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(new String(passwd).toCharArray(), salt, 10000, 256)).getEncoded();
    }
}
