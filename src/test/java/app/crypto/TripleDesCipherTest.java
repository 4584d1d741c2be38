/*
 * Checks that TripleDesCipher in mode 1 gives the same bytes as the JCE's DESede/CBC/PKCS5Padding
 * cipher under the same 24-byte key and the fixed eight-byte IV, and that its decrypt reverses its
 * own encrypt.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The Woosim secure channel's triple-DES, mode 1: DESede/CBC with PKCS#5 padding and IV "WSP_3DES". */
public class TripleDesCipherTest {
    @Test
    public void tripleDesMode1IsDesedeCbc() throws Exception {
        byte[] key = "0123456789abcdefFEDCBA98".getBytes(StandardCharsets.US_ASCII);
        byte[] msg = "Woosim secure channel!".getBytes(StandardCharsets.US_ASCII);
        Cipher jce = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec("WSP_3DES".getBytes()));
        // The JCE output is the reference: the 22-byte message is padded to 24 bytes, three DES
        // blocks.
        byte[] expected = jce.doFinal(msg);
        byte[] actual = new TripleDesCipher(1).encrypt(key, msg);
        assertArrayEquals(expected, actual);
        assertArrayEquals(msg, new TripleDesCipher(1).decrypt(key, actual));
    }

}
