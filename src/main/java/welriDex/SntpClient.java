/*
 * Asks an NTP server for the time in a single UDP exchange and keeps three results: the corrected
 * wall-clock time when the reply arrived, the elapsed-realtime tick of that moment, and the
 * round-trip delay. requestTime must succeed before the getters mean anything; until then each
 * returns 0. writeTimestamp and readTimestamp convert between ms since 1970 and the 64-bit NTP
 * format, which counts seconds since 1900 plus a 32-bit fraction.
 */
package welriDex;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import ptc.sfa.new1.Classes.AppHelper;

public class SntpClient {

    private static final String TAG = "SntpClient";
	

    private static final int REFERENCE_TIME_OFFSET = 16;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    private static final int NTP_PACKET_SIZE = 48;

    private static final int NTP_PORT = 123;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;

    // Number of seconds between Jan 1, 1900 and Jan 1, 1970
    // 70 years plus 17 leap days
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;



    /**
     * Holds the local time estimate at the moment of response plus the computed offset, which is
     * the server-corrected time in ms since 1970, not the bare offset. Current time is then this
     * value plus elapsedRealtime() minus responseTime.
     */
    private long clockOffset;
    /**
     * Elapsed-realtime ms at which the reply arrived, not a wall-clock time.
     */
    private long responseTime;
    private long roundTripDelay;

    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
            // Puts mode 3 in the low three bits and version 3 in bits 3 to 5, giving 3 | 24 = 27.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            long requestTime = AppHelper.currentTimeMillisSafe();

            // Monotonic ticks time the exchange, so a wall-clock change during the wait cannot
            // skew it.
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(request);

            // read the response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // The reply overwrites the request buffer in place. receive blocks for up to timeout
            // ms and throws when that runs out, which makes the method return false.
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // Local wall-clock time at receipt is derived from the monotonic interval: a request
            // at 1,000,000 ms followed by a reply 40 ticks later gives 1,000,040.
            long responseTime = requestTime + (responseTicks - requestTicks);

            // extract the results
            long originateTime = readTimestamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimestamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimestamp(buffer, TRANSMIT_TIME_OFFSET);
            // Local interval minus the server's hold time: 100 ticks locally, with receive at 5000
            // and transmit at 5010, gives 90 ms.
            long roundTripTime = responseTicks - requestTicks - (transmitTime - receiveTime);
            // Mean of the two one-way differences: originate 1000, receive 1600, transmit 1610 and
            // response 1100 give (600 + 510) / 2 = 555 ms.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime))/2;

            this.clockOffset = clockOffset + responseTime;
            this.responseTime = responseTicks;
            this.roundTripDelay = roundTripTime;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
			if(socket != null)
				socket.close();
		}
		return true;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public long getRoundTripDelay() {
        return roundTripDelay;
    }

    private long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        // Moves the epoch from 1900 to 1970 and scales the fraction, which counts units of 1/2^32
        // s, to ms; a fraction of 0x80000000 adds 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    public long getClockOffset() {
        return clockOffset;
    }

    private long readUnsigned32(byte[] buffer, int offset) {
        // Each line reads a byte as unsigned 0 to 255; a byte of -1 has the top bit set and
        // becomes 0x7f + 0x80 = 255.
        int b0 = (buffer[offset] & 0x80) == 0x80 ? (buffer[offset]&0x7f)+0x80 : buffer[offset];
        int b1 = (buffer[offset+1] & 0x80) == 0x80 ? (buffer[offset+1]&0x7f)+0x80 : buffer[offset+1];
        int b2 = (buffer[offset+2] & 0x80) == 0x80 ? (buffer[offset+2]&0x7f)+0x80 : buffer[offset+2];
        int b3 = (buffer[offset+3] & 0x80) == 0x80 ? (buffer[offset+3]&0x7f)+0x80 : buffer[offset+3];

        return ((long)b0 << 24) + ((long)b1 << 16) + ((long)b2 << 8) + (long) b3;
    }

    private void writeTimestamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        // Fraction in units of 1/2^32 s: 250 ms gives 250 * 2^32 / 1000 = 0x40000000.
        long fraction = ((time % 1000L) * 0x100000000L) / 1000L;

        seconds += OFFSET_1900_TO_1970;

        buffer[offset++] = (byte)(seconds >> 24);
        buffer[offset++] = (byte)(seconds >> 16);
        buffer[offset++] = (byte)(seconds >> 8);
        buffer[offset++] = (byte)(seconds >> 0);

        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);

        // The lowest fraction byte gets a random value instead of bits of the time.
        buffer[offset++] = (byte)(Math.random() * 255.0);
    }
}
