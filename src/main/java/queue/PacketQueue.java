package queue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The one queue of printer bytes shared by the receipt services. Data is cut into packets of at
 * most PACKET_SIZE bytes, kept in call order; a sender takes them with poll() or drainTo(), and
 * with a sink set each packet goes straight out.
 */
public final class PacketQueue {
    /** Largest packet handed to the link at once. */
    public static final int PACKET_SIZE = 512;
    private static final PacketQueue INSTANCE = new PacketQueue();

    private final List<byte[]> packets = new ArrayList<>();
    private OutputStream sink;

    private PacketQueue() {
    }

    public static PacketQueue getInstance() {
        return INSTANCE;
    }

    /** Sends packets straight to out from now on (null: keep them queued). */
    public synchronized void setSink(OutputStream out) throws IOException {
        sink = out;
        if (sink != null) {
            drainTo(sink);
        }
    }

    /** Adds data cut into packets; null or empty data adds nothing. */
    public synchronized void addChunked(byte[] data) {
        if (data == null) {
            return;
        }
        for (int off = 0; off < data.length; off += PACKET_SIZE) {
            int n = Math.min(PACKET_SIZE, data.length - off);
            byte[] p = new byte[n];
            System.arraycopy(data, off, p, 0, n);
            packets.add(p);
        }
        if (sink != null) {
            try {
                drainTo(sink);
            } catch (IOException e) {
                // kept queued for the next try
            }
        }
    }

    /** The oldest packet, removed, or null when empty. */
    public synchronized byte[] poll() {
        return packets.isEmpty() ? null : packets.remove(0);
    }

    public synchronized int size() {
        return packets.size();
    }

    public synchronized void clear() {
        packets.clear();
    }

    /** Writes and removes every queued packet. */
    public synchronized void drainTo(OutputStream out) throws IOException {
        while (!packets.isEmpty()) {
            out.write(packets.get(0));
            packets.remove(0);
        }
        out.flush();
    }

    /** All queued bytes joined, removed from the queue. */
    public synchronized byte[] takeAll() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : packets) {
            out.write(p, 0, p.length);
        }
        packets.clear();
        return out.toByteArray();
    }
}
