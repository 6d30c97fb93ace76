package stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the crypto device's storage: the files of stubs/device (a test CA, the label
 * certificates and PKCS#8 keys, the CA's CRL and the PIN), shared by the device and server stand-ins.
 */
public class DeviceStore {

    public static final File DIR = new File("stubs/device");

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public static byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(DIR, name).toPath());
    }

    public static X509Certificate cert(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    public static X509Certificate cert(String label) throws Exception {
        return cert(read(label + ".cer"));
    }

    public static PrivateKey key(String label) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(read(label + ".key")));
    }

    public static X509CRL crl(byte[] der) throws Exception {
        return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
    }
}
