/*
 * Queues bytes received from a printer and hands them to a background ReaderThread that turns them
 * into Handler messages. writeBytes lazily creates a 1024-byte RingBuffer and, if no reader is
 * running, starts one. The reader drains the buffer and posts each parsed reply with what set to
 * MESSAGE_WHAT. The byte and command constants here are the codes ReaderThread matches on, and the
 * service's monitor is the lock both classes use to pass the reader slot between threads.
 */
package app.crypto;

import android.os.Handler;

public class PrinterService {
	private static final String TAG = "WoosimService";
	private static final boolean DEBUG = false;

	
	private static final byte NUL_CODE = 0x00;
	public static final byte ETX_CODE = 0x03;
	public static final byte EOT_CODE = 0x04;
	public static final byte ACK_CODE = 0x06;
	private static final byte LF_CODE = 0x0A;
	private static final byte CR_CODE = 0x0D;
	public static final byte NAK_CODE = 0x15;
	private static final byte ESC_CODE = 0x1B;
	private static final byte FS_CODE = 0x1C;
	public static final byte D_CODE = 0x44;
	public static final byte S_CODE = 0x53;
	private static final byte SYNC_A_CODE = -64;
	private static final byte SYNC_B_CODE = -63;
	
	public static final int MESSAGE_WHAT = 100;
	
	public static final int STATUS_OK = 0;
	public static final int STATE_TWO = 0x02;
	public static final int CMD_X = 'x';
	public static final int CMD_Y = 'Y';
	/**
	 * Set by ReaderThread from an ESC 'g' 'N' reply as a little-endian 16-bit value, and stays 0
	 * until such a reply is parsed.
	 */
	public static int paperWidth = 0;
	
	final Handler messageHandler;
	RingBuffer ringBuffer;
	ReaderThread readerThread;
	
	public PrinterService(Handler handler) {
		this.messageHandler = handler;
		this.ringBuffer = null;
		this.readerThread = null;
	}
	
	/**
	 * Does nothing before the first writeBytes call, because the buffer is created there.
	 */
	public void clearBuffer() {
		if (ringBuffer != null) {
			ringBuffer.clear();
		}
	}
	
	/**
	 * Synchronized on the service, the same lock ReaderThread holds when it clears readerThread on
	 * exit, so a write either sees a live reader or is picked up by the successor that reader
	 * starts. If length is not below the buffer's free space, RingBuffer.write refuses and these
	 * bytes are not queued.
	 */
	public synchronized void writeBytes(byte[] data, int length) {
		if (ringBuffer == null) {
			ringBuffer = new RingBuffer(this, 1024);
		}
		ringBuffer.write(data, length);
		if (readerThread == null) {
			readerThread = new ReaderThread(this);
			readerThread.start();
		}
	}
}
