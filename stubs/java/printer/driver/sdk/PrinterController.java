// Stand-in for the printer SDK's PrinterController (vendor jar, not on any registry):
// only the static debug flag that printer.codec.CodePageMapper reads.
package printer.driver.sdk;

/** Holds the SDK-wide debug switch. */
public final class PrinterController {
    /** When true, the codecs log what they encode. */
    public static boolean debugEnabled = false;

    private PrinterController() {
    }
}
