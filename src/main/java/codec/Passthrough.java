package codec;

/**
 * The packet decoder of BluetoothPrinter: hands a received packet on unchanged, as a copy, so
 * later reads into the receive buffer don't alter what the caller got.
 */
public class Passthrough {
    public byte[] passThrough(byte[] packet) {
        if (packet == null) {
            return null;
        }
        byte[] copy = new byte[packet.length];
        System.arraycopy(packet, 0, copy, 0, packet.length);
        return copy;
    }
}
