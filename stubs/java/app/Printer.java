// Stand-in for the printer SDK's top-level Printer class (vendor jar, not on any registry):
// only the static debug flag that app.printer.PrinterDriver reads.
package app;

/** Holds the driver-wide debug switch. */
public final class Printer {
    /** When true, the driver logs its calls. */
    public static boolean debugEnabled = false;

    private Printer() {
    }
}
