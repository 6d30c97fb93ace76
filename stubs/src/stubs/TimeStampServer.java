package stubs;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.fenvora.ClientConf;

/**
 * Stand-in for the time-stamp server: getTimeStamp answers an RFC 3161 response signed by
 * LAB_USERCERT_TSP (SHA-1, accuracy, ordering, the request's nonce, no certificates); getTime
 * answers the time as yyyyMMddHHmmssZ. It shows the proposer each request names.
 */
public class TimeStampServer extends SoapServer {

    /** The proposer named by the last time-stamp request. */
    public static volatile String lastProposer;
    /**
     * Serial numbers start again at 1 each time this server starts, so tokens from separate runs
     * can share a serial; RFC 3161 requires every token a TSA issues to have a unique serial
     * number.
     */
    private long serial = 1;

    public static void main(String[] args) throws Exception {
        new TimeStampServer().start(Integer.parseInt(new ClientConf("gdca.xml").getParamValue("TspSoapPort")));
    }

    protected synchronized String answer(String operation, String in) throws Exception {
        if (operation.equals("getTime")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.format(new Date());
        }
        if (!operation.equals("getTimeStamp")) {
            throw new IllegalArgumentException("unknown operation " + operation);
        }
        TimeStampRequest request = new TimeStampRequest(withoutProposer(Base64.getMimeDecoder().decode(in)));
        TimeStampTokenGenerator generator = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").build("SHA1withRSA",
                        DeviceStore.key("LAB_USERCERT_TSP"), DeviceStore.cert("LAB_USERCERT_TSP")),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                new ASN1ObjectIdentifier("1.2.3.4.1"));
        generator.setAccuracySeconds(1);
        generator.setOrdering(true);
        TimeStampResp response = new TimeStampResp(new PKIStatusInfo(PKIStatus.granted),
                generator.generate(request, BigInteger.valueOf(serial++), new Date()).toCMSSignedData().toASN1Structure());
        return Base64.getEncoder().encodeToString(response.getEncoded(ASN1Encoding.DER));
    }

    /** The request without its trailing proposer (tag 0x1E, GBK bytes), which RFC 3161 lacks. */
    private static byte[] withoutProposer(byte[] der) throws Exception {
        ASN1EncodableVector fields = new ASN1EncodableVector();
        lastProposer = "";
        for (int pos = header(der, 0)[0]; pos < der.length; ) {
            int[] tl = header(der, pos);
            int end = pos + tl[0] + tl[1];
            if (der[pos] == 0x1E) {
                lastProposer = new String(der, pos + tl[0], tl[1], "GBK");
                System.out.println("TimeStampServer: proposer " + lastProposer);
            } else {
                fields.add(ASN1Primitive.fromByteArray(java.util.Arrays.copyOfRange(der, pos, end)));
            }
            pos = end;
        }
        return new DERSequence(fields).getEncoded();
    }

    /** The header length and content length of the DER element at pos. */
    private static int[] header(byte[] der, int pos) {
        int len = der[pos + 1] & 0xFF;
        int head = 2;
        if (len > 0x7F) {
            head += len & 0x7F;
            len = 0;
            for (int i = pos + 2; i < pos + head; i++) {
                len = (len << 8) | (der[i] & 0xFF);
            }
        }
        return new int[] {head, len};
    }
}
