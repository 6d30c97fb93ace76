/*
 * Fetches one binary attribute from an LDAP directory through JNDI: the CRL, or a user certificate
 * matched by cn. Each call opens a fresh context with a five-second connect timeout and searches
 * the whole subtree under the search base. It returns the value of the first entry that carries
 * the attribute and closes the context in every case. Nothing is cached between calls.
 */
package com.fenvora;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * LDAP 目录读取（JNDI）：CRL 与按证书 ID 查询的证书，均为 DER
 */
public class LDAPProcess {

    private String server;
    private String searchBase;
    private String port;

    public LDAPProcess(String server, String searchBase, String port) {
        this.server = server;
        this.searchBase = searchBase;
        this.port = port;
    }

    public byte[] WHLDAP_GetCRLFromLDAP() throws NamingException {
        // Matches any entry holding a binary CRL, so with several such entries the first one
        // returned wins.
        return search("(certificateRevocationList;binary=*)", "certificateRevocationList;binary");
    }

    public byte[] WHLDAP_GetCertByCertID(String certID) throws NamingException {
        // The ID is passed as a filter argument, so JNDI escapes it in place of {0} instead of
        // splicing raw text into the filter.
        return search("(cn={0})", "userCertificate;binary", certID);
    }

    private byte[] search(String filter, String attrName, Object... args) throws NamingException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + server + ":" + port);
        env.put("com.sun.jndi.ldap.connect.timeout", "5000");
        DirContext ctx = new InitialDirContext(env);
        try {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(new String[] {attrName});
            NamingEnumeration<SearchResult> results = ctx.search(searchBase, filter, args, controls);
            while (results.hasMore()) {
                Attribute attr = results.next().getAttributes().get(attrName);
                if (attr != null) {
                    // The ;binary option makes the JNDI LDAP provider return the value as byte[];
                    // only the first value of the attribute is taken.
                    return (byte[]) attr.get();
                }
            }
            // No matching entry, or none carrying the attribute, ends in a NamingException, just
            // as a failed connection does.
            throw new NamingException("LDAP 中没有 " + attrName + " " + filter);
        } finally {
            ctx.close();
        }
    }
}
