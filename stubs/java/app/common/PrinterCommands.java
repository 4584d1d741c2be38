// Stand-in for the printer SDK's command table used by app.printer.PrinterDriver (vendor jar,
// not on any registry). The byte values are ESC/POS commands chosen for each driver action;
// where the vendor's own value is not known the nearest ESC/POS command is used.
package app.common;

/** Command bytes that app.printer.PrinterDriver writes for its actions. */
public final class PrinterCommands {
    private static final byte ESC = 0x1B, GS = 0x1D, DLE = 0x10, EOT = 0x04, FS = 0x1C;

    /** ESC @ - initialize; the driver posts event 0 when exactly these bytes are sent. */
    public static final byte[] MODE_0_SEQUENCE = {ESC, '@'};
    /** ESC t - select character code table; the page number byte follows. */
    public static final byte[] CODE_PAGE_PREFIX = {ESC, 't'};
    /** DLE EOT 1 - transmit printer status (action 3). */
    public static final byte[] COMMAND_3 = {DLE, EOT, 1};
    /** DLE EOT 4 - transmit roll paper sensor status (action 4). */
    public static final byte[] COMMAND_4 = {DLE, EOT, 4};
    /** GS r 2 - transmit drawer/power status (actions 7, 8, 25). */
    public static final byte[] COMMAND_7 = {GS, 'r', 2};
    /** FS & - select double-byte (Kanji) character mode (action 11). */
    public static final byte[] COMMAND_11 = {FS, '&'};
    /** GS ( K 2 0 49 - print control; the value byte follows (actions 14 to 17). */
    public static final byte[] COMMAND_PREFIX_14 = {GS, '(', 'K', 2, 0, 0x31};
    /** GS ( L 4 0 48 64 'K' 'C' - transmit the key codes of defined NV graphics (action 18). */
    public static final byte[] COMMAND_18 = {GS, '(', 'L', 4, 0, 0x30, 0x40, 'K', 'C'};
    /** GS ( E 2 0 6 1 - transmit the power-saving setting (action 24). */
    public static final byte[] COMMAND_24 = {GS, '(', 'E', 2, 0, 6, 1};
    /** GS I 69 - transmit the mounted font type, read as the code page (action 26). */
    public static final byte[] COMMAND_26 = {GS, 'I', 69};
    /** FS C 1 - select the character code system (action 27). */
    public static final byte[] COMMAND_27 = {FS, 'C', 1};
    /** GS r 1 - transmit paper sensor status (action 28). */
    public static final byte[] COMMAND_28 = {GS, 'r', 1};
    /** GS ( E 2 0 6 2 - transmit battery status (action 29). */
    public static final byte[] COMMAND_29 = {GS, '(', 'E', 2, 0, 6, 2};
    /** GS ( E 2 0 6 3 - transmit MSR mode (action 30). */
    public static final byte[] COMMAND_30 = {GS, '(', 'E', 2, 0, 6, 3};
    /** GS ( E 2 0 6 4 - transmit receive-buffer data size (action 31). */
    public static final byte[] COMMAND_31 = {GS, '(', 'E', 2, 0, 6, 4};
    /** GS I n - transmit printer ID n (action 5). */
    public static final byte[] PARAM_SET_1 = {GS, 'I', 1};
    public static final byte[] PARAM_SET_2 = {GS, 'I', 2};
    public static final byte[] PARAM_SET_3 = {GS, 'I', 3};
    public static final byte[] PARAM_SET_65 = {GS, 'I', 65};
    /** GS I 66 - maker name; also sent after every "begin" job to see that the printer answers. */
    public static final byte[] PARAM_SET_66 = {GS, 'I', 66};
    public static final byte[] PARAM_SET_67 = {GS, 'I', 67};
    public static final byte[] PARAM_SET_68 = {GS, 'I', 68};
    public static final byte[] PARAM_SET_69 = {GS, 'I', 69};
    /** ESC p m t1 - drawer kick-out pulse on pin 2 (A) or pin 5 (B); t2 follows. */
    public static final byte[] SPACING_PREFIX_A = {ESC, 'p', 0, 0x19};
    public static final byte[] SPACING_PREFIX_B = {ESC, 'p', 1, 0x19};

    private PrinterCommands() {
    }
}
