/*
 * Drives a Bluetooth serial printer over an RFCOMM socket. Callers connect, queue command bytes,
 * text and 1-bit BMP images into commandBuffer through the append and print methods, then call
 * sendBuffer to write the queue either raw or wrapped in 0xC0…0xC1 frames that carry a length,
 * byte escaping and a two-byte XOR check. connect starts two threads: one copies socket input into
 * the synchronized RingBuffer, the other runs parseIncoming to find replies and post them to
 * receiveHandler. receiveHandler turns them into codes 1 to 5 on callbackHandler. The connected
 * flag is shared by the caller and both threads; clearing it ends both loops, and many public
 * methods return ERROR_NOT_CONNECTED or queue nothing while it is false.
 */
package codec;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothPrinter {

    /**
     * Error codes returned by the public methods. Success is 1 in most places, but -1 also
     * appears: connect returns it when there is no adapter, and writeToSocket and framed
     * sendBuffer return it on success.
     */
    private static final int ERROR_IO = -2;
    private static final int ERROR_BUFFER_FULL = -3;
    private static final int ERROR_NO_FILE = -4;
    private static final int ERROR_NOT_BONDED = -5;
    private static final int ERROR_ALREADY_CONNECTED = -6;
    private static final int ERROR_NOT_CONNECTED = -7;
    private static final int ERROR_BLUETOOTH_DISABLED = -8;
    private static final int ERROR_BAD_HEADER = -9;

    /**
     * Static, so every instance shares this scratch array; parseIncoming builds a new one per
     * packet and posts a copy rather than the array itself.
     */
    private static byte[] receivedPacket;
    /**
     * 327680 bytes; it sizes commandBuffer and the ring, and is the ring's modulus. It is not
     * final, but each array is sized when its instance is built.
     */
    private static int BUFFER_SIZE = (1024 * 320);
    /**
     * In framed mode 0xC0 opens a frame and 0xC1 closes it; inside a frame these two bytes and
     * 0x7D are sent escaped.
     */
    private static final byte FRAME_HEAD = (byte)0xC0;
    private static final byte FRAME_HEAD_ALT = (byte)0xC1;
    private static final byte CMD_D = (byte)'D';
    private static final byte CMD_Q = (byte)'Q';
    private static final byte CMD_ETX = (byte)0x03;
    private static final byte CMD_EOT = (byte)0x04;
    private static final byte CMD_NAK = (byte)0x15;
    private static final byte CMD_M = (byte)'M';
    /**
     * Internal message code for a complete data packet; the other internal codes reuse the byte
     * values CMD_M, CMD_ETX, CMD_EOT and CMD_NAK.
     */
    private static final int MSG_PACKET = 0x0010;
    private static final int MSG_RESULT_OK = 0x0001;
    private static final int END_OF_STREAM = -1;
    /**
     * The well-known Serial Port Profile UUID, used to open the RFCOMM socket in connect.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * connected is read and cleared by the caller's thread and by both worker threads, and
     * clearing it ends the worker loops; framingEnabled selects framed or raw output in sendBuffer
     * and cancelMsr.
     */
    private boolean framingEnabled, connected;
    private BluetoothSocket socket;
    private BluetoothDevice device;
    ArrayAdapter<String> deviceAdapter;
    public Handler callbackHandler;
    /**
     * Queue of printer bytes; writePosition is both the count of queued bytes and the next free
     * index.
     */
    private byte[] commandBuffer = new byte[BUFFER_SIZE];
    /**
     * Room for every byte escaped into two plus header and trailer; one framed chunk needs at most
     * 8 + 2 × 9999 + 4 + 1 = 20011 bytes, and raw mode copies up to BUFFER_SIZE.
     */
    private byte[] frameBuffer = new byte[BUFFER_SIZE * 2 + 13];
    private int writePosition = 0;
    /**
     * Written by the read thread and drained by the parse thread.
     */
    private RingBuffer receiveBuffer = new RingBuffer();
    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * Copies socket input into the ring one byte at a time. read() blocks, so a call returns only
     * when the stream ends, the ring fills, or an IOException clears connected and yields
     * ERROR_IO; otherwise, or when not connected, it returns 1.
     */
    private int readStreamToBuffer() {
        int count;

        if (connected) {
            try {
                inputStream = socket.getInputStream();
                while((count = inputStream.read()) != END_OF_STREAM) {
                    // Stops once the ring holds BUFFER_SIZE - 1 bytes, which is its capacity
                    // because one slot always stays empty.
                    if (BUFFER_SIZE - receiveBuffer.available() > 1) {
                        receiveBuffer.write((byte)count);
                    }
                    else break;
                }
                return 1;
            }
            catch(IOException e) {
                connected = false;
                return ERROR_IO;
            }
        }
        return 1;
    }

    /**
     * Scans the ring byte by byte for three reply forms and posts each to receiveHandler: STX
     * (0x02) packets whose second byte is 'C' to 'G', the sequence ESC 'M' '1', and 0xC0 replies
     * carrying 'D' data, NAK, EOT or ETX. Other bytes are dropped. The 500 ms sleeps let the rest
     * of a reply reach the ring before its size is measured. It runs until the ring is empty and
     * returns 1.
     */
    private int parseIncoming() {
        byte payloadBuf[] = new byte[1];

        if (connected) {
            try {
                while (receiveBuffer.read(payloadBuf)) {
                    if (payloadBuf[0] == 0x02) {
                        Thread.sleep(500);
                        // Packet size is whatever arrived during the wait, minus one. For example,
                        // with STX consumed and 20 bytes waiting, messageSize is 19: STX, the type
                        // byte and 17 more.
                        int messageSize = receiveBuffer.available() - 1;
                        // With fewer than three bytes waiting, the STX is dropped and scanning
                        // resumes at the next byte, which is still in the ring.
                        if (messageSize < 2) {
                            continue;
                        }
                        receivedPacket = new byte[messageSize];
                        receivedPacket[0] = payloadBuf[0];
                        receiveBuffer.read(payloadBuf);
                        // Only type bytes 67 to 71 ('C' to 'G') are accepted; any other type byte
                        // is consumed and the packet is abandoned.
                        if (payloadBuf[0] == 67 || payloadBuf[0] == 68 || payloadBuf[0] == 69 || payloadBuf[0] == 70 || payloadBuf[0] == 71) {
                        }
                        else {
                            continue;
                        }

                        receivedPacket[1] = payloadBuf[0];
                        // The loop does not stop at ETX. It reads all messageSize - 2 remaining
                        // slots and posts a copy of the whole array, with arg1 set to the ETX
                        // index, each time an ETX appears.
                        for (int i = 2; i < messageSize; i++) {
                            receiveBuffer.read(payloadBuf);
                            if (payloadBuf[0] != CMD_ETX) {
                                receivedPacket[i] = payloadBuf[0];
                            }
                            else {
                                receivedPacket[i] = payloadBuf[0];
                                Message message = Message.obtain(receiveHandler, MSG_PACKET, i, 0, Arrays.copyOf(receivedPacket, receivedPacket.length));
                                receiveHandler.sendMessage(message);
                            }
                        }
                    }
                    else if (payloadBuf[0] == 0x1B) {
                        // ESC 'M' '1'
                        receiveBuffer.read(payloadBuf);
                        // CMD_M is posted only for the full ESC 'M' '1'; a byte that breaks the
                        // sequence has already been consumed.
                        if (payloadBuf[0] == 0x4D) {
                            receiveBuffer.read(payloadBuf);
                            if (payloadBuf[0] == 0x31) {
                                Message message;
                                message = Message.obtain(receiveHandler, CMD_M);
                                receiveHandler.sendMessage(message);
                                continue;
                            }
                            else continue;
                        }

                    }
                    else if (payloadBuf[0] == FRAME_HEAD) {
                        Thread.sleep(500);
                        // Wait a while to assemble inbound packet
                        receiveBuffer.read(payloadBuf);
                        // skip(5) passes the same five bytes that sendBuffer writes after 0xC0 'D'
                        // (the '1' and four length digits); skip does nothing if fewer than five
                        // are waiting.
                        if (payloadBuf[0] == CMD_D) {
                            receiveBuffer.skip(5);
                            // The array is sized to the bytes waiting minus five but filled only
                            // up to and including the first ETX, so later slots stay zero; with
                            // fewer than five bytes waiting the reply is dropped.
                            int to = receiveBuffer.available();
                            if (to < 5) {
                                continue;
                            }
                            receivedPacket = new byte[to - 5];
                            for (int i = 0; i < receivedPacket.length; i++) {
                                receiveBuffer.read(payloadBuf);
                                if (payloadBuf[0] != CMD_ETX) {
                                    receivedPacket[i] = payloadBuf[0];
                                } else {
                                    receivedPacket[i] = payloadBuf[0];
                                    Message message = Message.obtain(receiveHandler, MSG_PACKET, Arrays.copyOf(receivedPacket, receivedPacket.length));
                                    receiveHandler.sendMessage(message);
                                    break;
                                }
                            }
                        } else if (payloadBuf[0] == CMD_NAK) {
                            // obj is an autoboxed 0; receiveHandler reads only what.
                            Message message = Message.obtain(receiveHandler, CMD_NAK, 0, 0, 0);
                            receiveHandler.sendMessage(message);
                            continue;
                        } else if (payloadBuf[0] == CMD_EOT) {
                            Message message = Message.obtain(receiveHandler, CMD_EOT, 0, 0, 0);
                            receiveHandler.sendMessage(message);
                            continue;
                        } else if (payloadBuf[0] == CMD_ETX) {
                            Message message = Message.obtain(receiveHandler, CMD_ETX, 0, 0, 0);
                            receiveHandler.sendMessage(message);
                            continue;
                        }
                    }
                }
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
            // Reached once the ring is empty, so this read normally finds nothing; after an
            // interrupt it discards one byte.
            receiveBuffer.read(payloadBuf);
            return 1;
        }
        else return 1;
    }
    /**
     * Empties the queue by resetting writePosition and zeroing the whole array.
     */
    public void clearCommandBuffer() {
        writePosition = 0;
        zeroBuffer(commandBuffer, BUFFER_SIZE);
    }
    /**
     * Zeroes the entire array whatever size is; neither size nor tmp affects the result.
     */
    public void zeroBuffer(byte buffer[], int size) {
        byte tmp[] = new byte[size];
        Arrays.fill(buffer, (byte) 0x00);
    }
    /**
     * Writes len bytes in 10000-byte slices, then flushes. For len 25000, loop is 2 and rem is
     * 5000: offsets 0 and 10000 get 10000 bytes each and offset 20000 gets 5000. Returns -1 on
     * success and when not connected, ERROR_IO if a write throws; connected is left as it was.
     */
    private int writeToSocket(byte buffer[], int len) {
        int i;
        int loop = len / 10000, rem = len % 10000;
        if (connected) {
            try {
                outputStream = socket.getOutputStream();
                if (len > 10000) {
                    for (i = 0; i < loop; i++) {
                        outputStream.write(buffer, i * 10000, 10000);
                    }
                    outputStream.write(buffer, loop * 10000, rem);
                    outputStream.flush();
                    return -1;
                }
                outputStream.write(buffer, 0, len);
                outputStream.flush();
                return -1;
            }
            catch(IOException e) {
                return ERROR_IO;
            }
        }
        else return -1;
    }

    /**
     * offset is the number of bytes copied from data[0], not a position. For writePosition 100 and
     * offset 5, bytes land at 100..104 and 105 is returned. A copy that would pass BUFFER_SIZE is
     * refused whole with ERROR_BUFFER_FULL, leaving the queue unchanged.
     */
    public int appendBytes(byte[] data, int offset) {
        if (connected) {
            if ((writePosition + offset) > BUFFER_SIZE) return ERROR_BUFFER_FULL;
            System.arraycopy(data, 0, commandBuffer, writePosition, offset);
            writePosition += offset;
            return writePosition;
        }
        else return ERROR_NOT_CONNECTED;
    }

    /**
     * Turns an in-memory 1-bit BMP into queued raster commands. It checks the file-size field
     * against size, reads width and height, inverts bits when bytes 58..60 are all 0xFF, flips
     * rows top-down, zeroes padding bits and emits blocks of at most 255 rows. ESC L is queued
     * before any check. Returns 1, or ERROR_BAD_HEADER.
     */
    public int printRasterData(byte[] raster, int size) {
        byte command[] = { 0x1B, 0x4C};
        appendBytes(command, command.length);
        int nWidthBytes, nHeightPixels, nWidthPixels;
        int offset = 2;
        int a, b, c, d, y;

        // little-endian ints at offsets 2, 18 and 22
        offset += 3;
        // a takes the highest byte (offset 5) and d the lowest (offset 2).
        a = raster[offset];
        b = raster[offset -1];
        c = raster[offset -2];
        d = raster[offset -3];
        // Java bytes are signed; adding 256 maps -128..-1 to 128..255 so the shifts build an
        // unsigned value. For example, bytes 36 0C 00 00 give 0x0C36 = 3126.
        if(a < 0) a= a + 256; if (b < 0) b = b + 256; if (c < 0) c = c + 256; if (d < 0) d = d + 256;
        y = (a << 24) | (b << 16) | (c << 8) | d;
        // On a mismatch, only ESC L has been queued.
        if(y != size){
            return ERROR_BAD_HEADER;
        }
        // offset 21 reads the width from bytes 18..21; the next step to 25 reads the height from
        // 22..25.
        offset += 16;
        a = raster[offset];
        b = raster[offset -1];
        c = raster[offset -2];
        d = raster[offset -3];
        if(a < 0) a= a + 256; if (b < 0) b = b + 256; if (c < 0) c = c + 256; if (d < 0) d = d + 256;
        nWidthPixels = (a << 24) | (b << 16) | (c << 8) | d;
        offset += 4;
        a = raster[offset]; b = raster[offset -1]; c = raster[offset -2]; d = raster[offset -3];
        if(a < 0) a= a + 256;
        if (b < 0) b = b + 256;
        if (c < 0) c = c + 256;
        if (d < 0) d = d + 256;
        nHeightPixels = (a << 24) | (b << 16) | (c << 8) | d;
        int numPixelsPerByte = 8;
        // Row stride is one bit per pixel, rounded up to a multiple of four bytes. Width 100 gives
        // 100 / 32 = 3 remainder 4, so stride (3 + 1) × 4 = 16; width 96 gives 12.
        nWidthBytes = nWidthPixels / 32;
        int rem = nWidthPixels % 32;
        if(rem == 0) nWidthBytes *= 4;
        else nWidthBytes = ((nWidthPixels / 32) + 1) * 4;

        byte result[] = new byte[nWidthBytes * nHeightPixels];
        zeroBuffer(result, result.length);
        byte shiftBuffer[] = new byte[nWidthBytes * nHeightPixels];
        zeroBuffer(shiftBuffer, shiftBuffer.length);
        byte chck[] = new byte[3];
        int index = 0;
        boolean addFF = false;
        // With the standard 54-byte BMP header, bytes 58..60 are the second palette colour. addFF
        // is recomputed on each pass, so its final value says whether all three are 0xFF.
        while(index < 3) {
            chck[index] = raster[index+58];
            if((chck[0] == (byte)0xFF)&&(chck[1] == (byte)0xFF)&&(chck[2] == (byte)0xFF))
                addFF = true;
            else
                addFF = false;
            index++;
        }
        index = 0;
        // Pixel rows start at offset 62, after two 4-byte palette entries; with addFF set every
        // byte is inverted, so 0x0F becomes 0xF0.
        while(index < shiftBuffer.length){
            if(addFF) {
                shiftBuffer[index] = (byte) (raster[index + 58 + 4] ^ 0xFF);
            }
            else shiftBuffer[index] = raster[index + 58 + 4];
            index++;
        }
        index = 0;
        // rows are stored bottom-up; flip them
        if(0 == rem) {
            // Output row i comes from source row height - 1 - i. With height 3 and stride 16, row
            // 0 reads source bytes 32..47.
            for (int i = 0; i < nHeightPixels; i++)
                for(int j = 0; j < nWidthBytes; j++){
                    result[index] = shiftBuffer[shiftBuffer.length - ((i+1)* nWidthBytes) + j];
                    index++;
                }
        } else {
            for (int i = 0; i < nHeightPixels; i++)
                for(int j = 0; j < nWidthBytes; j++){
                    // Width not a multiple of 32: bytes wholly inside the width are copied, the
                    // byte holding the last pixels keeps only its high width % 8 bits, and later
                    // padding bytes become 0 because shifting left by 8 and narrowing clears them.
                    // Width 100: bytes 0..11 copied, byte 12 masked with 0xF0, bytes 13..15 zero.
                    if(j < (nWidthPixels / numPixelsPerByte)){

                        result[index] = shiftBuffer[shiftBuffer.length - ((i + 1) * nWidthBytes) + j];
                    } else if (j == (nWidthPixels / numPixelsPerByte)){
                        // rem is reused here and now holds 1..8; when width % 8 is 0, the mask
                        // 0xFF << 8 clears the whole byte.
                        rem = 8 - (nWidthPixels % numPixelsPerByte);
                        int tmp_a = shiftBuffer[shiftBuffer.length - ((i + 1) * nWidthBytes) + j];
                        result[index] = (byte)(tmp_a & (0xFF << rem));
                    } else result[index] = (byte)(shiftBuffer[shiftBuffer.length - ((i + 1) * nWidthBytes) + j] << numPixelsPerByte);
                    index++;
                }
        }
        byte headerContinuity[] = {0x1B, 0x0C};
        // Up to 255 rows go in one block: the 10-byte ESC W header with the height at byte 8, then
        // ESC X '4', stride, height and the rows. Stride and height are each sent as a single
        // byte.
        if( nHeightPixels < 256 ){
            byte[] header = new byte[10];
            header[0] = 0x1B; header[1] = 0x57; header[6] = 0x64; header[7] = 0x03; header[8] = (byte)nHeightPixels;

            byte[] dataHeader = new byte[]{(byte)0x1B, 0x58, 0x34, (byte)nWidthBytes, (byte)nHeightPixels};
            appendBytes(header, header.length);
            appendBytes(dataHeader, dataHeader.length);
            appendBytes(result, result.length);
        }
        else {
            byte[] header = new byte[10];
            header[0] = 0x1B; header[1] = 0x57; header[6] = 0x64; header[7] = 0x03; header[8] = (byte)0xFF;
            byte pf[] = new byte[1];
            pf[0] = 24;

            appendBytes(header, header.length);
            // Taller images: the header's byte 8 is 0xFF and rows go in blocks of 255. wbytes is
            // one block's size, 255 × stride (1020 = 255 × 4). rem is 0 only when the width is a
            // multiple of 32; otherwise the flip loop left it at 1..8, which adds the extra 1020.
            int m = 0, l = nHeightPixels;
            int wbytes = (nWidthPixels / 32) * 1020;
            int rmppl = 0;
            if (rem == 0) wbytes += rmppl;
            else{

                wbytes += (rmppl + 1) * 1020;
            }
            // send in chunks of 255 rows
            while (m < nHeightPixels / 255) {
                // Each full block is 0x18, then ESC X '4' stride 0xFF, then 255 rows, then ESC
                // 0x0C. Height 600 gives two full blocks covering 510 rows.
                appendBytes(pf, pf.length);
                // append 0x18 to data
                byte flushChunk[] = new byte[wbytes];
                System.arraycopy(result, wbytes * m, flushChunk, 0, wbytes);
                byte subHeader[] = new byte[]{(byte)0x1B,  0x58, 0x34, (byte)nWidthBytes, (byte)0xFF};
                appendBytes(subHeader, subHeader.length);
                appendBytes(flushChunk, flushChunk.length);
                appendBytes(headerContinuity, headerContinuity.length);
                m++;
            }
            // l is the full height and at least 256 here, so this always runs. It sends the
            // remaining height - m × 255 rows under a fresh ESC W header: height 600 leaves 90
            // rows, while height 510 leaves 0, giving a zero-row block.
            if(l > 0){
                appendBytes(pf, pf.length);

                header[8] = (byte)(l - (m * 255));
                // wbytes becomes the byte offset where the remaining rows begin.
                wbytes = m * wbytes;
                appendBytes(header, header.length);

                byte subHeader[] = new byte[]{(byte)0x1B,  0x58, 0x34, (byte)nWidthBytes, (byte)(l - (m * 255))};
                appendBytes(subHeader, subHeader.length);

                int r = result.length - wbytes;
                byte flushChunk[] = new byte[r];
                System.arraycopy(result, wbytes, flushChunk, 0, r);
                appendBytes(flushChunk, flushChunk.length);
            }
        }
        return 1;
    }

    /**
     * Clears connected first, which also ends both worker loops at their next check. The finally
     * block closes again and returns 1 if that close succeeds, so ERROR_IO comes only when socket
     * is null or both closes throw. When not connected it does nothing and returns 1.
     */
    public int disconnect() {
        if (connected) {
            connected = false;
            if (socket != null) {
                try {
                    socket.close();
                    return 1;
                } catch (IOException e) {
                    System.err.println(e);
                }
                finally {
                    try {
                        socket.close();
                        return 1;
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return ERROR_IO;
        }
        return 1;
    }

    /**
     * Queues GS '!' with the size byte, then ESC 'E' with 1 or 0 from bold, then the text in the
     * named encoding, and returns the new writePosition. The first check covers all six command
     * bytes plus the text, so a full queue rejects the whole item. An unknown encoding returns
     * ERROR_IO.
     */
    public int appendText(String encoding, String data, int size, boolean bold) {
        if (connected) {
            byte buffer[];
            try {
                buffer = data.getBytes(encoding);
                if((writePosition + 6 + buffer.length) > BUFFER_SIZE){
                    return ERROR_BUFFER_FULL;
                }
                commandBuffer[writePosition++] = 0x1D;
                commandBuffer[writePosition++] = 0x21;
                commandBuffer[writePosition++] = (byte)size;
                commandBuffer[writePosition++] = 0x1B;
                commandBuffer[writePosition++] = 0x45;
                if(bold)
                    commandBuffer[writePosition++] = (byte)0x01;
                else
                    commandBuffer[writePosition++] = (byte)0x00;
                if((writePosition+buffer.length) > BUFFER_SIZE){
                    writePosition = writePosition - 6;
                    return ERROR_BUFFER_FULL;
                }
                System.arraycopy(buffer, 0, commandBuffer, writePosition, buffer.length);
                writePosition += buffer.length;

                return writePosition;
            }
            catch(UnsupportedEncodingException useEx) { return ERROR_IO; }
        }
        return ERROR_NOT_CONNECTED;
    }
    /**
     * Sends the whole queue and, if clear is true, empties it afterwards. Both paths first reset
     * the ring, which discards received bytes not yet parsed. On a failed write it returns
     * ERROR_IO and leaves the queue intact. Framed success returns -1 and raw success returns 1.
     * In framed mode an empty queue still sends one frame with length 0000 and check bytes 00 00.
     */
    public int sendBuffer(boolean clear) {
        if(connected) {
            int i, j, k, index = 0;
            byte chck[] = new byte[2];

            if (framingEnabled) {
                // The length field holds four digits, so the buffer goes out in frames of at most 9999 bytes.
                int start = 0, end;
                receiveBuffer.reset();
                do {
                    // Each frame covers commandBuffer[start, end); 25000 queued bytes go out as
                    // frames of 9999, 9999 and 7002.
                    end = Math.min(writePosition, start + 9999);
                    chck[0] = 0;
                    chck[1] = 0;
                    // Bytes at even positions from the frame start are XORed into chck[0] and odd
                    // ones into chck[1]; payload 1B 40 0A gives 11 and 40.
                    for (index = start; index < end; index++) {
                        if (((index - start) & 1) == 1) {
                            chck[1] = (byte) (chck[1] ^ commandBuffer[index]);
                        } else {
                            chck[0] = (byte) (chck[0] ^ commandBuffer[index]);
                        }
                    }
                    frameBuffer[0] = 0x00;
                    frameBuffer[1] = FRAME_HEAD;
                    frameBuffer[2] = CMD_D;
                    frameBuffer[3] = '1';
                    // The length is the unescaped payload count as four ASCII digits, so 12
                    // becomes '0' '0' '1' '2'.
                    byte len[] = String.format("%04d", end - start).getBytes();

                    frameBuffer[4] = len[0];
                    frameBuffer[5] = len[1];
                    frameBuffer[6] = len[2];
                    frameBuffer[7] = len[3];

                    // i counts the header plus escapes so far, so each payload byte lands at j +
                    // i. 0xC0, 0xC1 and 0x7D are sent as 0x7D followed by the byte XOR 0x20, so
                    // 0xC0 becomes 7D E0.
                    i = 8;
                    for (j = 0; j < end - start; j++) {
                        if ((commandBuffer[start + j] == (byte) 0xC0) || (commandBuffer[start + j] == (byte) FRAME_HEAD_ALT) || (commandBuffer[start + j] == (byte) 0x7D)) {
                            frameBuffer[j + i] = (byte) 0x7D; // Escape value
                            frameBuffer[(j + i + 1)] = (byte) (commandBuffer[start + j] ^ (byte) 0x20);
                            i++; // Accounts for escape character
                        } else {
                            frameBuffer[j + i] = commandBuffer[start + j];
                        }
                    }
                    // i is now the frame length so far: eight header bytes, the payload, and one
                    // extra byte per escape.
                    i += j;
                    // The check bytes are escaped the same way; then 0xC1 closes the frame and i
                    // becomes the byte count to write.
                    for (k = 0; k < 2; k++) {
                        if ((chck[k] == (byte) 0xC0) || (chck[k] == (byte) FRAME_HEAD_ALT) || (chck[k] == (byte) 0x7D)) {
                            frameBuffer[k + i] = (byte) 0x7D; // Escape value
                            frameBuffer[(k + i + 1)] = (byte) (chck[k] ^ (byte) 0x20);
                            i++; // Accounts for escape character
                        } else {
                            frameBuffer[k + i] = chck[k];
                        }
                    }
                    i += k;
                    frameBuffer[i] = FRAME_HEAD_ALT;
                    i = i + 1;

                    if (writeToSocket(frameBuffer, i) == ERROR_IO) return ERROR_IO;
                    start = end;
                } while (start < writePosition);
                if (clear) {
                    zeroBuffer(commandBuffer, i);
                    writePosition = 0;
                }
                return -1;
            } else {
                // Raw mode copies the queue unchanged and sends it in one writeToSocket call.
                for (index = 0; index < writePosition; index++) {
                    frameBuffer[index] = commandBuffer[index];
                }
                i = index;
                receiveBuffer.reset();
                if (writeToSocket(frameBuffer, i) == ERROR_IO) return ERROR_IO;
                if (clear) {
                    zeroBuffer(commandBuffer, i);
                    writePosition = 0;
                }
                return 1;
            }
        }
        return ERROR_NOT_CONNECTED;
    }

    /**
     * Reads from data[5] up to the first 0x03, dropping each 0x1C. The collected bytes are copied
     * into payload only when their count is 37, 76, 104, 113, 141, 180 or 217, so payload must be
     * at least that long. Any other count, including 0 when there is no ETX, returns ERROR_IO.
     * Five header bytes, 37 bytes and ETX return 37.
     */
    public int extractPayload(byte[] data, byte[] payload) {
        int index = 5, len = 0;
        byte[] tmp = new byte[data.length];
        while(true) {
            if (index >= data.length) {
                // no ETX found
                len = 0;
                break;
            }
            if (data[index] == 0x1C){
                ;
            }else if (data[index] == 0x03){
                break;
            }else{
               tmp[len] = data[index];
               len++;
            }
            index++;
        }

        byte temp[] = new byte[len];
        for(int i = 0; i < len; i++) {
            temp[i] = tmp[i];
        }
        if (len == 76) {
            for(index = 0; index < len; index++)
                payload[index] = temp[index];
            return len;
        } else if (len == 37) {
            for(index = 0; index < len; index++)
                payload[index] = temp[index];
            return len;
        } else if (len == 104) {
            for(index = 0; index < len; index++)
                payload[index] = temp[index];
            return len;
        } else if (len == 113) {
            for(index = 0; index < len; index++)
                payload[index] = temp[index];
            return len;
        } else if (len == 180) {
            for(index = 0; index < len; index++)
                payload[index] = temp[index];
            return len;
        } else if (len == 141) {
            for(index = 0; index < len; index++)
                payload[index] = temp[index];
            return len;
        } else if (len == 217) {
            for(index = 0; index < len; index++)
                payload[index] = temp[index];
            return len;
        }
        return ERROR_IO;
    }

    /**
     * receiveHandler forwards every reply here, so this must be set before replies can arrive.
     */
    public void setCallbackHandler(Handler callback) {
        callbackHandler = callback;
    }

    /**
     * Sends EOT at once, bypassing the queue. In framed mode the 12 bytes form the same frame
     * sendBuffer would build for the one-byte payload 04: 00 C0 'D' '1' "0001" 04, check bytes 04
     * 00, then C1.
     */
    public void cancelMsr() {
        byte tmp[] = new byte[1];
        if (framingEnabled) {
            tmp = new byte[12];
            tmp[1] = FRAME_HEAD;
            tmp[2] = CMD_D;
            tmp[3] = '1';
            tmp[4] = '0';
            tmp[5] = '0';
            tmp[6] = '0';
            tmp[7] = '1';
            tmp[8] = CMD_EOT;
            tmp[9] = CMD_EOT;
            tmp[11] = FRAME_HEAD_ALT;
            writeToSocket(tmp, 12);
        }
        else {
            tmp[0] = CMD_EOT;
            writeToSocket(tmp, 1);
        }
    }

    private Passthrough encoder = new Passthrough();
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates this object, and that thread must have one. It maps internal codes to callback
     * codes: a packet becomes 1 (obj is the array from encoder.passThrough), ESC M 1 becomes 2,
     * ETX 3, EOT 4 and NAK 5.
     */
    private Handler receiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Message message;

            if (msg.what == (int) MSG_PACKET) {
                byte[] data = encoder.passThrough((byte[]) msg.obj);
                message = Message.obtain(callbackHandler, 0x0001, data);
                callbackHandler.sendMessage(message);
            }
            else if (msg.what == CMD_M) {
                message = Message.obtain(callbackHandler, 0x0002);
                callbackHandler.sendMessage(message);
            }
            else if (msg.what == CMD_ETX) {
                message = Message.obtain(callbackHandler, 0x0003);
                callbackHandler.sendMessage(message);
            }
            else if (msg.what == CMD_EOT) {
                message = Message.obtain(callbackHandler, 0x0004);
                callbackHandler.sendMessage(message);
            }
            else if (msg.what == CMD_NAK) {
                message = Message.obtain(callbackHandler, 0x0005);
                callbackHandler.sendMessage(message);
            }
        }
    };
    /**
     * Returns ERROR_ALREADY_CONNECTED, -1 with no adapter, ERROR_BLUETOOTH_DISABLED,
     * ERROR_NOT_BONDED, ERROR_IO when the socket connect fails, or 1. framed is stored before any
     * check, so it takes effect even on an early error. socket.connect() blocks the calling thread
     * until the link is up or fails.
     */
    public int connect(String deviceAddress, boolean framed) {

        framingEnabled = framed;

        if (connected) {
            return ERROR_ALREADY_CONNECTED;
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            return -1;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return ERROR_BLUETOOTH_DISABLED;
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address, and the device
        // must already be paired.
        device = bluetoothAdapter.getRemoteDevice(deviceAddress);

        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            return ERROR_NOT_BONDED;
        }
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            connected = true;
        } catch (IOException e) {
            try {
                socket.close();
            } catch(IOException e2) {
                e2.printStackTrace();
            }
        }
        // Each readStreamToBuffer call blocks until the stream ends, the ring fills or an error
        // clears connected, so the 100 ms sleep and the connected check run only between calls; on
        // exit, finally closes the socket.
        class ReadThread extends Thread {
            public void run() {
                try {
                    while(true) {
                        readStreamToBuffer();
                        Thread.sleep(100);
                        if(!connected) break;
                    }
                }
                catch(InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                finally {
                    try {
                        connected = false;
                        socket.close();
                    } catch(IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        (new ReadThread()).start();
        // Drains the ring every 100 ms until connected is cleared, then also closes the socket.
        class ParseThread extends Thread {
            Handler handler = null;
            ParseThread(Handler h) { handler = h; }
            public void run() {
                try {
                    while(true) {
                        parseIncoming();
                        Thread.sleep(100);
                        if(!connected) break;
                    }
                }
                catch(InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                finally {
                    try {
                        connected = false;
                        socket.close();
                    } catch(IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        (new ParseThread(receiveHandler)).start();
        // Framed mode sends 00 C0 'Q' C1 straight to the socket, bypassing the queue.
        if (framingEnabled) {
            if (connected) {
                connected = true;
                byte msg[] = new byte[4];
                msg[1] = FRAME_HEAD;
                msg[2] = CMD_Q;
                msg[3] = FRAME_HEAD_ALT;
                writeToSocket(msg, 4);
                return 1;
            }
            else {
                // disconnect does nothing here because connected is false; its result of 1 is
                // ignored.
                disconnect();
                return ERROR_IO;
            }
        }
        else {
            if (connected) {
                return 1;
            }
            else {
                disconnect();
                return ERROR_IO;
            }
        }
    }

    /**
     * Same conversion as printRasterData, but read from a BMP file. The Bitmap decoder supplies
     * only width and height; pixel bytes are read raw from offset 62 after testing bytes 58..60
     * for 0xFF. The file-size field is not checked, and the last partial block gets no second ESC
     * W header. Returns 1, or ERROR_NO_FILE if the path does not exist; read errors propagate as
     * IOException.
     */
    public int printImage(String imagePath) throws IOException {
        byte tmp[] = { 0x1B, 0x4C };
        appendBytes(tmp, tmp.length);
        int m, f, i, nWidthBytes;
        byte continuityHeader[] = new byte[]{(byte)0x1B, 0x0C};
        byte payload[] = new byte[1];
        payload[0] = 24;

        File bmpFile = new File(imagePath);
        if(bmpFile.exists()){
            Bitmap bmpBitmap = BitmapFactory.decodeFile(imagePath);
            int w, h;
            w = bmpBitmap.getWidth();
            h = bmpBitmap.getHeight();
            int numPixelsPerByte = 8;
            nWidthBytes = w / 32;
            int rem = w % 32;
            // f is 1 when the width is not a multiple of 32, which selects the masking copy below.
            f = 1;
            if(rem == 0){
                nWidthBytes *= 4;
                f = 0;
            } else nWidthBytes = ((w / 32) + 1) * 4;

            // Get Image Color Data
            DataInputStream b_format = new DataInputStream(new FileInputStream(bmpFile));
            byte color[] = new byte[(nWidthBytes * h)];
            byte result[] = new byte[(nWidthBytes * h)];
            zeroBuffer(color, color.length);
            zeroBuffer(result, result.length);

            // After skipping 58 bytes, reading three and skipping one, the stream is at offset 62,
            // where pixel rows begin.
            b_format.skipBytes(58);

            boolean addFF = false;
            int index = 0;
            byte chck[] = new byte[3];
            while(index < 3) {
                chck[index] = (byte)b_format.read();
                if((chck[0] == (byte)0xFF)&&(chck[1] == (byte)0xFF)&&(chck[2] == (byte)0xFF))
                    addFF = true;
                else
                    addFF = false;
                index++;
            }
            b_format.skipBytes(1);
            index = 0;
            // read() returns -1 past end of file, which narrows to 0xFF, so a short file fills the
            // rest with 0xFF, or 0x00 when inverting.
            while(index < color.length) {
                if(addFF)
                    color[index] = (byte)((b_format.read())^0XFF);
                else
                    color[index] = (byte)b_format.read();
                index++;
            }
            b_format.close();
            index = 0;
            // rows are stored bottom-up; flip them
            if(f == 0){
                for (i = 0; i < h; i++)
                    for(int j = 0; j < nWidthBytes; j++){
                        result[index] = color[color.length - ((i+1)* nWidthBytes) + j];
                        index++;
                    }
            } else {

                for (i = 0; i < h; i++)
                    for(int j = 0; j < nWidthBytes; j++){
                        if(j < (w / numPixelsPerByte)){

                            result[index] = color[color.length - ((i + 1) * nWidthBytes) + j];
                        } else if (j == (w / numPixelsPerByte)){
                            rem = 8 - (w % numPixelsPerByte);
                            int tmp_a = color[color.length - ((i + 1) * nWidthBytes) + j];
                            result[index] = (byte)(tmp_a & (0xFF << rem));
                        } else result[index] = (byte)(color[color.length - ((i + 1) * nWidthBytes) + j] << numPixelsPerByte);
                        index++;
                    }
            }
            if( h < 256 ){
                byte[] header = new byte[10];
                header[0] = 0x1B; header[1] = 0x57; header[6] = 0x64; header[7] = 0x03; header[8] = (byte)h;

                byte[] dataHeader = new byte[]{(byte)0x1B, 0x58, 0x34, (byte)nWidthBytes, (byte)h};
                appendBytes(header, header.length);
                appendBytes(dataHeader, dataHeader.length);
                appendBytes(result, result.length);
            }
            else {
                byte[] header = new byte[10];
                header[0] = 0x1B; header[1] = 0x57; header[6] = 0x64; header[7] = 0x03; header[8] = (byte)0xFF;


                appendBytes(header, header.length);
                m = 0;
                int l = h;
                // wbytes is 255 × stride in both branches; width 100 gives 3 × 1020 + 1020 = 4080
                // = 255 × 16.
                int wbytes = (nWidthBytes / 4) * 1020;
                int rmppl = 0;


                if(f == 0) wbytes = (nWidthBytes / 4) * 1020;
                else{

                    wbytes = (w / 32) * 1020 + ( rmppl + 1) * 1020;
                }
                // send in chunks of 255 rows
                while (m < h / 255) {
                    // Each full block is 0x18, then ESC X '4' stride 0xFF, then 255 rows, then ESC
                    // 0x0C.
                    appendBytes(payload, payload.length);
                    // append 0x18 to data
                    byte flushChunk[] = new byte[wbytes];
                    System.arraycopy(result, wbytes * m, flushChunk, 0, wbytes);
                    byte subHeader[] = new byte[]{(byte)0x1B,  0x58, 0x34, (byte)nWidthBytes, (byte)0xFF};
                    appendBytes(subHeader, subHeader.length);
                    appendBytes(flushChunk, flushChunk.length);
                    appendBytes(continuityHeader, continuityHeader.length);
                    m++;
                }
                // h is at least 256 here, so the remaining h - m × 255 rows always go out, as a
                // zero-row block when h is a multiple of 255.
                if(l > 0){
                    appendBytes(payload, payload.length);

                    wbytes = m * wbytes;

                    byte subHeader[] = new byte[]{(byte)0x1B,  0x58, 0x34, (byte)nWidthBytes, (byte)(l - (m * 255))};
                    appendBytes(subHeader, subHeader.length);

                    int r2 = result.length - wbytes;
                    byte flushChunk[] = new byte[r2];
                    System.arraycopy(result, wbytes, flushChunk, 0, r2);
                    appendBytes(flushChunk, flushChunk.length);
                }
            }
            return 1;
        } else return ERROR_NO_FILE;

    }
    /**
     * Queues ESC 'g' 'U' with the two multipliers, then two bytes per char, then 00 00 0A. Because
     * the StringBuffer holds only the chars appended so far, codePointAt returns the char itself,
     * sent as high byte then low byte, so 'A' gives 00 41. Returns 1 whatever appendBytes reports.
     */
    public int printUnicodeLine(String unicode, int widthMultiplier, int heightMultiplier ){
        byte tmp[] = new byte[5];
        tmp[0] = 0x1B; tmp[1] = 0x67; tmp[2] = 0x55; tmp[3] = (byte)widthMultiplier; tmp[4] = (byte)heightMultiplier;
        byte lf[] = new byte[3];
        lf[2] = 10;
        StringBuffer unicode32Str = new StringBuffer();
        byte pre[] = new byte[(unicode.length()*2)];

        for(int index = 0; index < unicode.length(); index++){
            unicode32Str.append(unicode.charAt(index));
            pre[2*index] = (byte)(unicode32Str.codePointAt(index)>>>8);
            pre[2*index+1] = (byte)unicode32Str.codePointAt(index);
        }
        appendBytes(tmp, tmp.length);
        appendBytes(pre, pre.length);

        appendBytes(lf, lf.length);
        return 1;
    }
    /**
     * Fixed-size circular byte queue; every method is synchronized on the ring. One slot always
     * stays empty so that equal indexes mean empty, which leaves a capacity of BUFFER_SIZE - 1.
     */
    class RingBuffer {
        private int writeIndex = 0, readIndex = 0;
        private byte[] data = new byte[BUFFER_SIZE];
        public RingBuffer() {}
        public synchronized boolean read(byte[] buffer) {
            if (available() == 0) return false;
            buffer[0] = data[readIndex++];
            readIndex = readIndex % BUFFER_SIZE;
            return true;
        }
        /**
         * Discards all unread bytes; sendBuffer calls this before each send.
         */
        public synchronized void reset() {
            writeIndex = readIndex = 0;
            zeroBuffer(data, BUFFER_SIZE);
        }
        public synchronized int available() {
            // Unread count, correct across wrap-around: writeIndex 5 and readIndex 327670 give (5
            // - 327670 + 327680) % 327680 = 15.
            return (writeIndex - readIndex + BUFFER_SIZE) % BUFFER_SIZE;
        }
        public synchronized boolean write(byte in) {
            // Refuses the byte and returns false when full; readStreamToBuffer checks for space
            // before calling.
            if (available() == (BUFFER_SIZE - 1)) return false;
            data[writeIndex++] = in;
            writeIndex %= BUFFER_SIZE;
            return true;
        }
        public synchronized boolean skip(int distance) {
            // Advances only if that many bytes are waiting; otherwise it returns false and leaves
            // the ring unchanged.
            if (available() < distance) return false;
            readIndex += distance;
            readIndex %= BUFFER_SIZE;
            return true;
        }
    }
}
