/*
 * Drains the service's RingBuffer on its own thread and turns the bytes into Handler messages,
 * each with what = MESSAGE_WHAT and arg1 telling the kind of reply. run reads one lead byte at a
 * time. NUL is skipped, STATE_TWO goes to readBlocks, ESC reads a two-byte command reply, and
 * SYNC_A goes to handleFrames. Any other byte sends the whole remaining buffer as a STATUS_OK
 * message. The short sleeps before parsing let the rest of a reply arrive before the buffer is
 * checked. When the buffer runs dry, the thread releases the service's reader slot under its lock
 * and starts a successor if bytes came in meanwhile.
 */
package app.crypto;

import android.os.Message;

import java.nio.ByteBuffer;

class ReaderThread extends Thread {
	final PrinterService service;
	
	public ReaderThread(PrinterService printer) {
		this.service = printer;
	}
	
	
	/**
	 * Reads frames up to an LF or until the buffer empties, ignoring CR and skipping unknown
	 * bytes. ACK, NAK and EOT post just their code. S posts the next two bytes as obj, which is
	 * null if fewer than two are buffered. ETX posts the status byte that follows it as arg2.
	 */
	private void handleFrames() {
		while(!service.ringBuffer.isEmpty()) {
			byte b = service.ringBuffer.readByte();
			switch(b) {
			case 0x0A: // LF
				return;
			case 0x0D: // CR
				break;
			case PrinterService.ACK_CODE:
			case PrinterService.NAK_CODE: {
				Message m = service.messageHandler.obtainMessage(PrinterService.MESSAGE_WHAT, b, 0);
				m.sendToTarget();
			}
			break;
			case PrinterService.S_CODE: {
				Message m;
				byte[] data = service.ringBuffer.readBytes(2);
				m = service.messageHandler.obtainMessage(PrinterService.MESSAGE_WHAT, (int)PrinterService.S_CODE, 0, data);
				m.sendToTarget();
			}
			break;
			// A D frame is one skipped byte, four ASCII digits giving the payload length in
			// decimal, the payload, then two skipped trailing bytes. For "0012" the loop gives 0,
			// 0, 1, 12, so 12 payload bytes are read. A non-digit or a shortfall ends the frame,
			// and bytes already read are not put back.
			case PrinterService.D_CODE: {
		    	try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
		        if (service.ringBuffer.available() < 5) break;
		        service.ringBuffer.skip(1);
		        int data_length = 0;
		        boolean complete = true;
		        for (int i = 0; i < 4; i += 1) {
		        	byte digit = service.ringBuffer.readByte();
		        	if (digit < 0x30 || digit > 0x39) {
		        		complete = false;
		        		break;
		        	}
		        	data_length = data_length * 10;
		        	data_length += digit - 0x30;	
		        }
		        // This check counts raw bytes, but each 0x7D in the payload takes two, so an
		        // escaped payload can still run out inside the loop below.
		        if (!complete || data_length > service.ringBuffer.available()) break;
		        byte[] data = new byte[data_length];
		        for (int i = 0; i < data_length; i += 1) {
		        	if (service.ringBuffer.isEmpty()) {
		        		complete = false;
		        		break;
		        	}
		        	byte temp =service.ringBuffer.readByte();
		        	// 0x7D marks an escape: the following byte XOR 0x20 is stored instead, so two
		        	// buffer bytes fill one data slot.
		        	if (temp == 0x7D) {
		        		if (service.ringBuffer.isEmpty()) {
		        			complete = false;
		        			break;
		        		}
		        		data[i] = (byte)(service.ringBuffer.readByte() ^ 0x20);
		        	} else
		        		data[i] = temp;
		        }
		        if (!complete) break;
		        service.ringBuffer.skip(2);
		        Message m = service.messageHandler.obtainMessage(PrinterService.MESSAGE_WHAT, PrinterService.D_CODE, data_length, data);
		        m.sendToTarget();
			}
			break;
			case PrinterService.ETX_CODE: {
				if (service.ringBuffer.isEmpty()) break;
				byte status = service.ringBuffer.readByte();
				Message m = service.messageHandler.obtainMessage(PrinterService.MESSAGE_WHAT, b, status, Integer.valueOf(0));
				m.sendToTarget();
			}
			break;
			case PrinterService.EOT_CODE: {
				Message m = service.messageHandler.obtainMessage(PrinterService.MESSAGE_WHAT, b, 0);
				m.sendToTarget();
			}
			break;
			// any other byte, including SYNC_B (-63), is skipped
			default: break;
			}
		}
	}

	/**
	 * Parses a STATE_TWO block reply: a row byte, two skipped bytes, then FS-separated blocks.
	 * Only a block of exactly 76, 37 or 104 bytes is stored, into data[0], data[1] or data[2], and
	 * a block of any other length keeps growing. ETX also stores a pending 37- or 104-byte block,
	 * then posts arg2 = row with obj = data, whose unfilled slots are null. LF ends parsing.
	 */
	private void readBlocks() {
		if (service.ringBuffer.available() < 3) return;
		byte row = service.ringBuffer.readByte();
		service.ringBuffer.skip(2);
		// 110 bytes covers the at most 105 that can be written, since parsing stops once offset
		// passes 104.
		byte[]  tmp_buffer = new byte[110];
		byte[][] data = new byte[3][];
		
		while(!service.ringBuffer.isEmpty()) {
			int offset = 0;
			while(!service.ringBuffer.isEmpty()) {
				byte b = service.ringBuffer.readByte();
				switch(b) {
				case 0x0A: // LF
					return;
				case 0x0D: // CR
					continue;
				case 0x1C: // FS
				{
					if (offset == 0) continue;
					// a complete block starts a new one
					if (offset == 76) {
						data[0] = new byte[offset];
						System.arraycopy(tmp_buffer, 0, data[0], 0, offset);
						offset = 0;
					} else if (offset == 37) {
						data[1] = new byte[offset];
						System.arraycopy(tmp_buffer, 0, data[1], 0, offset);
						offset = 0;
					} else if (offset == 104) {
						data[2] = new byte[offset];
						System.arraycopy(tmp_buffer, 0, data[2], 0, offset);
						offset = 0;
					}
					break;
				}
				case PrinterService.ETX_CODE:
				{
					if (offset == 37) {
						data[1] = new byte[offset];
						System.arraycopy(tmp_buffer, 0, data[1], 0, offset);
					} else if (offset == 104) {
						data[2] = new byte[offset];
						System.arraycopy(tmp_buffer, 0, data[2], 0, offset);
					}
					// offset is not reset here, so bytes after an ETX are appended to the same
					// pending block.
					Message m = service.messageHandler.obtainMessage(PrinterService.MESSAGE_WHAT, PrinterService.STATE_TWO, row, data);
					m.sendToTarget();
					break;
				}
				default:
					tmp_buffer[offset++] = b;
					if (offset > 104) return;
				}
			}
		}
	}
	
	/**
	 * Loops while bytes remain, and each pass consumes one lead byte plus whatever its branch
	 * reads.
	 */
	@Override
	public void run() {
	    while(!service.ringBuffer.isEmpty()) {
	        byte b = service.ringBuffer.readByte();
	        Message m;

	        switch(b) {
	        case 0:
	        	// NUL is ignored
                break;
            case PrinterService.STATE_TWO:
                try { Thread.sleep(700); } catch (InterruptedException e) { e.printStackTrace(); }
                readBlocks();
                break;
            case 0x1B: // ESC
                try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
                if (service.ringBuffer.available() < 2) break;
                byte cmd = service.ringBuffer.readByte();
                byte param = service.ringBuffer.readByte();
                // 'M' '1' and 'n' '1' both post arg1 = STATE_TWO with arg2 = 0.
                if ((cmd == (byte)'M' && param == (byte)'1') ||
                        (cmd == (byte)'n' && param == (byte)'1'))
                    m = service.messageHandler.obtainMessage(PrinterService.MESSAGE_WHAT, PrinterService.STATE_TWO, 0);
                else if ((cmd == (byte)'M') && (param == (byte)'X' || param == (byte)'Y')) {
                    byte tmp = service.ringBuffer.readByte();
                    int result;
                    // The third byte maps '0' to 1 and '9' to 0. Any other value posts nothing,
                    // and continue skips the sendToTarget below.
                    if (tmp == (byte)'0') result = 1;
                    else if (tmp == (byte)'9') result = 0;
                    else result = -1;

                    if (result < 0) continue;
                    m = service.messageHandler.obtainMessage(PrinterService.MESSAGE_WHAT, PrinterService.CMD_Y, result);
                } else if ((cmd == (byte)'M') && (param == (byte)'x')) {
                    if (service.ringBuffer.isEmpty()) continue;
                    // The byte is sign-extended, so values from 0x80 up arrive in arg2 as negative
                    // ints.
                    m = service.messageHandler.obtainMessage(PrinterService.MESSAGE_WHAT, PrinterService.CMD_X, service.ringBuffer.readByte());
                } else {
                    if (cmd == (byte)'g' && param == (byte)'N') {
                        // The low byte comes first: bytes 0x80 then 0x01 give 0x80 | 0x100 = 384.
                        PrinterService.paperWidth = (service.ringBuffer.readByte()&0xff) | ((service.ringBuffer.readByte()&0xff) << 8);
                    }
                    // Any other ESC pair, including 'g' 'N', posts no message.
                    continue;
                }
                m.sendToTarget();
            break;
	        case -64: // SYNC_A
	            try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
	            handleFrames();
	            break;
	        default:
	            try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
	            // arg2 holds count, which excludes the lead byte already put into buf. After the
	            // puts, the ByteBuffer's position is left at its end.
	            int count = service.ringBuffer.available();
	            ByteBuffer buf = ByteBuffer.allocate(1 + count);
	            buf.put(b);
	            buf.put(service.ringBuffer.readBytes(count));
	            m = service.messageHandler.obtainMessage(PrinterService.MESSAGE_WHAT, PrinterService.STATUS_OK, count, buf);
	            m.sendToTarget();
	            service.ringBuffer.clear();
	        }
	    }
	    // Because writeBytes needs this lock, it cannot add bytes between the emptiness check and
	    // the release of readerThread. If data arrived after the loop's last check, a fresh reader
	    // takes over; otherwise clear resets both positions to 0.
	    synchronized(service) {
	        service.readerThread = null;
	        if (service.ringBuffer.isEmpty()) {
	            service.ringBuffer.clear();
	        } else {
	            // Bytes written after the loop ended get a fresh reader.
	            ReaderThread next = new ReaderThread(service);
	            service.readerThread = next;
	            next.start();
	        }
	    }
	}
}
