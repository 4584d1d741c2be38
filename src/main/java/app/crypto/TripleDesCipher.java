/*
 * Encrypts and decrypts byte arrays with three-key Triple DES in CBC mode, using table-driven DES
 * rounds. The public encrypt and decrypt split the first 24 key bytes into three 8-byte keys.
 * setupKeys expands them into an encrypt-decrypt-encrypt schedule set and its inverse, and
 * cryptBlock runs one 8-byte block through all three passes. Chaining for the first block starts
 * from the fixed iv bytes. The mode chosen at construction sets the format: mode 1 is plain padded
 * CBC, while any other value puts two encrypted random blocks first and mixes their values into
 * the keys used for the data.
 */
package app.crypto;

import android.util.Log;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Keeps only the mode and the starting chaining bytes between calls, so encrypt and decrypt build
 * fresh schedules and buffers on every call; the SP and PC-1 tables are never written after
 * construction and are shared by all calls.
 */
class TripleDesCipher
{
    /**
     * Log tag for the short-key errors reported by encrypt and decrypt.
     */
    private final String tag = "WS_3DES";
    /**
     * 1 selects plain padded CBC; any other value selects the format with a 16-byte random header.
     * Set only by the constructor.
     */
    private int mode;
    /**
     * Starting chaining value for the first block of every message; encrypt chains on a copy, so
     * this array is not overwritten with ciphertext.
     */
    private byte[] iv;
    private final boolean flag = false;
    private final String algorithmName = "WSP_3DES";

    /**
     * Combined substitution and permutation table, indexed with a 6-bit value from 0 to 63, so it
     * needs exactly 64 entries; cryptBlock feeds it the top byte of the odd subkey word XORed with
     * the data half rotated right by 4.
     */
    private final int[] spBox1 = {
            android.R.attr.transitionName, 0, 65536, android.R.attr.fillColor, android.R.attr.manageSpaceActivity, 66564, 4,
            65536, 1024, android.R.attr.transitionName, android.R.attr.fillColor, 1024, 16778244, android.R.attr.manageSpaceActivity,
            16777216, 4, 1028, 16778240, 16778240, 66560, 66560, android.R.attr.theme,
            android.R.attr.theme, 16778244, 65540, 16777220, 16777220, 65540, 0, 1028,
            66564, 16777216, 65536, android.R.attr.fillColor, 4, android.R.attr.theme, android.R.attr.transitionName, 16777216,
            16777216, 1024, android.R.attr.manageSpaceActivity, 65536, 66560, 16777220, 1024, 4, 16778244,
            66564, android.R.attr.fillColor, 65540, android.R.attr.theme, 16778244, 16777220, 1028, 66564,
            android.R.attr.transitionName, 1028, 16778240, 16778240, 0, 65540, 66560, 0,
            android.R.attr.manageSpaceActivity
    };
    /**
     * Indexed by the top byte's low six bits of the even subkey word XORed with the unrotated data
     * half; 64 entries.
     */
    private final int[] spBox2 = {
            -2146402272, -2147450880, 32768, 1081376, 1048576, 32, -2146435040, -2147450848,
            -2147483616, -2146402272, -2146402304, Integer.MIN_VALUE, -2147450880, 1048576, 32, -2146435040,
            1081344, 1048608, -2147450848, 0, Integer.MIN_VALUE, 32768, 1081376, -2146435072,
            1048608, -2147483616, 0, 1081344, 32800, -2146402304, -2146435072, 32800,
            0, 1081376, -2146435040, 1048576, -2147450848, -2146435072, -2146402304, 32768,
            -2146435072, -2147450880, 32, -2146402272, 1081376, 32, 32768, Integer.MIN_VALUE,
            32800, -2146402304, 1048576, -2147483616, 1048608, -2147450848, -2147483616, 1048608,
            1081344, 0, -2147450880, 32800, Integer.MIN_VALUE, -2146435040, -2146402272, 1081344
    };
    /**
     * Indexed by byte 2 of the odd subkey word XORed with the half rotated right by 4; 64 entries.
     */
    private final int[] spBox3 = {
            520, 134349312, 0, 134348808, 134218240, 0, 131592, 134218240,
            131080, 134217736, 134217736, 131072, 134349320, 131080, 134348800, 520,
            134217728, 8, 134349312, 512, 131584, 134348800, 134348808, 131592,
            134218248, 131584, 131072, 134218248, 8, 134349320, 512, 134217728,
            134349312, 134217728, 131080, 520, 131072, 134349312, 134218240, 0,
            512, 131080, 134349320, 134218240, 134217736, 512, 0, 134348808,
            134218248, 131072, 134217728, 134349320, 8, 131592, 131584, 134217736,
            134348800, 134218248, 520, 134348800, 131592, 8, 134348808, 131584
    };
    /**
     * Indexed by byte 2 of the even subkey word XORed with the unrotated half; 64 entries.
     */
    private final int[] spBox4 = {
            8396801, 8321, 8321, 128, 8396928, 8388737, 8388609, 8193,
            0, 8396800, 8396800, 8396929, 129, 0, 8388736, 8388609,
            1, 8192, 8388608, 8396801, 128, 8388608, 8193, 8320,
            8388737, 1, 8320, 8388736, 8192, 8396928, 8396929, 129,
            8388736, 8388609, 8396800, 8396929, 129, 0, 0, 8396800,
            8320, 8388736, 8388737, 1, 8396801, 8321, 8321, 128,
            8396929, 129, 1, 8192, 8388609, 8193, 8396928, 8388737,
            8193, 8320, 8388608, 8396801, 128, 8388608, 8192, 8396928
    };
    /**
     * Indexed by byte 1 of the odd subkey word XORed with the rotated half; 64 entries.
     */
    private final int[] spBox5 = {
            256, 34078976, 34078720, 1107296512, 524288, 256, 1073741824, 34078720,
            1074266368, 524288, 33554688, 1074266368, 1107296512, 1107820544, 524544, 1073741824,
            33554432, 1074266112, 1074266112, 0, 1073742080, 1107820800, 1107820800, 33554688,
            1107820544, 1073742080, 0, 1107296256, 34078976, 33554432, 1107296256, 524544,
            524288, 1107296512, 256, 33554432, 1073741824, 34078720, 1107296512, 1074266368,
            33554688, 1073741824, 1107820544, 34078976, 1074266368, 256, 33554432, 1107820544,
            1107820800, 524544, 1107296256, 1107820800, 34078720, 0, 1074266112, 1107296256,
            524544, 33554688, 1073742080, 524288, 0, 1074266112, 34078976, 1073742080
    };
    /**
     * Indexed by byte 1 of the even subkey word XORed with the unrotated half; 64 entries.
     */
    private final int[] spBox6 = {
            536870928, 541065216, 16384, 541081616, 541065216, 16, 541081616, 4194304,
            536887296, 4210704, 4194304, 536870928, 4194320, 536887296, 536870912, 16400,
            0, 4194320, 536887312, 16384, 4210688, 536887312, 16, 541065232,
            541065232, 0, 4210704, 541081600, 16400, 4210688, 541081600, 536870912,
            536887296, 16, 541065232, 4210688, 541081616, 4194304, 16400, 536870928,
            4194304, 536887296, 536870912, 16400, 536870928, 541081616, 4210688, 541065216,
            4210704, 541081600, 0, 541065232, 16, 16384, 541065216, 4210704,
            16384, 4194320, 536887312, 0, 541081600, 536870912, 4194320, 536887312
    };
    /**
     * Indexed by the low byte of the odd subkey word XORed with the rotated half; 64 entries.
     */
    private final int[] spBox7 = {
            2097152, 69206018, 67110914, 0, 2048, 67110914, 2099202, 69208064,
            69208066, 2097152, 0, 67108866, 2, 67108864, 69206018, 2050,
            67110912, 2099202, 2097154, 67110912, 67108866, 69206016, 69208064, 2097154,
            69206016, 2048, 2050, 69208066, 2099200, 2, 67108864, 2099200,
            67108864, 2099200, 2097152, 67110914, 67110914, 69206018, 69206018, 2,
            2097154, 67108864, 67110912, 2097152, 69208064, 2050, 2099202, 69208064,
            2050, 67108866, 69208066, 69206016, 2099200, 0, 2, 69208066,
            0, 2099202, 69206016, 2048, 67108866, 67110912, 2048, 2097154
    };
    /**
     * Indexed by the low byte of the even subkey word XORed with the unrotated half; 64 entries.
     */
    private final int[] spBox8 = {
            268439616, 4096, 262144, 268701760, 268435456, 268439616, 64, 268435456,
            262208, 268697600, 268701760, 266240, 268701696, 266304, 4096, 64,
            268697600, 268435520, 268439552, 4160, 266240, 262208, 268697664, 268701696,
            4160, 0, 0, 268697664, 268435520, 268439552, 266304, 262144,
            266304, 262144, 268701696, 4096, 64, 268697664, 4096, 266304,
            268439552, 64, 268435520, 268697600, 268697664, 268435456, 262144, 268439616,
            0, 268701760, 262208, 268435520, 268697600, 268439552, 268439616, 0,
            268701760, 266240, 266240, 4160, 4160, 262208, 268435456, 268701696
    };
    /**
     * Permuted-choice-1 lookup for the first key word: each 4-bit group indexes this 16-entry
     * table, and eight shifted results are ORed into one half.
     */
    private final int[] pc1Left = {
            0, 1, 256, 257, 65536, 65537, 65792, 65793,
            16777216, 16777217, 16777472, 16777473, android.R.attr.theme, android.R.attr.label, android.R.attr.transcriptMode, android.R.attr.cacheColorHint
    };
    /**
     * Same lookup for the second key word, building the other half.
     */
    private final int[] pc1Right = {
            0, 16777216, 65536, android.R.attr.theme, 256, 16777472, 65792, android.R.attr.transcriptMode,
            1, 16777217, 65537, android.R.attr.label, 257, 16777473, 65793, android.R.attr.cacheColorHint
    };

    /**
     * Stores the format selector and sets the starting chaining bytes from the eight-character
     * constant string, the same for every instance.
     */
    public TripleDesCipher(int i)
    {
        mode = i;
        iv = String.valueOf("WSP_3DES").getBytes();
    }

    /**
     * Reads four bytes starting at pos as one big-endian int; pos + 3 must be inside the array.
     */
    private int readInt(byte[] bytes, int pos)
    {
        int nRet;

        // Each byte is sign-extended to int, so shifting it left by 24 first drops the extension
        // bits, and the unsigned right shift then moves the byte to its slot with zeros above.
        // Example: bytes 0x01, 0x80, 0x00, 0xFF give 0x018000FF; 0x80 becomes 0x80000000, then
        // 0x00800000.
        nRet  = bytes[pos    ] << (byte)0x18 | bytes[pos + 1] << (byte)0x18 >>> 8 |
                bytes[pos + 2] << (byte)0x18 >>> 16 |
                bytes[pos + 3] << (byte)0x18 >>> 24;

        return nRet;
    }

    /**
     * Expands one 8-byte DES key into a 16-round schedule of two packed words per round, round n
     * at indexes 2n and 2n+1; bKey needs at least 8 bytes and bSubkeys at least 32 ints. setupKeys
     * reverses this layout and cryptBlock consumes it in order.
     */
    private void deriveSubkeys(int[] bSubkeys , byte[] bKey)
    {
        int i, j, w;
        int n;
        int uc28, ud28;

        i = readInt(bKey, 0);
        j = readInt(bKey, 4);

        // Swaps the low nibble of each byte of i with the high nibble of the matching byte of j;
        // the next step swaps bit 4 of each byte between the words, before the nibble-indexed
        // lookups.
        w = (j >>> 4 ^ i) & 0xF0F0F0F;
        i ^= w;
        j ^= w << 4;
        w = 0x10101010 & (j ^ i);
        i ^= w;
        j ^= w;

        // Permuted choice 1: split the key into two 28-bit halves
        uc28 =
                pc1Left[i  & 0xF] << 3 |
                pc1Left[i >>> 8 & 0xF] << 2 |
                pc1Left[i >>> 16 & 0xF] << 1 |
                pc1Left[i >>> 24 & 0xF] |
                pc1Left[i >>> 5 & 0xF] << 7 |
                pc1Left[i >>> 13 & 0xF] << 6 |
                pc1Left[i >>> 21 & 0xF] << 5 |
                pc1Left[i >>> 29 & 0xF] << 4;

        ud28 =
                pc1Right[j >>> 1 & 0xF] << 3 |
                pc1Right[j >>> 9 & 0xF] << 2 |
                pc1Right[j >>> 17 & 0xF] << 1 |
                pc1Right[j >>> 25 & 0xF] |
                pc1Right[j >>> 4 & 0xF] << 7 |
                pc1Right[j >>> 12 & 0xF] << 6 |
                pc1Right[j >>> 20 & 0xF] << 5 |
                pc1Right[j >>> 28 & 0xF] << 4;

        // Limits each half to the 28 bits that the rotations and permuted choice 2 work on.
        uc28 = uc28 & 0xFFFFFFF;
        ud28 = ud28 & 0xFFFFFFF;

        // The rotation amounts sum to 28, so after round 16 both halves are back at their starting
        // value.
        for(n = 0; n < 16; n++)
        {
            // Left rotation of both halves for this round
            int shifts[] = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};
            int shift = shifts[n];

            // Rotates left within 28 bits: bits shifted out past bit 27 come back in at bit 0.
            // Example: 0x8000001 rotated by one gives 0x0000003.
            if (shift == 1)
                uc28 = uc28 << 1 & 0xFFFFFFF | uc28 >>> 27 & 1;
            else
                uc28 = uc28 << 2 & 0xFFFFFFF | uc28 >>> 26 & 3;

            if (shift == 1)
                ud28 = ud28 << 1 & 0xFFFFFFF | ud28 >>> 27 & 1;
            else
                ud28 = ud28 << 2 & 0xFFFFFFF | ud28 >>> 26 & 3;

            // Permuted choice 2, producing two words per round
            bSubkeys[n * 2] = uc28 << 4 & 0x24000000 | uc28 << 28 & 0x10000000 | uc28 << 14 & 0x8000000 |
                    uc28 << 18 & 0x2080000 | uc28 << 6 & 0x1000000 | uc28 << 9 & 0x200000 |
                    uc28 >>> 1 & 0x100000 | uc28 << 10 & 0x40000 | uc28 << 2 & 0x20000 |
                    uc28 >>> 10 & 0x10000 | ud28 >>> 13 & 0x2000 | ud28 >>> 4 & 0x1000 |
                    ud28 << 6 & 0x800 | ud28 >>> 1 & 0x400 | ud28 >>> 14 & 0x200 |
                    ud28 & 0x100 | ud28 >>> 5 & 0x20 | ud28 >>> 10 & 0x10 |
                    ud28 >>> 3 & 0x8 | ud28 >>> 18 & 0x4 | ud28 >>> 26 & 0x2 |
                    ud28 >>> 24 & 0x1;

            // cryptBlock XORs the even word with the plain data half and uses its bytes for
            // spBox8, 6, 4 and 2; this odd word is XORed with the half rotated right by 4 and
            // feeds spBox7, 5, 3 and 1.
            bSubkeys[n * 2 + 1] = uc28 << 15 & 0x20000 | uc28 << 17 & 0x10000000 | uc28 << 10 & 0x8000000 |
                    uc28 << 22 & 0x4000000 | uc28 >>> 2 & 0x2000000 | uc28 << 1 & 0x1000000 |
                    uc28 << 16 & 0x200000 | uc28 << 11 & 0x100000 | uc28 << 3 & 0x80000 |
                    uc28 >>> 6 & 0x40000 | uc28 << 15 & 0x20000000 | uc28 >>> 4 & 0x10000 |
                    ud28 >>> 2 & 0x2000 | ud28 << 8 & 0x1000 | ud28 >>> 14 & 0x808 |
                    ud28 >>> 9 & 0x400 | ud28 & 0x200 | ud28 << 7 & 0x100 |
                    ud28 >>> 7 & 0x20 | ud28 >>> 3 & 0x11 | ud28 << 2 & 0x4 |
                    ud28 >>> 21 & 0x2;
        }
    }

    /**
     * Runs one 8-byte block through three 16-round DES passes using bSubKeys[0], [1] and [2] in
     * that order, with one initial permutation before and one final permutation after. Whether it
     * encrypts or decrypts depends only on which schedule set is passed. input is fully read
     * before output is written, so one array may serve as both.
     */
    private void cryptBlock(int[][] bSubKeys, byte[] input, byte[] output)
    {
        int in;
        int fl, fr;
        int x;

        int temp = 0;
        int idx = 0;
        int n;

        fl = readInt(input, 0);
        fr = readInt(input, 4);

        // Initial permutation
        x = (fl >>> 4 ^ fr) & 0xF0F0F0F;
        fr ^= x;
        fl ^= x << 4;
        x = (fl >>> 16 ^ fr) & 0xFFFF;
        fr ^= x;
        fl ^= x << 16;
        x = (fr >>> 2 ^ fl) & 0x33333333;
        fl ^= x;
        fr ^= x << 2;
        x = (fr >>> 8 ^ fl) & 0xFF00FF;
        fl ^= x;
        fr ^= x << 8;
        // Both halves are rotated left by one here and rotated back in the final permutation, so
        // all rounds work on this rotated form.
        fr = fr >>> 31 | fr << 1;
        x = (fl ^ fr) & 0xAAAAAAAA;
        fl ^= x;
        fr ^= x;
        fl = fl >>> 31 | fl << 1;

        // First DES pass
        for(n = 0; n < 8; n++)
        {
            in = bSubKeys[0][idx++] ^ fr;
            // Each iteration does two rounds: eight table results computed from fr are XORed into
            // fl, then eight from fl into fr, and idx walks 0 to 31 over the 8 iterations.
            temp = spBox8[in & 0x3f] ^
                    spBox6[(in >>> 8) & 0x3f] ^
                    spBox4[(in >>> 16) & 0x3f] ^
                    spBox2[(in >>> 24) & 0x3f];
            in = bSubKeys[0][idx++] ^ (fr << 28 | fr >>> 4);
            fl ^= temp ^
                    spBox7[in & 0x3f] ^
                    spBox5[(in >>> 8) & 0x3f] ^
                    spBox3[(in >>> 16) & 0x3f] ^
                    spBox1[(in >>> 24) & 0x3f];

            in = bSubKeys[0][idx++] ^ fl;
            temp = spBox8[in & 0x3f] ^
                    spBox6[(in >>> 8) & 0x3f] ^
                    spBox4[(in >>> 16) & 0x3f] ^
                    spBox2[(in >>> 24) & 0x3f];
            in = bSubKeys[0][idx++] ^ (fl << 28 | fl >>> 4);
            fr ^= temp ^
                    spBox7[in & 0x3f] ^
                    spBox5[(in >>> 8) & 0x3f] ^
                    spBox3[(in >>> 16) & 0x3f] ^
                    spBox1[(in >>> 24) & 0x3f];
        }

        // Second DES pass, halves swapped
        idx = 0;
        // Starts from fl rather than fr: each pass ends with the halves in swapped roles, and
        // starting on the other half takes the place of that swap without moving data.
        for(n = 0; n < 8; n++)
        {
            in = bSubKeys[1][idx++] ^ fl;
            temp = spBox8[in & 0x3f] ^
                    spBox6[(in >>> 8) & 0x3f] ^
                    spBox4[(in >>> 16) & 0x3f] ^
                    spBox2[(in >>> 24) & 0x3f];
            in = bSubKeys[1][idx++] ^ (fl << 28 | fl >>> 4);
            fr ^= temp ^
                    spBox7[in & 0x3f] ^
                    spBox5[(in >>> 8) & 0x3f] ^
                    spBox3[(in >>> 16) & 0x3f] ^
                    spBox1[(in >>> 24) & 0x3f];

            in = bSubKeys[1][idx++] ^ fr;
            temp = spBox8[in & 0x3f] ^
                    spBox6[(in >>> 8) & 0x3f] ^
                    spBox4[(in >>> 16) & 0x3f] ^
                    spBox2[(in >>> 24) & 0x3f];
            in = bSubKeys[1][idx++] ^ (fr << 28 | fr >>> 4);
            fl ^= temp ^
                    spBox7[in & 0x3f] ^
                    spBox5[(in >>> 8) & 0x3f] ^
                    spBox3[(in >>> 16) & 0x3f] ^
                    spBox1[(in >>> 24) & 0x3f];
        }

        // Third DES pass
        idx = 0;
        // Starts on fr again, matching the roles left by the second pass.
        for(n = 0; n < 8; n++)
        {
            in = bSubKeys[2][idx++] ^ fr;
            temp = spBox8[in & 0x3f] ^
                    spBox6[(in >>> 8) & 0x3f] ^
                    spBox4[(in >>> 16) & 0x3f] ^
                    spBox2[(in >>> 24) & 0x3f];
            in = bSubKeys[2][idx++] ^ (fr << 28 | fr >>> 4);
            fl ^= temp ^
                    spBox7[in & 0x3f] ^
                    spBox5[(in >>> 8) & 0x3f] ^
                    spBox3[(in >>> 16) & 0x3f] ^
                    spBox1[(in >>> 24) & 0x3f];

            in = bSubKeys[2][idx++] ^ fl;
            temp = spBox8[in & 0x3f] ^
                    spBox6[(in >>> 8) & 0x3f] ^
                    spBox4[(in >>> 16) & 0x3f] ^
                    spBox2[(in >>> 24) & 0x3f];
            in = bSubKeys[2][idx++] ^ (fl << 28 | fl >>> 4);
            fr ^= temp ^
                    spBox7[in & 0x3f] ^
                    spBox5[(in >>> 8) & 0x3f] ^
                    spBox3[(in >>> 16) & 0x3f] ^
                    spBox1[(in >>> 24) & 0x3f];
        }

        // Final permutation
        fr = fr << 31 | fr >>> 1;
        x = (fr ^ fl) & 0xAAAAAAAA;
        fr ^= x;
        fl ^= x;
        fl = fl >>> 1 | fl << 31;
        x = (fl >>> 8 ^ fr) & 0xFF00FF;
        fr ^= x;
        fl ^= x << 8;
        x = (fl >>> 2 ^ fr) & 0x33333333;
        fr ^= x;
        fl ^= x << 2;
        x = (fr >>> 16 ^ fl) & 0xFFFF;
        fl ^= x;
        fr ^= x << 16;
        x = (fr >>> 4 ^ fl) & 0xF0F0F0F;
        fl ^= x;
        fr ^= x << 4;

        // fr is written first, which performs the last pass's final half swap.
        output[0] = (byte) (fr >>> 24);
        output[1] = (byte) (fr >>> 16);
        output[2] = (byte) (fr >>> 8);
        output[3] = (byte) fr;
        output[4] = (byte) (fl >>> 24);
        output[5] = (byte) (fl >>> 16);
        output[6] = (byte) (fl >>> 8);
        output[7] = (byte) fl;
    }

    /**
     * Builds both schedule sets from three 8-byte keys: bSubkeys becomes encrypt with key 0,
     * decrypt with key 1 and encrypt with key 2, and cSubkeys is its inverse: decrypt with key 2,
     * encrypt with key 1, decrypt with key 0. Each of the six 32-int rows is fully overwritten, so
     * callers can reuse the arrays for new keys.
     */
    private void setupKeys(int[][] bSubkeys, int[][] cSubkeys, byte[][] bKey)
    {
        int n;

        deriveSubkeys(bSubkeys[0], bKey[0]);

        deriveSubkeys(cSubkeys[1], bKey[1]);

        deriveSubkeys(bSubkeys[2], bKey[2]);

        // Fill the remaining schedules with the reversed round keys
        for (n = 0; n < 32; n += 2) {
            // A decryption schedule is the encryption schedule in reverse round order, with each
            // round's two words kept in order. Example: at n = 0, round 15's words 30 and 31
            // become words 0 and 1.
            cSubkeys[0][n] = bSubkeys[2][30 - n];
            cSubkeys[0][n + 1] = bSubkeys[2][31 - n];
            bSubkeys[1][n] = cSubkeys[1][30 - n];
            bSubkeys[1][n + 1] = cSubkeys[1][31 - n];
            cSubkeys[2][n] = bSubkeys[0][30 - n];
            cSubkeys[2][n + 1] = bSubkeys[0][31 - n];
        }
    }

    /**
     * Encrypts bytes under the first 24 key bytes into a new array, or returns null when the key
     * is shorter than 24 bytes. The output length is a multiple of 8: mode 1 returns the padded
     * data length, and any other mode adds 16 header bytes.
     */
    public byte[] encrypt(byte[] key, byte[] bytes)
    {
        int i, m;
        byte[][] key_pattern = new byte[3][8];
        int[][] doubleSubKeys = new int[3][32];
        int[][] subKeys = new int[3][32];
        byte[] IV;
        byte[] TD = new byte[8];
        byte[] plainText;
        byte[] cipherText;
        int plainSize;

        if(key.length < 24)
        {
            Log.e(tag, "key length is too short. It should be more than 24 bytes.");

            return null;
        }

        // Key bytes past index 23 are ignored.
        for(i = 0; i < 3; i++)
        {
            System.arraycopy(key, i * 8, key_pattern[i], 0, 8);
        }

        setupKeys(subKeys, doubleSubKeys, key_pattern);

        // CBC overwrites IV with each ciphertext block, so chaining runs on a copy to leave the
        // field at its starting value for later calls.
        IV = Arrays.copyOf(iv, iv.length);

        // The pad length is 1 to 8, never 0, so the last byte always gives the count to strip;
        // data already a multiple of 8 gets a whole extra block. Example: 13 bytes give 13 & 7 =
        // 5, pad 3, and 16 bytes ending in three 3s.
        int padSize = 8 - (bytes.length & 0x7);

        if(mode == 1)
        {
            plainSize = bytes.length + padSize;
            plainText = new byte[plainSize];

            System.arraycopy(bytes, 0, plainText, 0, bytes.length);
            Arrays.fill(plainText, bytes.length, plainSize, (byte) padSize);

            cipherText = new byte[plainSize];

            // Each block is XORed with the previous ciphertext block, or with the starting bytes
            // for the first block, then encrypted, and the result becomes the next chaining value.
            for(i = 0; i < plainSize; i += 8)
            {
                for(m = 0; m < 8; m++)
                {
                    // The XOR edits plainText, this method's own copy, so the caller's array is
                    // left unchanged.
                    plainText[i + m] ^= IV[m];
                }

                byte[] Y = new byte[8];

                System.arraycopy(plainText, i, Y, 0, 8);
                cryptBlock(subKeys, Y, TD);
                System.arraycopy(TD, 0, IV, 0, 8);
                System.arraycopy(TD, 0, cipherText, i, 8);
            }

            return cipherText;
        }

        // The first 16 bytes of the output carry the encrypted random session data
        plainSize = bytes.length + padSize + 16;
        plainText = new byte[plainSize];

        System.arraycopy(bytes, 0, plainText, 0, Math.min(bytes.length, 16));
        // Data starts at offset 16 so its offsets line up with cipherText after the two header
        // blocks.
        System.arraycopy(bytes, 0, plainText, 16, bytes.length);
        Arrays.fill(plainText, bytes.length + 16, plainSize, (byte) padSize);

        SecureRandom random = new SecureRandom();
        byte[][] randam = new byte[2][8];

        // Two fresh random blocks per call, so encrypting the same input twice gives different
        // output.
        random.nextBytes(randam[0]);
        random.nextBytes(randam[1]);

        byte[][] doubleKey = new byte[3][8];

        for(i = 0; i < 3; i++)
        {
            for(int j = 0; j < 8; j++)
            {
                // Keys 0 and 2 are XORed with the first random block and key 1 with the second;
                // decrypt repeats this exact mapping, so both must change together.
                doubleKey[i][j] = (byte)(key_pattern[i][j] ^ randam[i % 2][j]);
            }
        }

        cipherText = new byte[plainSize];

        for(i = 0; i < 2; i++)
        {
            // The random blocks are encrypted with the schedule from the caller's key; this must
            // run before the setupKeys call below replaces subKeys.
            cryptBlock(subKeys, randam[i], TD);

            System.arraycopy(TD, 0, cipherText, i * 8, 8);
        }

        // From here on the data uses schedules from the mixed keys.
        setupKeys(subKeys, doubleSubKeys, doubleKey);

        // Chaining starts at offset 16 from the unmodified copy of the starting bytes; the header
        // blocks are not chained into the data. Example: 5 input bytes give pad 3 and a 24-byte
        // result, 16 header bytes plus one data block.
        for(i = 16; i < plainSize; i += 8)
        {
            for(m = 0; m < 8; m++)
            {
                plainText[i + m] ^= IV[m];
            }

            byte[] Y = new byte[8];

            System.arraycopy(plainText, i, Y, 0, 8);
            cryptBlock(subKeys, Y, TD);
            System.arraycopy(TD, 0, IV, 0, 8);
            System.arraycopy(TD, 0, cipherText, i, 8);
        }

        return cipherText;
    }

    /**
     * Reverses encrypt for the same mode and key and returns the unpadded plaintext. It returns
     * null when the key is shorter than 24 bytes or the last recovered byte is not a pad length
     * from 0 to 8. bytes is expected to be encrypt output, a multiple of 8 long.
     */
    public byte[] decrypt(byte[] key, byte[] bytes)
    {
        int i, n, m;
        byte[][] key_pattern = new byte[3][8];
        byte[][] randam = new byte[2][8];
        byte[][] doubleKey = new byte[3][8];
        byte[] IV = new byte[8];
        byte[] orgText = new byte[8];
        byte[] TD = new byte[8];
        int[][] doubleSubKeys = new int[3][32];
        int[][] subKeys = new int[3][32];

        byte[] plainText;

        if(key.length < 24)
        {
            Log.e(tag, "key length is too short. It should be more than 24 bytes.");

            return null;
        }

        for(i = 0; i < 3; i++)
        {
            System.arraycopy(key, i * 8, key_pattern[i], 0, 8);
        }

        // doubleSubKeys now holds the decryption schedules for the caller's key, the set every
        // cryptBlock call in this method uses.
        setupKeys(subKeys, doubleSubKeys, key_pattern);

        int chipherSize = bytes.length;
        int padSize = 0;
        // Receives recovered plaintext, at the same offsets in mode 1 and 16 bytes earlier in the
        // other mode.
        byte[] cipherText = new byte[chipherSize];

        if(mode == 1)
        {
            // Blocks run last to first; the order does not matter because each block's chaining
            // value is read from the input bytes, not from an earlier result.
            for(i = (bytes.length - 8); i >= 0; i -= 8)
            {
                System.arraycopy(bytes, i, orgText, 0, 8);
                cryptBlock(doubleSubKeys, orgText, TD);

                // The first block chains from the same starting bytes that encrypt used.
                if(i == 0)
                    System.arraycopy(iv, 0, IV, 0, 8);
                else
                    System.arraycopy(bytes, i - 8, IV, 0, 8);

                for(m = 0; m < IV.length; m++)
                {
                    cipherText[i + m] = (byte) (TD[m] ^ IV[m]);
                }
            }
            // The last recovered byte is the pad length; bytes of 0x80 and above read as negative
            // and are rejected, as are values above 8. Example: a final byte of 3 drops three
            // bytes.
            padSize = (int) cipherText[cipherText.length - 1];
            if(padSize < 0 || padSize > 8)
                return null;
        }
        else
        {
            // The header blocks are decrypted with the caller's key to recover the two random
            // blocks.
            for(i = 0; i < 2; i++)
            {
                System.arraycopy(bytes, i * 8, orgText, 0, 8);
                cryptBlock(doubleSubKeys, orgText, TD);
                System.arraycopy(TD, 0, randam[i], 0, 8);
            }

            for(i = 0; i < 3; i++)
            {
                for(n = 0; n < 8; n++)
                {
                    // Must match encrypt's mapping: keys 0 and 2 with the first random block, key
                    // 1 with the second.
                    doubleKey[i][n] = (byte)(key_pattern[i][n] ^ randam[i % 2][n]);
                }
            }

            // Replaces both schedule sets, so the data blocks below use the decryption schedules
            // of the mixed keys.
            setupKeys(subKeys, doubleSubKeys, doubleKey);

            for(i = 16; i < bytes.length; i += 8)
            {
                System.arraycopy(bytes, i, orgText, 0, 8);
                cryptBlock(doubleSubKeys, orgText, TD);

                // The first data block, at offset 16, chains from the starting bytes, as in
                // encrypt.
                if(i == 16)
                    System.arraycopy(iv, 0, IV, 0, 8);
                else
                    System.arraycopy(bytes, i - 8, IV, 0, 8);

                for(m = 0; m < IV.length; m++)
                {
                    cipherText[i - 16 + m] = (byte) (TD[m] ^ IV[m]);
                }
            }
            // Drops the header length, so the pad byte comes from the last recovered data byte.
            // Example: a 24-byte input leaves 8 bytes and, with pad 3, a 5-byte result.
            chipherSize = chipherSize - 16;
            padSize = (int) cipherText[chipherSize - 1];
            if(padSize < 0 || padSize > 8)
                return null;
        }

        // Copies only the bytes before the padding into a new array of that length.
        plainText = Arrays.copyOf(cipherText, chipherSize - padSize);

        return plainText;
    }
}
