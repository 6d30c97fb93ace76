/*
 * Runs each test against an in-memory directory started fresh before it and shut down after, with
 * a PSIApp logged in through AdvGDCA_Login(2). Lookups must return the fixture's Base64 DER, or an
 * empty string together with a failure status.
 */
package com.fenvora;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.LdapDirectory;

public class LDAPTest {

    InMemoryDirectoryServer directory;
    PSIApp psi;

    @Before
    public void start() throws Exception {
        directory = LdapDirectory.start("dc=example,dc=com", 13389);
        psi = new PSIApp();
        psi.AdvGDCA_Login(2);
    }

    @After
    public void stop() {
        directory.shutDown(true);
    }

    @Test
    public void crlFromDirectory() throws Exception {
        // The expected CRL is the CA_CERT.crl fixture in standard Base64.
        assertEquals(PSIAppTest.b64(PSIAppTest.der("CA_CERT.crl")), psi.AdvGetCRLFromLDAP());
    }

    @Test
    public void certificateById() throws Exception {
        assertEquals(PSIAppTest.cert("LAB_USERCERT_SIG"), psi.AdvGetCertFromLDAP(3, 2, "1001", ""));
        // An ID with no entry yields an empty string and status -18051, distinct from the -18050
        // expected when no server answers.
        assertEquals("", psi.AdvGetCertFromLDAP(3, 2, "abcdef", ""));
        assertEquals(-18051, psi.GetCurStatus());
    }

    @Test
    public void noDirectoryGivesEmpty() {
        // Shutting the server down first makes the lookup fail on connection.
        directory.shutDown(true);
        assertEquals("", psi.AdvGetCRLFromLDAP());
        assertEquals(-18050, psi.GetCurStatus());
    }
}
