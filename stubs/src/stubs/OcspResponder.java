package stubs;

import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.fenvora.ClientConf;

/**
 * Stand-in for the OCSP responder: checkCert answers each requested certificate good, or revoked
 * when the CA's CRL in stubs/device lists its serial, or unknown when the request's issuer name and
 * key hashes are not the CA's, signed by LAB_USERCERT_OCSP.
 */
public class OcspResponder extends SoapServer {

    public static void main(String[] args) throws Exception {
        new OcspResponder().start(Integer.parseInt(new ClientConf("gdca.xml").getParamValue("OCSPSoapPort")));
    }

    protected String answer(String operation, String in) throws Exception {
        if (!operation.equals("checkCert")) {
            throw new IllegalArgumentException("unknown operation " + operation);
        }
        OCSPReq request = new OCSPReq(Base64.getMimeDecoder().decode(in));
        X509CRL crl = DeviceStore.crl(DeviceStore.read("CA_CERT.crl"));
        X509Certificate cert = DeviceStore.cert("LAB_USERCERT_OCSP");
        X509CertificateHolder ca = new X509CertificateHolder(DeviceStore.read("CA_CERT.cer"));
        DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
        BasicOCSPRespBuilder builder = new JcaBasicOCSPRespBuilder(cert.getPublicKey(), digests.get(RespID.HASH_SHA1));
        for (Req req : request.getRequestList()) {
            X509CRLEntry entry = crl.getRevokedCertificate(req.getCertID().getSerialNumber());
            builder.addResponse(req.getCertID(), !req.getCertID().matchesIssuer(ca, digests) ? new UnknownStatus()
                    : entry == null ? CertificateStatus.GOOD : new RevokedStatus(entry.getRevocationDate(), CRLReason.unspecified));
        }
        return Base64.getEncoder().encodeToString(new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(DeviceStore.key("LAB_USERCERT_OCSP")),
                        new X509CertificateHolder[] {new JcaX509CertificateHolder(cert)}, new Date())).getEncoded());
    }
}
