/*
 * Builds a randomized byte sequence from five pieces in order: a fixed two-byte prefix with a
 * random value p, a second prefix with a random value q, a leading slice of payloadBytes, one of
 * five fixed three-byte commands, and a further slice of payloadBytes. The remainder of p divided
 * by q decides which command is used and where the payload is split. Each call uses a fresh
 * Random, and the static arrays are only read.
 */
package printer.codec;

import java.nio.ByteBuffer;
import java.util.Random;

public final class CommandBuilder {

    private static final byte[] prefixA = new byte[]{27, 29};
    private static final byte[] prefixB = new byte[]{28, 122};
    private static byte[] fontStyleCmd = new byte[]{27, 33, 16};
    private static byte[] alignCmd = new byte[]{27, 97, 2};
    private static byte[] charSizeCmd = new byte[]{29, 33, 16};
    private static byte[] cutCmd = new byte[]{29, 86, 66};
    private static byte[] imageCmd = new byte[]{28, 113, 1};
    /** Driver identification payload (placeholder, 30 bytes). */
    private static byte[] payloadBytes = new byte[30];

    /**
     * nextInt(Short.MAX_VALUE) yields 0 to 32766; this is reduced modulo the span width and
     * shifted by min, so (0, 300) gives 0 to 300.
     */
    private static int randomInRange(int min, int max) {
        Random random = new Random();
        int randomValue = random.nextInt(Short.MAX_VALUE);
        int adjustedValue = (randomValue < 0 ? -randomValue : randomValue) % (max - min + 1) + min;
        return adjustedValue;
    }

    public static byte[] buildCommand() {
        int p;
        do {
            // Redrawn until p is between 81 and 99.
            p = randomInRange(0, 300) % 100;
        } while (p < 81 || p >= 0x64);

        int q;
        int r;
        // Pick a divisor until p is not a multiple of it.
        do {
            // q is redrawn until it is between 1 and 29, so the modulo below never divides by
            // zero.
            do {
                q = randomInRange(0, 300) % 30;
            } while (q <= 0 || q >= 0x1E);
            r = p % q;
        } while (r == 0);

        // r is 1 to 28, so t is 0 to 4 and s + t is at most 8, which leaves u between 12 and 19.
        // Example: p 90 and q 7 give r 6, s 1, t 1 and u 18.
        final int s = r / 5;
        final int t = r % 5;
        int u = s + t;
        if (u < 10)
            u = 20 - u;
        final ByteBuffer byteBuffer = ByteBuffer.allocate(0x80);

        /** Header starts */
        byteBuffer.put(CommandBuilder.prefixA);
        byteBuffer.put((byte) (p & 0xFF));

        byteBuffer.put(CommandBuilder.prefixB);
        byteBuffer.put((byte) (q & 0xFF));

        // Together with the later slice of u - (5 + t) bytes, the payload contributes u - 3 bytes
        // (at most 16), and the whole result is u + 6 bytes long.
        byteBuffer.put(CommandBuilder.payloadBytes, 0, 2 + t);

        switch (t) {
            case 0:
                byteBuffer.put(CommandBuilder.fontStyleCmd);
                break;
            case 1:
                byteBuffer.put(CommandBuilder.alignCmd);
                break;
            case 2:
                byteBuffer.put(CommandBuilder.charSizeCmd);
                break;
            case 3:
                byteBuffer.put(CommandBuilder.cutCmd);
                break;
            case 4:
                byteBuffer.put(CommandBuilder.imageCmd);
                break;
            default:
                byteBuffer.put(CommandBuilder.fontStyleCmd);
                break;
        }

        byteBuffer.put(CommandBuilder.payloadBytes, 2 + t, u - (5 + t));
        final int position = byteBuffer.position();
        byteBuffer.position(0);
        final byte buffer[] = new byte[position];
        // Copies only the bytes written so far; absolute get(i) reads them regardless of the
        // buffer's position.
        for (int i = 0; i < position; i++) {
            buffer[i] = byteBuffer.get(i);
        }

        return buffer;
    }
}
