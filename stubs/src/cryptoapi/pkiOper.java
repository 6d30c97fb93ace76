package cryptoapi;

import java.security.MessageDigest;

/**
 * Stand-in for the crypto library's digest call: HashData gives the digest bytes of the data,
 * 0x8004 SHA-1, 0x8003 MD5, and an empty array for any other algorithm id.
 */
public class pkiOper {

    public byte[] HashData(byte[] data, int algo) throws Exception {
        if (algo != 0x8004 && algo != 0x8003) {
            return new byte[0];
        }
        return MessageDigest.getInstance(algo == 0x8004 ? "SHA-1" : "MD5").digest(data);
    }
}
