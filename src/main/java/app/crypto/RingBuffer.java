/*
 * Fixed-size circular byte queue shared by writeBytes and the reader thread. readPos and writePos
 * advance modulo capacity, equal positions mean empty, and each consumed slot is zeroed. write
 * refuses when length is not below the free space, so one slot always stays unused: a 1024-byte
 * buffer holds at most 1023 bytes, and a full buffer never looks empty.
 */
package app.crypto;

import java.util.Arrays;

class RingBuffer {
	private byte[] data;
	private int readPos;
	private int writePos;
	private final int capacity;
	final PrinterService owner;

	public RingBuffer(PrinterService printer, int length) {
		this.owner = printer;
		this.data = new byte[length];
		Arrays.fill(this.data, (byte)0);
		this.readPos = 0;
		this.writePos = 0;
		this.capacity = length;
	}
	

	private int availableSpace() {
		return capacity - available();
	}

	/**
	 * Has no emptiness check, so callers test isEmpty or available first.
	 */
	public synchronized byte readByte() {
		byte b = data[readPos];
		data[readPos++] = 0;
		readPos %= capacity;
		return b;
	}

	/**
	 * Wrap example with capacity 1024: writePos 1020 and length 10 copies 4 bytes to the end and 6
	 * to the start, leaving writePos at 6.
	 */
	public synchronized boolean write(byte[] bytes, int length) {
		if (length >= availableSpace()) return false;
		if (length > (capacity - writePos)) {
			int frontMoveCount = capacity - writePos;
			System.arraycopy(bytes, 0, data, writePos, frontMoveCount);
			System.arraycopy(bytes, frontMoveCount, data, 0, length - frontMoveCount);
		} else {
			System.arraycopy(bytes, 0, data, writePos, length);
		}
		writePos = (writePos + length) % capacity;
		return true;
	}

	/**
	 * Returns null and consumes nothing if fewer than length bytes are buffered. Otherwise it
	 * copies across the wrap the same way write does and zeroes what it took.
	 */
	public synchronized byte[] readBytes(int length) {
		if (available() < length)
			return null;
		byte[] result = new byte[length];
		if (length > (capacity - readPos)) {
			System.arraycopy(data, readPos, result, 0, capacity - readPos);
			System.arraycopy(data, 0, result, capacity - readPos, length - (capacity - readPos));
			Arrays.fill(data, readPos, capacity, (byte)0);
			Arrays.fill(data, 0, length - (capacity - readPos), (byte)0);
		} else {
			System.arraycopy(data, readPos, result, 0, length);
			Arrays.fill(data, readPos, readPos + length, (byte)0);
		}
		readPos += length;
		readPos = readPos % capacity;
		return result;
	}

	public boolean isEmpty() {
		return readPos == writePos;
	}

	/**
	 * Uses the same bounds and wrap handling as readBytes but only zeroes the skipped bytes. It
	 * returns false without moving readPos when too few bytes are buffered.
	 */
	public synchronized boolean skip(int len) {
		if (available() < len) {
			return false;
		}
		if (len > (capacity - readPos)) {
			Arrays.fill(data, readPos, capacity, (byte)0);
			Arrays.fill(data, 0, len - (capacity - readPos), (byte)0);
		} else {
			Arrays.fill(data, readPos, readPos + len, (byte)0);
		}
		readPos += len;
		readPos %= capacity;
		return true;
	}

	/**
	 * Count of available data in RingBuffer
	 * @return count of available data
	 */
	public int available() {
		// Adding capacity keeps the difference non-negative: readPos 1020 and writePos 6 give (6 -
		// 1020 + 1024) % 1024 = 10.
		return (this.writePos - this.readPos + this.capacity) % this.capacity;
	}

	/**
	 * Drop all RingBuffers data
	 */
	public synchronized void clear() {
		Arrays.fill(data, (byte)0);
		readPos = 0;
		writePos = 0;
	}
}
