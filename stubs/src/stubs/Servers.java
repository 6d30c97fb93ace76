package stubs;

/**
 * Starts the three server stand-ins (time stamps, OCSP, LDAP) on gdca.xml's ports.
 */
public class Servers {

    public static void main(String[] args) throws Exception {
        TimeStampServer.main(args);
        OcspResponder.main(args);
        LdapDirectory.main(args);
        System.out.println("stand-in servers started");
    }
}
