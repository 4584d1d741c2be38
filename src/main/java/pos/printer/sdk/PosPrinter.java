/*
 * Wraps a PrinterDriver connection. Each public method logs its call when debug logging is on,
 * builds a byte command in a ByteBuffer from PrinterCommands constants plus encoded text, symbol
 * or raster data, and passes it to the driver through sendBytes, sendFrame or setParameter. Text
 * is encoded by CodePageMapper with the driver's current code page, symbols by SymbolEncoder, and
 * images by BitmapEncoder after their width is resolved against the driver's buffer size. Outcomes
 * this class can detect itself (encoder failures, oversize data and converted pixels) are posted
 * to the Handler given at construction, tagged with this instance's hashCode(). The pageMode
 * field, set by setPageMode2 and cleared by setStandardMode2 and formFeed2, decides whether some
 * methods add an alignment or CommandBuilder prefix and whether page-layout commands are sent at
 * all. After shutDown2 the driver reference is null, so no other method may be called.
 */
package pos.printer.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import printer.codec.CommandBuilder;
import app.printer.PrinterDriver;
import pos.printer.sdk.encoder.BitmapEncoder;
import pos.printer.sdk.encoder.SymbolEncoder;
import pos.printer.sdk.command.PrinterCommands;
import printer.codec.CodePageMapper;

import java.nio.ByteBuffer;

public class PosPrinter {

    /**
     * Tag for every Log call in this class; all logging is gated on debugEnabled except the Log.e
     * calls in the bitmap encoding failure paths.
     */
    public static final String LOG_TAG = "BixolonPrinter";

    /* Handler message types */
    public static final int MESSAGE_1                   = 1;
    public static final int MESSAGE_2                   = 2;
    public static final int MESSAGE_3                   = 3;
    public static final int MESSAGE_4                   = 4;
    public static final int MESSAGE_5                   = 5;
    public static final int MESSAGE_6                   = 6;
    public static final int MESSAGE_7                   = 7;
    public static final int MESSAGE_8                   = 8;
    /**
     * Message.what values for the Handler; within this class only MESSAGE_BITMAP_CONVERTED,
     * MESSAGE_SYMBOL_ERROR, MESSAGE_BITMAP_ERROR and MESSAGE_DATA_TOO_LARGE are posted, each
     * carrying this instance's hashCode() as the message object.
     */
    public static final int MESSAGE_BITMAP_CONVERTED    = 9;
    public static final int MESSAGE_10                  = 10;
    public static final int MESSAGE_11                  = 11;
    public static final int MESSAGE_12                  = 12;
    public static final int MESSAGE_SYMBOL_ERROR        = 13;
    public static final int MESSAGE_BITMAP_ERROR        = 14;
    public static final int MESSAGE_DATA_TOO_LARGE      = 15;

    /* Alignment parameters */
    public static final int ALIGN_LEFT			= 0;
    /**
     * The print methods compare against these values; anything other than ALIGN_CENTER or
     * ALIGN_RIGHT, including out-of-range values, falls through to the left-align command.
     */
    public static final int ALIGN_CENTER		= 1;
    public static final int ALIGN_RIGHT			= 2;

    public static final String DEVICE_NAME_KEY = "device_name";
    public static final String TOAST_KEY = "toast";
    public static final String MSR_TRACK1_KEY = "msr_track1";
    public static final String MSR_TRACK2_KEY = "msr_track2";
    public static final String MSR_TRACK3_KEY = "msr_track3";
    public static final String PRINTER_ID_KEY = "printer_id";			// Printer id.
    public static final String DIRECT_IO_KEY = "direct_io";
    public static final String CODE_PAGE_KEY = "code_page";				// Code page.
    /**
     * Bundle key under which getMonoPixels2 stores the encoded pixel bytes in its
     * MESSAGE_BITMAP_CONVERTED message.
     */
    public static final String MONO_PIXELS_KEY = "mono_pixels";			// Mono pixels.

    public static final int RESULT_CODE_65		= 65;
    public static final int RESULT_CODE_66		= 66;
    public static final int RESULT_CODE_67		= 67;
    public static final int RESULT_CODE_68		= 68;
    public static final int RESULT_CODE_69		= 69;
    public static final int RESULT_CODE_70		= 70;
    public static final int RESULT_CODE_71		= 71;
    public static final int RESULT_CODE_72		= 72;

    public static final String NV_IMAGE_KEY_CODES_KEY = "nv_image_key_codes";
    public static final String EXECUTE_DIRECT_IO_KEY = "EXECUTE_DIRECT_IO";

    /* Mode parameters */
    public static final int MODE_0				= 0;
    public static final int MODE_1				= 1;
    public static final int MODE_2				= 2;

    /* Text attribute flags */
    public static final int TEXT_ATTRIBUTE_NONE	= 0;
    public static final int TEXT_ATTRIBUTE_1	= 1;
    public static final int TEXT_ATTRIBUTE_2	= 2;
    public static final int TEXT_ATTRIBUTE_4	= 4;
    public static final int TEXT_ATTRIBUTE_8	= 8;
    public static final int TEXT_ATTRIBUTE_16	= 16;
    public static final int TEXT_ATTRIBUTE_32	= 32;

    /* Text size values */
    public static final int TEXT_SIZE_HORIZONTAL_1	= 0;
    /**
     * Horizontal sizes are multiples of 16 in the upper four bits and vertical sizes are 0 to 7 in
     * the lower three, so one of each can be added into the single size byte printText2 writes;
     * HORIZONTAL_2 plus VERTICAL_3 gives 16 + 2 = 18.
     */
    public static final int TEXT_SIZE_HORIZONTAL_2	= 16;
    public static final int TEXT_SIZE_HORIZONTAL_3	= 32;
    public static final int TEXT_SIZE_HORIZONTAL_4	= 48;
    public static final int TEXT_SIZE_HORIZONTAL_5	= 64;
    public static final int TEXT_SIZE_HORIZONTAL_6	= 80;
    public static final int TEXT_SIZE_HORIZONTAL_7	= 96;
    public static final int TEXT_SIZE_HORIZONTAL_8	= 112;
    public static final int TEXT_SIZE_VERTICAL_1	= 0;
    public static final int TEXT_SIZE_VERTICAL_2	= 1;
    public static final int TEXT_SIZE_VERTICAL_3	= 2;
    public static final int TEXT_SIZE_VERTICAL_4	= 3;
    public static final int TEXT_SIZE_VERTICAL_5	= 4;
    public static final int TEXT_SIZE_VERTICAL_6	= 5;
    public static final int TEXT_SIZE_VERTICAL_7	= 6;
    public static final int TEXT_SIZE_VERTICAL_8	= 7;

    public static final byte PROCESS_0			= 0;
    public static final byte PROCESS_1			= 1;
    public static final byte PROCESS_2			= 2;
    public static final byte PROCESS_3			= 3;
    public static final byte PROCESS_4			= 4;
    public static final byte PROCESS_5			= 5;
    public static final byte PROCESS_16			= 16;
    public static final byte PROCESS_17			= 17;
    public static final byte PROCESS_18			= 18;
    public static final byte PROCESS_19			= 19;
    public static final byte PROCESS_20			= 20;
    public static final byte PROCESS_21			= 21;
    public static final byte PROCESS_22			= 22;
    public static final byte PROCESS_23			= 23;
    public static final byte PROCESS_24			= 24;
    public static final byte PROCESS_25			= 25;
    public static final byte PROCESS_26			= 26;
    public static final byte PROCESS_27			= 27;
    public static final byte PROCESS_28			= 28;
    public static final byte PROCESS_29			= 29;
    public static final byte PROCESS_30			= 30;
    public static final byte PROCESS_31			= 31;
    public static final byte PROCESS_33			= 33;
    public static final byte PROCESS_34			= 34;
    public static final byte PROCESS_35			= 35;
    public static final byte PROCESS_36			= 36;
    public static final byte PROCESS_37			= 37;
    public static final byte PROCESS_38			= 38;
    public static final byte PROCESS_39			= 39;
    public static final byte PROCESS_40			= 40;
    public static final byte PROCESS_41			= 41;
    public static final byte PROCESS_42			= 42;
    public static final byte PROCESS_47			= 47;
    public static final byte PROCESS_124		= 124;
    public static final byte PROCESS_125		= 125;
    public static final byte PROCESS_126		= 126;
    public static final byte PROCESS_127		= 127;

    /* Barcode constants */
    public static final int BARCODE_TYPE_65			= 0x41;
    public static final int BARCODE_TYPE_66			= 0x42;
    public static final int BARCODE_TYPE_67			= 0x43;
    public static final int BARCODE_TYPE_68			= 0x44;
    public static final int BARCODE_TYPE_69			= 0x45;
    public static final int BARCODE_TYPE_70			= 0x46;
    public static final int BARCODE_TYPE_71			= 0x47;
    public static final int BARCODE_TYPE_72			= 0x48;
    public static final int BARCODE_TYPE_73			= 0x49;
    public static final int BARCODE_OPTION_0		= 0;
    public static final int BARCODE_OPTION_1		= 1;
    public static final int BARCODE_OPTION_2		= 2;
    public static final int BARCODE_OPTION_3		= 3;
    public static final int BARCODE_OPTION_49		= 49;
    public static final int BARCODE_OPTION_50		= 50;

    public static final int QR_CODE_OPTION_48		= 48;
    public static final int QR_CODE_OPTION_49		= 49;
    public static final int QR_CODE_OPTION_50		= 50;
    public static final int QR_CODE_OPTION_51		= 51;

    public static final int SYMBOL_OPTION_50		= 50;
    public static final int SYMBOL_OPTION_51		= 51;
    public static final int SYMBOL_OPTION_52		= 52;
    public static final int SYMBOL_OPTION_1			= 1;
    public static final int SYMBOL_OPTION_2			= 2;
    public static final int SYMBOL_OPTION_3			= 3;
    public static final int SYMBOL_TYPE_65			= 65;
    public static final int SYMBOL_TYPE_66			= 66;
    public static final int SYMBOL_TYPE_67			= 67;
    public static final int SYMBOL_TYPE_69			= 69;
    public static final int SYMBOL_TYPE_68			= 68;

    /* Font parameters */
    public static final int FONT_FLAG_0			= 0x00;
    public static final int FONT_FLAG_4			= 0x04;
    public static final int FONT_FLAG_8			= 0x08;
    public static final int FONT_FLAG_32		= 0x20;
    public static final int FONT_FLAG_64		= 0x40;
    public static final int FONT_FLAG_12		= 0x0c;
    public static final int FONT_FLAG_96		= 0x60;
    public static final int FONT_OPTION_4		= 0x04;
    public static final int FONT_OPTION_64		= 0x40;
    public static final int FONT_OPTION_32		= 0x20;

    public static final int LEVEL_48			= 48;
    public static final int LEVEL_49			= 49;
    public static final int LEVEL_50			= 50;
    public static final int LEVEL_51			= 51;

    /* Bitmap width parameters */
    public static final int PRINT_AREA			= -1;
    /**
     * Special width arguments for the bitmap methods: PRINT_AREA (-1) widens to the driver's
     * buffer size, ORIGINAL_SIZE (0) keeps the bitmap's own width.
     */
    public static final int ORIGINAL_SIZE		= 0;

    public static final int IMAGE_FLAG_8		= 8;
    public static final int IMAGE_FLAG_32		= 32;
    public static final int IMAGE_FLAG_64		= 64;
    public static final int IMAGE_OPTION_2		= 2;
    public static final int IMAGE_OPTION_4		= 4;
    public static final int IMAGE_OPTION_12		= 12;

    public static final int DIRECTION_0			= 0;
    public static final int DIRECTION_1			= 1;
    public static final int DIRECTION_2			= 2;
    public static final int DIRECTION_3			= 3;

    public static final int COLOR_0				= 0;
    public static final int COLOR_1				= 1;

    public static final int CODE_PAGE_0			= 0;
    public static final int CODE_PAGE_1			= 1;
    public static final int CODE_PAGE_2			= 2;
    public static final int CODE_PAGE_3			= 3;
    public static final int CODE_PAGE_4			= 4;
    public static final int CODE_PAGE_5			= 5;
    public static final int CODE_PAGE_6			= 6;
    public static final int CODE_PAGE_7			= 7;
    public static final int CODE_PAGE_8			= 8;
    public static final int CODE_PAGE_9			= 9;
    public static final int CODE_PAGE_10		= 10;
    public static final int CODE_PAGE_11		= 11;
    public static final int CODE_PAGE_13		= 13;
    public static final int CODE_PAGE_14		= 14;
    public static final int CODE_PAGE_15		= 15;
    public static final int CODE_PAGE_16		= 16;
    public static final int CODE_PAGE_17		= 17;
    public static final int CODE_PAGE_18		= 18;
    public static final int CODE_PAGE_19		= 19;
    public static final int CODE_PAGE_20		= 20;
    public static final int CODE_PAGE_21		= 21;
    public static final int CODE_PAGE_22		= 22;
    public static final int CODE_PAGE_23		= 23;
    public static final int CODE_PAGE_24		= 24;
    public static final int CODE_PAGE_25		= 25;
    public static final int CODE_PAGE_26		= 26;
    public static final int CODE_PAGE_27		= 27;
    public static final int CODE_PAGE_28		= 28;
    public static final int CODE_PAGE_29		= 29;
    public static final int CODE_PAGE_30		= 30;
    public static final int CODE_PAGE_31		= 31;
    public static final int CODE_PAGE_32		= 32;

    public static final int OPTION_0			= 0;
    public static final int OPTION_1			= 1;
    public static final int OPTION_2			= 2;

    public static final int STATUS_0			= 0;
    public static final int STATUS_1			= 1;
    public static final int STATUS_2			= 2;

    public static final int FLAG_0				= 0;
    public static final int FLAG_1				= 1;

	/**
	 * Limit on encoded raster bytes; printBitmap2 and printRawBitmap reject larger data with
	 * MESSAGE_DATA_TOO_LARGE before any header is added.
	 */
	private static final int MAX_RASTER_BYTES = 196480;			// Unit is bytes.
	/**
	 * Limit used by defineNvImage2 for encoded image bytes; it equals the largest value a two-byte
	 * length field can hold.
	 */
	private static final int MAX_DATA_LENGTH = 65535;			// Unit is bytes.

	/**
	 * Static, so one switch controls logging for every instance; it must be set before
	 * construction for the constructor's build-info log to appear.
	 */
	public static boolean debugEnabled = false;

	/**
	 * True from setPageMode2 until the next setStandardMode2 or formFeed2; starts false. It
	 * records only what this object last requested, not any printer reply.
	 */
	private boolean pageMode;
	/**
	 * Target for result and error messages; used without a null check.
	 */
	private Handler handler;
	/**
	 * Driver every command goes through; shutDown2 sets it to null, after which any method that
	 * uses it throws NullPointerException.
	 */
	private PrinterDriver connection;

    public PosPrinter(Context context, Handler handler, Looper looper) {
	    if(debugEnabled) {
            Log.i(LOG_TAG, "+++ BIXOLON PRINTER +++");
            Log.d(LOG_TAG,
                    "Build.VERSION.CODENAME: " + Build.VERSION.CODENAME + "\n" +
                            "Build.VERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL + "\n" +
                            "Build.VERSION.RELEASE: " + Build.VERSION.RELEASE + "\n" +
                            "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT + "\n" +
                            "Build.BOARD: " + Build.BOARD + "\n" +
                            "Build.BOOTLOADER: " + Build.BOOTLOADER + "\n" +
                            "Build.BRAND: " + Build.BRAND + "\n" +
                            "Build.CPU_ABI: " + Build.CPU_ABI + "\n" +
                            "Build.CPU_ABI2: " + Build.CPU_ABI2 + "\n" +
                            "Build.DEVICE: " + Build.DEVICE + "\n" +
                            "Build.DISPLAY: " + Build.DISPLAY + "\n" +
                            "Build.FINGERPRINT: " + Build.FINGERPRINT + "\n" +
                            "Build.HARDWARE: " + Build.HARDWARE + "\n" +
                            "Build.HOST: " + Build.HOST + "\n" +
                            "Build.ID: " + Build.ID + "\n" +
                            "Build.MANUFACTURER: " + Build.MANUFACTURER + "\n" +
                            "Build.MODEL: " + Build.MODEL + "\n" +
                            "Build.PRODUCT: " + Build.PRODUCT + "\n" +
                            "Build.SERIAL: " + Build.SERIAL + "\n" +
                            "Build.TAGS: " + Build.TAGS + "\n" +
                            "Build.TIME: " + Build.TIME + "\n" +
                            "Build.TYPE: " + Build.TYPE + "\n" +
                            "Build.USER: " + Build.USER
            );
        }

		this.handler = handler;
		// The driver gets this object's hashCode() along with the same handler and looper, so it
		// holds the same id this class attaches to its own messages.
		connection = new PrinterDriver(hashCode(), context, handler, looper);
	}
	
	/**
	 * Static, so it changes logging for all instances at once.
	 */
	public static void setDebug(boolean debug) {
		debugEnabled = debug;
	}

    public void cancelMsrReaderMode2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ cancelMsrReaderMode() ++");

        // Sent with false as sendBytes' second argument, like the other mode commands in this
        // class.
        connection.sendBytes(PrinterCommands.CANCEL_MSR_READER_MODE_CMD, false);
    }

    /**
     * Shuts down the PrinterDriver instance.
     */
    public void shutDown2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ shutDown() ++");

        // disconnect2 sends a command and needs the driver still set, so it must run before
        // release and the null assignment.
        disconnect2();
        connection.release();
        connection = null;
    }

    /**
     * Forwards the string unchanged to the driver's printText, with no alignment, attribute or
     * code-page handling in this class.
     */
    public void connect6(String data) {
       if(debugEnabled) Log.i(LOG_TAG, "++ connect(" + data + ") ++");

        connection.printText(data);
    }

    public void connect3() {
        if(debugEnabled) Log.i(LOG_TAG, "++ connect() ++");

        // Only calls the driver's flush; nothing is built here.
        connection.flush();
    }

    /**
     * Turns automatic status back off and disconnects.
     */
    public void disconnect2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ disconnect() ++");

        // Status-back is switched off while the connection is still in place, and only then is the
        // driver reset.
        automateStatusBack2(false);
        connection.reset();
    }

    /**
     * The pageMode parameter shadows the field and is only forwarded as sendBytes' second
     * argument; an alignment command is always prepended, whatever mode the field records.
     */
    public void printPdf4172(String data, int aligment, int width, int ratio, boolean pageMode) {
        if(debugEnabled) Log.i(LOG_TAG,"++ printPdf417(" + data + ", " + aligment + ", " + width + ", " + ratio + ") ++");

        // getBytes() uses the platform default charset, not the driver's code page that the text
        // methods use.
        byte[] pdf417 = SymbolEncoder.encodePdf417(data.getBytes(), width, ratio);
        // Capacity counts ALIGN_LEFT_CMD, so whichever alignment command the switch picks is
        // expected to take the same number of bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.ALIGN_LEFT_CMD.length + pdf417.length);
        switch(aligment) {
            case ALIGN_CENTER:
                byteBuffer.put(PrinterCommands.ALIGN_CENTER_CMD);
                break;
            case ALIGN_RIGHT:
                byteBuffer.put(PrinterCommands.ALIGN_RIGHT_CMD);
                break;
            default:
                byteBuffer.put(PrinterCommands.ALIGN_LEFT_CMD);
                break;
        }
        byteBuffer.put(pdf417);
        connection.sendBytes(byteBuffer.array(), pageMode);
    }

    public void findUsbPrinters2() {
        if(debugEnabled) Log.d(LOG_TAG, "++ findUsbPrinters() ++");

        // Calls the driver's close; no search is done in this class.
        connection.close();
    }

    public void findUsbPrintersBySerial2() {
        if(debugEnabled) Log.d(LOG_TAG, "++ findUsbPrintersBySerial() ++");

        // Calls the driver's stop.
        connection.stop();
    }

    public void getBatteryStatus2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getBatteryStatus() ++");

        // Like the other getters here, hands a request code and value 0 to setParameter and
        // returns nothing itself.
        connection.setParameter(29, 0);
    }

    public void  getBatteryVoltageStatus2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getBatteryVoltageStatus() ++");

        connection.setParameter(25, 0);
    }

    public void getBsCodePage2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getBsCodePage() ++");

        connection.setParameter(26, 0);
    }

    public void getDefinedNvImageKeyCodes2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getDefinedNvImageKeyCodes() ++");

        connection.setParameter(18, 0);
    }

    public String getMacAddress2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getMacAddress() ++");

        // Returns the driver's getDeviceInfo() string directly.
        return connection.getDeviceInfo();
    }

    public void setSingleByteFont2(int aligment) {
        if(debugEnabled) Log.i(LOG_TAG, "++ setSingleByteFont(" + aligment + ") ++");

        // The value, though named aligment, is passed through unchanged as the setParameter value
        // for code 10.
        connection.setParameter(10, aligment);
    }

    public void getPowerMode2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getPowerMode() ++");

        connection.setParameter(8, 0);
    }

    public void getPowerSavingModeStatus2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getPowerSavingModeStatus() ++");

        connection.setParameter(24, 0);
    }

    public void getPrintDensity2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getPrintDensity() ++");

        connection.setParameter(16, 0);
    }

    public void getPrintSpeed2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getPrintSpeed() ++");

        connection.setParameter(14, 0);
    }

    public void getReceiveBufferDataSize() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getReceiveBufferDataSize ++");

        connection.setParameter(31, 0);
    }

    public void getStatus2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getStatus() ++");

        connection.setParameter(3, 0);
    }

    public void getTphThermistorStatus2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getTphThermistorStatus() ++");

        connection.setParameter(7, 0);
    }

    public String getUsbSerial2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getUsbSerial() ++");

        // Returns the driver's getSerial() directly.
        return connection.getSerial();
    }

    public void initialize2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ initialize() ++");

        connection.sendBytes(PrinterCommands.INITIALIZE_CMD, false);
    }

    public void removeAllNvImage2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ removeAllNvImage() ++");

        // Removal goes through sendFrame with frame code 20, unlike most commands, which use
        // sendBytes.
        connection.sendFrame(20, PrinterCommands.REMOVE_ALL_NV_IMAGE_CMD);
    }

    public void setLabelMode2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ setLabelMode() ++");

        connection.sendBytes(PrinterCommands.LABEL_MODE_CMD, false);
    }

    public void setMsrReaderMode2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ setMsrReaderMode() ++");


        connection.sendBytes(PrinterCommands.MSR_READER_MODE_CMD, false);
    }

    public void setPageMode2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ setPageMode() ++");

        // The field is updated here rather than from a printer reply, so setPrintDirection2,
        // setAbsoluteVerticalPrintPosition2 and setPrintArea2 start sending their commands from
        // the next call.
        pageMode = true;
        connection.sendBytes(PrinterCommands.PAGE_MODE_CMD, false);
    }

    public void setReceiptMode2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ setReceiptMode() ++");

        connection.sendBytes(PrinterCommands.RECEIPT_MODE_CMD, false);
    }

    public void setStandardMode2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ setStandardMode() ++");

        // Clearing the field makes the page-layout methods send nothing and makes the text, QR and
        // barcode methods add their prefix or alignment again.
        pageMode = false;
        connection.sendBytes(PrinterCommands.STANDARD_MODE_CMD, false);
    }

    public void findBluetoothPrinters2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ findBluetoothPrinters() ++");

        // Calls the driver's open.
        connection.open();
    }

    public void connect5(String data, int arg1, int arg2) {
        if(debugEnabled) Log.i(LOG_TAG, "++ connect(" + data + ", " + arg1 + ", " + arg2 + ") ++");

        // Forwards the string and both integers unchanged to the driver's printText overload.
        connection.printText(data, arg1, arg2);
    }

    public void connect2(String filePath) {
        if(debugEnabled) Log.i(LOG_TAG, "++ connect(" + filePath + ") ++");

        // Passes the path string to the driver's writeText.
        connection.writeText(filePath);
    }

    /**
     * Builds one buffer (optional prefix, alignment, three attribute groups, size command and size
     * byte, then the encoded text) and sends it in a single call, so the formatting and the text
     * reach the driver together.
     */
    public void printText2(String data, int alignment, int attribute, int size, boolean immediate) {
        if(debugEnabled) Log.i(LOG_TAG, "++ printText(" + data + ", " + alignment + ", " + attribute + ", " + size + ", " + immediate + ") ++");

        // null is ignored; an empty string still sends all the formatting commands.
        if(data == null) {
            return;
        }

        int length = 0;
        byte[] setStandardMode = null;
        // Text is encoded with the code page the driver reports at this moment, so a code page
        // change must reach the driver before this call.
        byte[] text = CodePageMapper.encode(data, connection.getCodePage());

        // Capacity counts one command per group, using the left-align and reset variants, plus one
        // size byte; the buffer is not resized, so the alternatives chosen below are expected to
        // match those lengths.
        length += PrinterCommands.ALIGN_LEFT_CMD.length + PrinterCommands.TEXT_ATTRIBUTE_1_2_RESET_CMD.length +
                PrinterCommands.TEXT_ATTRIBUTE_4_8_RESET_CMD.length + PrinterCommands.TEXT_ATTRIBUTE_16_RESET_CMD.length +
                PrinterCommands.TEXT_ATTRIBUTE_32_RESET_CMD.length + PrinterCommands.TEXT_SIZE_CMD.length + 1 +
                text.length;

        // Outside page mode the bytes from CommandBuilder.buildCommand() lead the buffer; in page
        // mode they are left out.
        if(!pageMode) {
            setStandardMode = CommandBuilder.buildCommand();
            length += setStandardMode.length;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(length);

        if(!pageMode) {
            byteBuffer.put(setStandardMode);
        }

        // Sets the aligment.
        if(alignment == ALIGN_CENTER) {
            byteBuffer.put(PrinterCommands.ALIGN_CENTER_CMD);
        } else if(alignment == ALIGN_RIGHT) {
            byteBuffer.put(PrinterCommands.ALIGN_RIGHT_CMD);
        } else {
            byteBuffer.put(PrinterCommands.ALIGN_LEFT_CMD);
        }

        // Bits 1 and 2 share a group and bit 1 wins, so attribute 3 sends only
        // TEXT_ATTRIBUTE_1_CMD.
        if((attribute & TEXT_ATTRIBUTE_1) == TEXT_ATTRIBUTE_1) {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_1_CMD);
        } else if((attribute & TEXT_ATTRIBUTE_2) == TEXT_ATTRIBUTE_2) {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_2_CMD);
        } else {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_1_2_RESET_CMD);
        }

        // Bits 4 and 8 share a group with the same precedence; with neither set, the reset command
        // clears a setting left from an earlier call.
        if((attribute & TEXT_ATTRIBUTE_4) == TEXT_ATTRIBUTE_4) {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_4_CMD);
        } else if((attribute & TEXT_ATTRIBUTE_8) == TEXT_ATTRIBUTE_8) {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_8_CMD);
        } else {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_4_8_RESET_CMD);
        }

        // Every group always sends either its set or its reset command, so no attribute carries
        // over from a previous printText2 call.
        if((attribute & TEXT_ATTRIBUTE_16) == TEXT_ATTRIBUTE_16) {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_16_CMD);
        } else {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_16_RESET_CMD);
        }

        if((attribute & TEXT_ATTRIBUTE_32) == TEXT_ATTRIBUTE_32) {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_32_CMD);
        } else {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_32_RESET_CMD);
        }

        // Prints text data.
        byteBuffer.put(PrinterCommands.TEXT_SIZE_CMD);
        // Only the low eight bits of size are written.
        byteBuffer.put((byte) size);
        byteBuffer.put(text);

        connection.sendBytes(byteBuffer.array(), immediate);
    }

    public void setBsCodePage2(int aligment) {
        if(debugEnabled) Log.i(LOG_TAG, "++ setBsCodePage(" + aligment + ") ++");

        connection.setParameter(27, aligment);
    }

    public void setDoubleByteFont2(int arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ setDoubleByteFont(" + arg1 + ") ++");

        connection.setParameter(11, arg1);
    }

    public void setPrintColor2(int arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ setPrintColor(" + arg1 + ") ++");

        // Values other than 0 and 1 send nothing.
        switch(arg1) {
            case 0:
                connection.sendBytes(PrinterCommands.PRINT_COLOR_0_CMD, false);
                break;
            case 1:
                connection.sendBytes(PrinterCommands.PRINT_COLOR_1_CMD, false);
                break;
        }
    }

    public void setPrintDensity2(int arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ setPrintDensity(" + arg1 + ") ++");

        connection.setParameter(17, arg1);
    }

    public void setPrintDirection2(int arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ setPrintDirection(" + arg1 + ") ++");

        // Outside page mode nothing is sent. Inside it, 1 to 3 pick their own commands, and 0 or
        // any other value sends the direction 0 command.
        if(pageMode) {
            switch(arg1) {
                case 1:
                    connection.sendBytes(PrinterCommands.PRINT_DIRECTION_1_CMD, false);
                    break;
                case 2:
                    connection.sendBytes(PrinterCommands.PRINT_DIRECTION_2_CMD, false);
                    break;
                case 3:
                    connection.sendBytes(PrinterCommands.PRINT_DIRECTION_3_CMD, false);
                    break;
                default:
                    connection.sendBytes(PrinterCommands.PRINT_DIRECTION_0_CMD, false);
                    break;
            }
        }
    }

    public void setPrintSpeed2(int arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ setPrintSpeed(" + arg1 + ") ++");

        connection.setParameter(15, arg1);
    }

    public void getMsrMode2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ getMsrMode() ++");

        connection.setParameter(30, 0);
    }

    /**
     * Packs attributes into one mode byte instead of separate commands: attribute bit 1 gives
     * 0x01, bit 16 gives 0x08, expansion bit 0x10 gives 0x20 and expansion bit 0x01 gives 0x10.
     * For attribute 17 and expansion 0x11 the byte is 0x39. Attribute bits 2 and 32 are not used
     * here.
     */
    public void printDotMatrixText2(String data, int alignment, int attribute, int expansion, boolean immediate) {
        if(debugEnabled) Log.i(LOG_TAG, "++ printDotMatrixText(" + data + ", " + alignment + ", " + attribute + ", " + expansion + ", " + immediate + ") ++");

        if(data == null) {
            return;
        }

        int m = 0x00;
        byte[] text = CodePageMapper.encode(data, connection.getCodePage());
        // Capacity counts ALIGN_LEFT_CMD, the mode command with its byte and the 4/8 reset
        // command, one entry for each command written below.
        ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.ALIGN_LEFT_CMD.length + PrinterCommands.DOT_MATRIX_TEXT_MODE_CMD.length + 1 + PrinterCommands.TEXT_ATTRIBUTE_4_8_RESET_CMD.length + text.length);

        if(alignment == ALIGN_CENTER) {
            byteBuffer.put(PrinterCommands.ALIGN_CENTER_CMD);
        } else if(alignment == ALIGN_RIGHT) {
            byteBuffer.put(PrinterCommands.ALIGN_RIGHT_CMD);
        } else {
            byteBuffer.put(PrinterCommands.ALIGN_LEFT_CMD);
        }

        if((attribute & TEXT_ATTRIBUTE_1) == TEXT_ATTRIBUTE_1) {
            m = (byte) (m | 0x01);
        }

        if((attribute & TEXT_ATTRIBUTE_16) == TEXT_ATTRIBUTE_16) {
            m = (byte) (m | 0x08);
        }

        // Only bits 0x10 and 0x01 of expansion are examined, so TEXT_SIZE_HORIZONTAL_3 (0x20) adds
        // nothing while HORIZONTAL_4 (0x30) sets 0x20.
        if((expansion & 0x10) == 0x10) {
            m = (byte) (m | 0x20);
        }

        if((expansion & 0x01) == 0x01) {
            m = (byte) (m | 0x10);
        }

        byteBuffer.put(PrinterCommands.DOT_MATRIX_TEXT_MODE_CMD);
        byteBuffer.put((byte) m);


        // The 4/8 group follows the mode byte and uses the same precedence as in printText2.
        if((attribute & TEXT_ATTRIBUTE_4) == TEXT_ATTRIBUTE_4) {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_4_CMD);
        } else if((attribute & TEXT_ATTRIBUTE_8) == TEXT_ATTRIBUTE_8) {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_8_CMD);
        } else {
            byteBuffer.put(PrinterCommands.TEXT_ATTRIBUTE_4_8_RESET_CMD);
        }

        byteBuffer.put(text);

        connection.sendBytes(byteBuffer.array(), immediate);
    }

    /**
     * The pageMode argument becomes printQrCodeSized's immediate flag, with 48 as the mode; inside
     * that method the field, not this argument, decides whether alignment is added.
     */
    public void printQrCode2(String data, int aligment, int width, int ratio, boolean pageMode) {
        if(debugEnabled) Log.i(LOG_TAG, "++ printQrCode(" + data + ", " + aligment + ", " + width + ", " + ratio + ", " +  pageMode + ") ++");

        printQrCodeSized(data, aligment, width, ratio, 48, pageMode);
    }

    public void connect4(UsbDevice usbDevice) {
        if(debugEnabled) Log.i(LOG_TAG, "++ connect(" + usbDevice + ") ++");

        // Hands the USB device straight to the driver's connectUsb.
        connection.connectUsb(usbDevice);
    }

    public void printQrCodeAdvanced(String data, int aligment, int width, int ratio, int metrics, int autoDetection, boolean immediate) {
        if(debugEnabled) {
            Log.i(LOG_TAG,
                    "++ printQrCode(" +
                            data + ", " + aligment + ", " +
                            width + ", " + ratio + ", " +
                            metrics + ", " + autoDetection + ", " +
                            immediate + ") ++"
            );
        }

        // A null encoder result posts MESSAGE_SYMBOL_ERROR and sends nothing.
        byte[] qrCode = SymbolEncoder.encodeQrCode(data.getBytes(), width, ratio, metrics, autoDetection);
        int length;
        if(qrCode == null) {
            handler.obtainMessage(MESSAGE_SYMBOL_ERROR, hashCode()).sendToTarget();
            return;
        } else {
            length = qrCode.length;
            // Alignment is added only outside page mode, and the capacity grows by
            // ALIGN_LEFT_CMD's length only in that case to match.
            if(!pageMode) {
                length += PrinterCommands.ALIGN_LEFT_CMD.length;
            }
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(length);

        if(!pageMode) {
            switch(aligment) {
                case ALIGN_CENTER:
                    byteBuffer.put(PrinterCommands.ALIGN_CENTER_CMD);
                    break;
                case ALIGN_RIGHT:
                    byteBuffer.put(PrinterCommands.ALIGN_RIGHT_CMD);
                    break;
                default:
                    byteBuffer.put(PrinterCommands.ALIGN_LEFT_CMD);
                    break;
            }
        }
        byteBuffer.put(qrCode);

        connection.sendBytes(byteBuffer.array(), immediate);

        // Handling QR code errors.
        if(SymbolEncoder.hasEncodeError()) {
            handler.obtainMessage(MESSAGE_SYMBOL_ERROR, hashCode()).sendToTarget();
        }
    }

    public void setAbsolutePrintPosition2(int arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ setAbsolutePrintPosition(" + arg1 + ") ++");

        // Writes the position as two bytes, low then high: 300 becomes 44 and 1. Only values from
        // 0 to 65535 fit these two bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.ABSOLUTE_PRINT_POSITION_CMD.length + 2);
        byteBuffer.put(PrinterCommands.ABSOLUTE_PRINT_POSITION_CMD);
        byteBuffer.put((byte) (arg1 % 256));
        byteBuffer.put((byte) (arg1 / 256));

        connection.sendBytes(byteBuffer.array(), false);
    }

    public void sendCommand(int dataCommand) {
        // Passes the value straight to the driver's setMode.
        connection.setMode(dataCommand);
    }

    public void directIo2(byte[] data, boolean immediate) {
        if(debugEnabled) Log.i(LOG_TAG, "++ directIo(" + data + ", " + immediate + ") ++");

        // null or empty data is ignored. immediate chooses the path: true wraps the bytes in
        // sendFrame with code 9, false sends them raw through sendBytes.
        if(data != null && data.length != 0) {
            if(immediate) {
                connection.sendFrame(9, data);
            } else {
                connection.sendBytes(data, false);
            }
        }
    }

    public void removeNvImage2(int arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ removeNvImage(" + arg1 + ") ++");

        ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.REMOVE_NV_IMAGE_CMD.length + 2);
        byteBuffer.put(PrinterCommands.REMOVE_NV_IMAGE_CMD);
        // The key is sent as two ASCII digits: key 7 becomes '0','7', that is 0x30, 0x37. Keys
        // above 99 push the tens byte past '9'.
        byteBuffer.put((byte) (0x30 + (arg1 / 10)));
        byteBuffer.put((byte) (0x30 + (arg1 % 10)));

        connection.sendFrame(20, byteBuffer.array());
    }

    public void print1dBarcode2(String data, int symbology, int width, int height, int hriFontType, int HriPosition, boolean immediate) {
        if(debugEnabled) {
            Log.i(LOG_TAG,
                    "++ print1dBarcode(" + data + ", " +
                            symbology + ", " + width + ", " +
                            height + ", " + hriFontType + ", " +
                            HriPosition + ", " + immediate + ") ++"
            );
        }

        // null or empty data returns before any encoding.
        if(data == null || data.length() == 0) {
            return;
        }

        byte[] prefix = null;

        // Only symbology values 0x41 to 0x49 are handled; any other value falls out of the switch,
        // and nothing is sent or reported.
        switch(symbology) {
            case BARCODE_TYPE_65:        // 0x41
            case BARCODE_TYPE_66:        // 0x42
            case BARCODE_TYPE_67:        // 0x43
            case BARCODE_TYPE_68:        // 0x44
            case BARCODE_TYPE_69:        // 0x45
            case BARCODE_TYPE_70:        // 0x46
            case BARCODE_TYPE_71:        // 0x47
            case BARCODE_TYPE_72:        // 0x48
            case BARCODE_TYPE_73:        // 0x49
                // width, height and the HRI arguments reach SymbolEncoder without range checks
                // here; a null result posts MESSAGE_SYMBOL_ERROR.
                byte[] pData = SymbolEncoder.encodeBarcode(data.getBytes(), symbology, width, height, hriFontType, HriPosition);
                if(pData == null) {
                    handler.obtainMessage(MESSAGE_SYMBOL_ERROR, hashCode()).sendToTarget();
                    return;
                } else {
                    int length = pData.length;

                    // Outside page mode the CommandBuilder prefix leads the barcode, as in
                    // printText2; no alignment command is added.
                    if(!pageMode) {
                        prefix = CommandBuilder.buildCommand();
                        length += prefix.length;
                    }

                    ByteBuffer byteBuffer = ByteBuffer.allocate(length);

                    if(!pageMode) {
                        byteBuffer.put(prefix);
                    }

                    byteBuffer.put(pData);

                    connection.sendBytes(byteBuffer.array(), immediate);
                }
                break;
        }
    }

    public void executeAutoCalibration2() {
        if(debugEnabled) Log.i(LOG_TAG, "++ executeAutoCalibration() ++");

        connection.sendBytes(PrinterCommands.EXECUTE_AUTO_CALIBRATION_CMD, false);
    }

    public void printSelfTest(boolean pageMode) {
        if(debugEnabled) Log.i(LOG_TAG, "++ printSelfTest ++");

        // The pageMode parameter shadows the field and is only forwarded as sendBytes' second
        // argument.
        connection.sendBytes(PrinterCommands.PRINT_SELF_TEST_CMD, pageMode);
    }

    public void kickOutDrawer2(int arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ kickOutDrawer(" + arg1 + ") ++");

        // The argument goes unchanged as the setParameter value for code 32.
        connection.setParameter(32, arg1);
    }

    /**
     * Same layout as printPdf4172: alignment is always prepended, and the pageMode parameter is
     * only forwarded to sendBytes.
     */
    public void printMaxiCode2(String data, int aligment, int mode, boolean pageMode) {
        if(debugEnabled) Log.i(LOG_TAG, "++ printMaxiCode(" + data + ", " + aligment + ", " + mode + ") ++");

        byte[] maxiCode = SymbolEncoder.encodeMaxiCode(data.getBytes(), mode);
        ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.ALIGN_LEFT_CMD.length + maxiCode.length);
        switch(aligment) {
            case ALIGN_CENTER:
                byteBuffer.put(PrinterCommands.ALIGN_CENTER_CMD);
                break;
            case ALIGN_RIGHT:
                byteBuffer.put(PrinterCommands.ALIGN_RIGHT_CMD);
                break;
            default:
                byteBuffer.put(PrinterCommands.ALIGN_LEFT_CMD);
                break;
        }
        byteBuffer.put(maxiCode);

        connection.sendBytes(byteBuffer.array(), pageMode);
    }

    public void printNvImage2(int arg1, boolean pageMode) {
        if(debugEnabled) Log.i(LOG_TAG, "++ printNvImage(" + arg1 + ", " + pageMode + ") ++");

        // Command, two ASCII key digits as in removeNvImage2, then the end command; key 42 becomes
        // 0x34, 0x32.
        ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.PRINT_NV_IMAGE_CMD.length + 2 + PrinterCommands.PRINT_NV_IMAGE_END_CMD.length);

        byteBuffer.put(PrinterCommands.PRINT_NV_IMAGE_CMD);
        byteBuffer.put((byte) (0x30 + (arg1 / 10)));
        byteBuffer.put((byte) (0x30 + (arg1 % 10)));

        byteBuffer.put(PrinterCommands.PRINT_NV_IMAGE_END_CMD);

        connection.sendBytes(byteBuffer.array(), pageMode);
    }

    /**
     * Unlike printQrCodeAdvanced, passes 0 as the last encoder argument and does not check
     * hasEncodeError() after sending.
     */
    public void printQrCodeSized(String data, int aligment, int size, int redundancy, int mode, boolean immediate) {
        if(debugEnabled) {
            Log.i(LOG_TAG,
                    "++ printQrCode(" +
                            data + ", " + aligment + ", " +
                            size + ", " + redundancy + ", " +
                            mode + ", " + immediate + ") ++"
            );
        }

        byte[] qrCode = SymbolEncoder.encodeQrCode(data.getBytes(), size, redundancy, mode, 0);
        int length;
        if(qrCode == null) {
            handler.obtainMessage(MESSAGE_SYMBOL_ERROR, hashCode()).sendToTarget();
            return;
        } else {
            length = qrCode.length;
            // Here pageMode is the field, not a parameter, so only the stored mode decides whether
            // alignment is added.
            if(!pageMode) {
                length += PrinterCommands.ALIGN_LEFT_CMD.length;
            }
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(length);

        if(!pageMode) {
            switch(aligment) {
                case ALIGN_CENTER:
                    byteBuffer.put(PrinterCommands.ALIGN_CENTER_CMD);
                    break;
                case ALIGN_RIGHT:
                    byteBuffer.put(PrinterCommands.ALIGN_RIGHT_CMD);
                    break;
                default:
                    byteBuffer.put(PrinterCommands.ALIGN_LEFT_CMD);
                    break;
            }
        }
        byteBuffer.put(qrCode);

        connection.sendBytes(byteBuffer.array(), immediate);
    }

    public void lineFeed2(int arg1, boolean immediate) {
        if(debugEnabled) Log.i(LOG_TAG, "++ lineFeed(" + arg1 + ", " + immediate + ") ++");

        // One LINE_FEED_CMD per line goes into a buffer of arg1 bytes, so each command must be a
        // single byte to fit. arg1 of 0 sends an empty array; a negative value makes
        // ByteBuffer.allocate throw IllegalArgumentException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(arg1);

        for(int i = 0; i < arg1; i++) {
            byteBuffer.put(PrinterCommands.LINE_FEED_CMD);
        }

        connection.sendBytes(byteBuffer.array(), immediate);
    }

    public void formFeed2(boolean immediate) {
        if(debugEnabled) Log.i(LOG_TAG, "++ formFeed(" + immediate + ") ++");

        // Clearing the field before the form feed means page-layout commands are skipped until
        // setPageMode2 runs again.
        if(pageMode) {
            pageMode = false;
        }
        connection.sendBytes(PrinterCommands.FORM_FEED_CMD, immediate);
    }

    public void setAbsoluteVerticalPrintPosition2(int arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ setAbsoluteVerticalPrintPosition(" + arg1 + ") ++");

        // Sent only in page mode; outside it the call is dropped silently. The position uses the
        // same low-then-high byte order as setAbsolutePrintPosition2.
        if(pageMode) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.ABSOLUTE_VERTICAL_PRINT_POSITION_CMD.length + 2);
            byteBuffer.put(PrinterCommands.ABSOLUTE_VERTICAL_PRINT_POSITION_CMD);
            byteBuffer.put((byte) (arg1 % 256));
            byteBuffer.put((byte) (arg1 / 256));

            connection.sendBytes(byteBuffer.array(), false);
        }
    }

    public void cutPaper2(boolean immediate) {
        if(debugEnabled) Log.i(LOG_TAG, "++ cutPaper(" + immediate + ") ++");

        // Sends the fixed cut command; only the immediate flag varies.
        connection.sendBytes(PrinterCommands.CUT_PAPER_CMD, immediate);
    }

    public void updateFirmware2(String arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ updateFirmware(" + arg1 + ") ++");

        // Sends the string's default-charset bytes in a frame with code 21; a null string throws
        // NullPointerException at getBytes().
        connection.sendFrame(21, arg1.getBytes());
    }

    public void getMonoPixelsFromFile(String path, int width, int align) {
        if(debugEnabled) {
            Log.i(LOG_TAG,
                    "++ getMonoPixels(" +
                            path + ", " + width + ", " +
                            align + ") ++"
            );
        }

        if(path == null) {
            return;
        }

        // Decodes at full resolution (inSampleSize 1) into RGB_565. If decoding fails,
        // BitmapFactory returns null and getMonoPixels2 returns without posting any message.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        getMonoPixels2(bitmap, width, align);
    }

    /**
     * Same layout as printMaxiCode2, using the Data Matrix encoder.
     */
    public void printDataMatrix2(String data, int aligment, int mode, boolean pageMode) {
        if(debugEnabled) Log.i(LOG_TAG, "++ printDataMatrix(" + data + ", " + aligment + ", " + mode + ") ++");

        byte[] dataMatrix = SymbolEncoder.encodeDataMatrix(data.getBytes(), mode);
        ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.ALIGN_LEFT_CMD.length + dataMatrix.length);
        switch(aligment) {
            case ALIGN_CENTER:
                byteBuffer.put(PrinterCommands.ALIGN_CENTER_CMD);
                break;
            case ALIGN_RIGHT:
                byteBuffer.put(PrinterCommands.ALIGN_RIGHT_CMD);
                break;
            default:
                byteBuffer.put(PrinterCommands.ALIGN_LEFT_CMD);
                break;
        }
        byteBuffer.put(dataMatrix);

        connection.sendBytes(byteBuffer.array(), pageMode);
    }

    public void printDotMatrixBitmapFile(String path, int aligment, int width, int threshold, boolean immediate) {
        if(debugEnabled) Log.i(LOG_TAG, "++ printDotMatrixBitmap(" + path + ", " + aligment + ", " + width + ", " + threshold + ") ++");
        // A file that fails to decode gives a null bitmap, which printDotMatrixBitmap2 ignores
        // silently.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bimapForPrint = BitmapFactory.decodeFile(path, opts);
        printDotMatrixBitmap2(bimapForPrint, aligment, width, threshold, immediate);
    }

    public void cutPaperFeed(int arg1, boolean immediate) {
        if(debugEnabled) Log.i(LOG_TAG, "++ cutPaper(" + arg1 + ", " + immediate + ") ++");

        ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.CUT_PAPER_FEED_CMD.length + 1);
        byteBuffer.put(PrinterCommands.CUT_PAPER_FEED_CMD);
        // A feed amount outside 0 to 255 is replaced by 0, not clamped: 300 sends 0, not 255.
        byteBuffer.put((byte) ((arg1 >= 0 && arg1 <= 255) ? arg1 : 0));

        connection.sendBytes(byteBuffer.array(), immediate);
    }

    /**
     * Unlike printBitmap2, there is no raster header and no size limit; the encoder gets the
     * driver's getFontSize() as its last argument, and failures are only logged, with no handler
     * message.
     */
    public void printDotMatrixBitmap2(Bitmap bitmap, int aligment, int width, int threshold, boolean immediate) {
        if(debugEnabled) Log.i(LOG_TAG, "++ printDotMatrixBitmap(" + bitmap + ", " + aligment + ", " + width + ", " + threshold + ") ++");

        if(bitmap == null) {
            return;
        }

        byte[] line;
        int maxWidth = connection.getBufferSize();
        // PRINT_AREA uses the full printable width, zero or below the bitmap's own width.
        if(width == PRINT_AREA) {
            width = maxWidth;
        } else if(width == ORIGINAL_SIZE || width < 0) {
            width = bitmap.getWidth();
        }

        try {
            // The clamp to maxWidth happens inline here: with a buffer size of 384, width 500
            // encodes at 384 while width 200 stays 200.
            line = BitmapEncoder.encodeBitmap(bitmap, (width > maxWidth) ? maxWidth : width, threshold, connection.getFontSize());
        } catch(RuntimeException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.toString());
            return;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.ALIGN_LEFT_CMD.length + line.length);
        switch(aligment) {
            case ALIGN_CENTER:
                byteBuffer.put(PrinterCommands.ALIGN_CENTER_CMD);
                break;
            case ALIGN_RIGHT:
                byteBuffer.put(PrinterCommands.ALIGN_RIGHT_CMD);
                break;
            default:
                byteBuffer.put(PrinterCommands.ALIGN_LEFT_CMD);
                break;
        }
        byteBuffer.put(line);

        connection.sendBytes(byteBuffer.array(), immediate);
    }

    /**
     * An OutOfMemoryError from decoding or encoding is caught and reported as
     * MESSAGE_BITMAP_ERROR; the pageMode parameter becomes printBitmap2's immediate flag.
     */
    public void printBitmapFile(String filePath, int aligment, int width, int threshold, boolean pageMode) {
        if(debugEnabled) Log.i(LOG_TAG, "++ printBitmap(" + filePath + ", " + aligment + ", " + width + ", " + threshold + ") ++");

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            Bitmap bitmapForPrint = BitmapFactory.decodeFile(filePath, opts);
            printBitmap2(bitmapForPrint, aligment, width, threshold, pageMode);
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
            handler.obtainMessage(MESSAGE_BITMAP_ERROR, hashCode()).sendToTarget();
        }
    }

    public void getPrinterId2(int arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ getPrinterId(" + arg1 + ") ++");

        // The argument becomes the setParameter value for code 5.
        connection.setParameter(5, arg1);
    }

    /**
     * Resolves the width, encodes, posts MESSAGE_BITMAP_CONVERTED, rejects oversize data, then
     * sends alignment, the raster command, four header bytes and the pixel data in one buffer.
     */
    public void printBitmap2(Bitmap bitmap, int aligment, int width, int threshold, boolean immediate) {
        if(debugEnabled) Log.i(LOG_TAG, "++ printBitmap(" + bitmap + ", " + aligment + ", " + width + ", " + threshold + ") ++");

        if(bitmap == null) {
            return;
        }

        int maxWidth = connection.getBufferSize();
        int height = 0;
        if(width == PRINT_AREA) {
            width = maxWidth;
        } else if(width == ORIGINAL_SIZE || width < 0) {
            width = bitmap.getWidth();
        }

        // With getBufferSize() at 384, width -1 becomes 384, and width 0 takes the bitmap width,
        // say 640, which is then clamped to 384.
        width = (width > maxWidth) ? maxWidth : width;

        byte[] line = null;
        try {
            line = BitmapEncoder.encodeBitmap(bitmap, width, threshold, 0);
        } catch(RuntimeException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.toString());
            handler.obtainMessage(MESSAGE_BITMAP_ERROR, hashCode()).sendToTarget();
            return;
        }

        // Posted before the size check, so a listener can get MESSAGE_BITMAP_CONVERTED followed by
        // MESSAGE_DATA_TOO_LARGE for the same call.
        handler.obtainMessage(MESSAGE_BITMAP_CONVERTED, hashCode()).sendToTarget();
        if(line.length > MAX_RASTER_BYTES) {
            handler.obtainMessage(MESSAGE_DATA_TOO_LARGE, hashCode()).sendToTarget();
            return;
        } else {
            // Height is computed with the same clamped width used for encoding.
            height = BitmapEncoder.getEncodedHeight(bitmap, width);
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.ALIGN_LEFT_CMD.length + PrinterCommands.RASTER_BITMAP_CMD.length + 4 + line.length);

        switch(aligment) {
            case ALIGN_CENTER:
                byteBuffer.put(PrinterCommands.ALIGN_CENTER_CMD);
                break;
            case ALIGN_RIGHT:
                byteBuffer.put(PrinterCommands.ALIGN_RIGHT_CMD);
                break;
            default:
                byteBuffer.put(PrinterCommands.ALIGN_LEFT_CMD);
                break;
        }
        byteBuffer.put(PrinterCommands.RASTER_BITMAP_CMD);
        // The header is bytes per row, then height, each low byte first; a height of 300 rows
        // writes 44, 1.
        int s = BitmapEncoder.getBytesPerRow(width);
        byteBuffer.put((byte) (s % 256));
        byteBuffer.put((byte) (s / 256));
        byteBuffer.put((byte) (height % 256));
        byteBuffer.put((byte) (height / 256));
        byteBuffer.put(line);

        connection.sendBytes(byteBuffer.array(), immediate);
    }

    /**
     * Same width resolution as printBitmap2, but nothing is printed: the encoded bytes go back to
     * the handler in a Bundle under MONO_PIXELS_KEY, with width as arg1 and height as arg2. No
     * size limit applies here, and align is passed in the position where the other callers pass
     * threshold.
     */
    public void getMonoPixels2(Bitmap bitmap, int width, int align) {
        if(debugEnabled) {
            Log.i(LOG_TAG,
                    "++ getMonoPixels(" +
                            bitmap + ", " + width + ", " +
                            align + ") ++"
            );
        }

        if(bitmap == null) {
            return;
        }

        byte[] line = null;
        int maxWidth = connection.getBufferSize(), height = 0;
        if(width == PRINT_AREA) {
            width = maxWidth;
        } else if(width == ORIGINAL_SIZE || width < 0) {
            width = bitmap.getWidth();
        }
        width = (width > maxWidth) ? maxWidth : width;

        try {
            // Encoding failures post MESSAGE_BITMAP_ERROR and stop before any pixel message is
            // sent.
            line = BitmapEncoder.encodeBitmap(bitmap, width, align, 0);
        } catch(RuntimeException e) {
            e.printStackTrace();
            handler.obtainMessage(MESSAGE_BITMAP_ERROR, hashCode()).sendToTarget();
            return;
        }

        height = BitmapEncoder.getEncodedHeight(bitmap, width);

        // The caller can feed these width and height values, together with the bytes, back into
        // printRawBitmap.
        Message msg = handler.obtainMessage(MESSAGE_BITMAP_CONVERTED, width, height, hashCode());
        Bundle data = new Bundle();
        data.putByteArray(MONO_PIXELS_KEY, line);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * data must already be encoded raster rows. width is in pixels and goes through
     * BitmapEncoder.getBytesPerRow, while height is written unchanged, low byte then high.
     */
    public void printRawBitmap(byte[] data, int align, int width, int height, boolean pageMode) {
        if(debugEnabled) {
            Log.i(LOG_TAG,
                    "++ printBitmap(" +
                            data + ", " + align + ", " + width + ", " +
                            height + ", " + pageMode + ") ++"
            );
        }

        if(data == null) {
            return;
        }

        int length = 0, s;

        length += data.length;
        // The limit applies to the pixel data alone, before the alignment, command and four header
        // bytes are counted.
        if(length > MAX_RASTER_BYTES) {
            handler.obtainMessage(MESSAGE_DATA_TOO_LARGE, hashCode()).sendToTarget();
            return;
        }
        length += PrinterCommands.ALIGN_LEFT_CMD.length + PrinterCommands.RASTER_BITMAP_CMD.length + 4;

        ByteBuffer byteBuffer = ByteBuffer.allocate(length);

        switch(align) {
            case ALIGN_CENTER:
                byteBuffer.put(PrinterCommands.ALIGN_CENTER_CMD);
                break;
            case ALIGN_RIGHT:
                byteBuffer.put(PrinterCommands.ALIGN_RIGHT_CMD);
                break;
            default:
                byteBuffer.put(PrinterCommands.ALIGN_LEFT_CMD);
                break;
        }
        byteBuffer.put(PrinterCommands.RASTER_BITMAP_CMD);

        s = BitmapEncoder.getBytesPerRow(width);

        byteBuffer.put((byte) (s % 256));
        byteBuffer.put((byte) (s / 256));
        byteBuffer.put((byte) (height % 256));
        byteBuffer.put((byte) (height / 256));
        byteBuffer.put(data);

        connection.sendBytes(byteBuffer.array(), pageMode);
    }

    /**
     * Decodes as getMonoPixelsFromFile does; alignemnt is passed on in defineNvImage2's threshold
     * position.
     */
    public void defineNvImageFromFile(String imagePath, int width, int alignemnt, int key) {
        if(debugEnabled) {
            Log.i(LOG_TAG,
                    "++ defineNvImage(" +
                            imagePath + ", " + width + ", " +
                            alignemnt + ", " + key + ") ++"
            );
        }

        // Bitmap 이미지 생성
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        defineNvImage2(bitmap, width, alignemnt, key);
    }

    /**
     * Builds a frame of command, two-byte length, key command, two key digits, a literal 1, width
     * and height as low/high pairs, the byte 0x31 and then the pixel data, and sends it with
     * sendFrame code 19.
     */
    public void defineNvImage2(Bitmap bitmap, int width, int threshold, int key) {
        if(debugEnabled) {
            Log.i(LOG_TAG,
                    "++ defineNvImage(" +
                            bitmap + ", " + width + ", " +
                            threshold + ", " + key + ") ++"
            );
        }

        if(bitmap == null) {
            return;
        }

        byte[] line = null;
        int length = 0, f_length, maxWidth = connection.getBufferSize(), height = 0;
        if(width == PRINT_AREA) {
            width = maxWidth;
        } else if(width == ORIGINAL_SIZE || width < 0) {
            width = bitmap.getWidth();
        }

        width = (width > maxWidth) ? maxWidth : width;

        try {
            line = BitmapEncoder.encodeBitmap(bitmap, width, threshold, 0);
        } catch(RuntimeException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.toString());
            handler.obtainMessage(MESSAGE_BITMAP_ERROR, hashCode()).sendToTarget();
            return;
        }

        // length starts at 0, so this compares the encoded size alone with MAX_DATA_LENGTH.
        if((length += line.length) > MAX_DATA_LENGTH) {
            handler.obtainMessage(MESSAGE_DATA_TOO_LARGE, hashCode()).sendToTarget();
            return;
        } else {
            height = BitmapEncoder.getEncodedHeight(bitmap, width);
        }
        if(debugEnabled) Log.d(LOG_TAG, "data.length: " + line.length + ", width: " + width + ", height: " + height);

        // Fixed parts after the two commands: 2 length bytes, 2 key digits, 1 literal byte, 4 size
        // bytes and 1 trailing byte, then the data.
        f_length = PrinterCommands.DEFINE_NV_IMAGE_CMD.length + 2 +
                PrinterCommands.DEFINE_NV_IMAGE_KEY_CMD.length + 2 + 1 + 4 + 1 + line.length;
        if(debugEnabled) Log.d(LOG_TAG, "capacity: " + f_length);

        ByteBuffer byteBuffer = ByteBuffer.allocate(f_length);

        byteBuffer.put(PrinterCommands.DEFINE_NV_IMAGE_CMD);
        // The length field excludes the leading command and the two length bytes.
        byteBuffer.put((byte) ((f_length - 5) % 256));
        byteBuffer.put((byte) ((f_length - 5) / 256));
        byteBuffer.put(PrinterCommands.DEFINE_NV_IMAGE_KEY_CMD);
        // The key digits use the same scheme as printNvImage2 and removeNvImage2, so the same key
        // number addresses the stored image.
        byteBuffer.put((byte) (0x30 + (key / 10)));
        byteBuffer.put((byte) (0x30 + (key % 10)));
        byteBuffer.put((byte) 1);
        // The clamped width is written, matching what was encoded; 384 writes 0x80, 0x01.
        byteBuffer.put((byte) (width % 256));
        byteBuffer.put((byte) (width / 256));
        byteBuffer.put((byte) (height % 256));
        byteBuffer.put((byte) (height / 256));

        byteBuffer.put((byte) 0x31);

        byteBuffer.put(line);

        connection.sendFrame(19, byteBuffer.array());
    }

    /**
     * arg1 false sends the off command. When true, arg2 from 6 to 255 is used as is, anything
     * below 6 (negatives included) sends the default 20, and anything above 255 sends nothing at
     * all: 3 sends 20, 100 sends 100, 300 sends no command.
     */
    public void setPowerSavingMode2(boolean arg1, int arg2) {
        int timeout = 20;

        if(debugEnabled) Log.i(LOG_TAG, "++ setPowerSavingMode(" + arg1 + ", " + arg2 + ") ++");

        if(arg1) {
            if(arg2 <= 255) {
                if(arg2 >= 6 && arg2 <= 255) {
                    timeout = arg2;
                }
                ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.POWER_SAVING_MODE_ON_CMD.length + 1);
                byteBuffer.put(PrinterCommands.POWER_SAVING_MODE_ON_CMD);
                byteBuffer.put((byte) timeout);

                connection.sendBytes(byteBuffer.array(), false);
            }
        } else {
            connection.sendBytes(PrinterCommands.POWER_SAVING_MODE_OFF_CMD, false);
        }
    }

    public void automateStatusBack2(boolean arg1) {
        if(debugEnabled) Log.i(LOG_TAG, "++ automateStatusBack(" + arg1 + ") ++");

        // Each boolean picks one of two fixed commands; disconnect2 calls this with false.
        if(arg1) {
            connection.sendBytes(PrinterCommands.AUTO_STATUS_BACK_ON_CMD, false);
        } else {
            connection.sendBytes(PrinterCommands.AUTO_STATUS_BACK_OFF_CMD, false);
        }
    }

    public void setPrintArea2(int arg1, int arg2, int arg3, int arg4) {
        if(debugEnabled) Log.i(LOG_TAG, "++ setPrintArea(" + arg1 + ", " + arg2 + ", " + arg3 + ", " + arg4 + ") ++");

        // Sent only in page mode; each of the four values is written as two bytes, low then high,
        // 8 bytes after the command. arg3 of 512 writes 0x00, 0x02.
        if(pageMode) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(PrinterCommands.PRINT_AREA_CMD.length + 8);
            byteBuffer.put(PrinterCommands.PRINT_AREA_CMD);
            byteBuffer.put((byte) (arg1 % 256));
            byteBuffer.put((byte) (arg1 / 256));
            byteBuffer.put((byte) (arg2 % 256));
            byteBuffer.put((byte) (arg2 / 256));
            byteBuffer.put((byte) (arg3 % 256));
            byteBuffer.put((byte) (arg3 / 256));
            byteBuffer.put((byte) (arg4 % 256));
            byteBuffer.put((byte) (arg4 / 256));

            connection.sendBytes(byteBuffer.array(), false);
        }
    }

}
