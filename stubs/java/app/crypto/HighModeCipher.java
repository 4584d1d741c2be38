// Stand-in for the Woosim SDK's cipher of the high encryption modes 2-7 (vendor jar, not on any
// registry; its algorithm is vendor-defined and not published). This stand-in uses AES/CBC with
// PKCS#5 padding and a zero IV: modes 2-3 AES-128, 4-5 AES-192, 6-7 AES-256, the key taken from
// the first bytes of the key argument (zero-padded). It does not talk to a real Woosim printer's
// high modes; it has the same shape as TripleDesCipher so app.crypto.PrinterCommands can use it.
package app.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Block cipher of the Woosim encryption modes 2-7 (stand-in). */
public class HighModeCipher {
    private final int keyLength;

    public HighModeCipher(int mode) {
        if (mode < 2 || mode > 7) {
            throw new IllegalArgumentException("encryption mode " + mode);
        }
        keyLength = 16 + 8 * ((mode - 2) / 2);
    }

    public byte[] encrypt(byte[] key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public byte[] decrypt(byte[] key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private byte[] run(int op, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(op, new SecretKeySpec(Arrays.copyOf(key, keyLength), "AES"), new IvParameterSpec(new byte[16]));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
