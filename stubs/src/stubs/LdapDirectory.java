package stubs;

import java.net.InetAddress;
import java.security.cert.X509Certificate;

import com.fenvora.ClientConf;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;

/**
 * Stand-in for the LDAP directory: UnboundID's in-memory directory at the search base, holding the
 * store's certificates (userCertificate;binary) under cn=serial number in lower-case hex, and the
 * CA's CRL (certificateRevocationList;binary) in the CA's entry.
 */
public class LdapDirectory {

    private static final String[] LABELS = {"CA_CERT", "LAB_USERCERT_SIG", "LAB_USERCERT_ENC", "LAB_USERCERT_TSP", "LAB_USERCERT_OCSP", "revoked"};

    public static void main(String[] args) throws Exception {
        ClientConf conf = new ClientConf("gdca.xml");
        start(conf.getParamValue("SearchBase"), Integer.parseInt(conf.getParamValue("Port")));
    }

    public static InMemoryDirectoryServer start(String base, int port) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.add(new Entry(base));
        for (String label : LABELS) {
            X509Certificate cert = DeviceStore.cert(label);
            Entry entry = new Entry("cn=" + cert.getSerialNumber().toString(16) + "," + base);
            entry.addAttribute("userCertificate;binary", cert.getEncoded());
            if (label.equals("CA_CERT")) {
                entry.addAttribute("certificateRevocationList;binary", DeviceStore.read("CA_CERT.crl"));
            }
            server.add(entry);
        }
        server.startListening();
        return server;
    }
}
