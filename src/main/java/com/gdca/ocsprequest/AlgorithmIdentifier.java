/*
 * Maps a name, compared without regard to case, to a Bouncy Castle algorithm identifier with NULL
 * parameters. The wrapped asn1 value is read within the package by the OCSP request builders, and
 * any other name throws IllegalArgumentException.
 */
package com.gdca.ocsprequest;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * 算法标识：sha1 或 sha1withRSAEncryption
 */
public class AlgorithmIdentifier {

    org.bouncycastle.asn1.x509.AlgorithmIdentifier asn1;

    public AlgorithmIdentifier(String name) {
        // So "SHA1" and "Sha1" match as well.
        if (name.equalsIgnoreCase("sha1")) {
            asn1 = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
        } else if (name.equalsIgnoreCase("sha1withRSAEncryption")) {
            asn1 = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, DERNull.INSTANCE);
        } else {
            throw new IllegalArgumentException("unknown algorithm " + name);
        }
    }
}
