// Stand-in for the printer SDK's command table used by pos.printer.sdk.PosPrinter (vendor jar,
// not on any registry): the ESC/POS commands the facade writes.
package pos.printer.sdk.command;

/** ESC/POS command bytes used by PosPrinter. */
public final class PrinterCommands {
    private static final byte ESC = 0x1B, GS = 0x1D, FS = 0x1C;

    /** ESC @ */
    public static final byte[] INITIALIZE_CMD = {ESC, '@'};
    /** GS V 66 n - feed and cut; the feed byte n follows. */
    public static final byte[] CUT_PAPER_FEED_CMD = {GS, 'V', 66};
    /** GS V 66 0 - feed to the cutter and cut. */
    public static final byte[] CUT_PAPER_CMD = {GS, 'V', 66, 0};
    /** LF (one byte: PosPrinter.lineFeed2 counts on that). */
    public static final byte[] LINE_FEED_CMD = {0x0A};
    /** FF - in page mode prints the page and goes back to standard mode. */
    public static final byte[] FORM_FEED_CMD = {0x0C};
    /** ESC a n (all three the same length, as PosPrinter sizes its buffers by the left one). */
    public static final byte[] ALIGN_LEFT_CMD = {ESC, 'a', 0};
    public static final byte[] ALIGN_CENTER_CMD = {ESC, 'a', 1};
    public static final byte[] ALIGN_RIGHT_CMD = {ESC, 'a', 2};
    /** ESC M n - font B (attribute 1), font C (attribute 2), font A (reset). */
    public static final byte[] TEXT_ATTRIBUTE_1_CMD = {ESC, 'M', 1};
    public static final byte[] TEXT_ATTRIBUTE_2_CMD = {ESC, 'M', 2};
    public static final byte[] TEXT_ATTRIBUTE_1_2_RESET_CMD = {ESC, 'M', 0};
    /** ESC - n - underline 1 dot (4), 2 dots (8), off. */
    public static final byte[] TEXT_ATTRIBUTE_4_CMD = {ESC, '-', 1};
    public static final byte[] TEXT_ATTRIBUTE_8_CMD = {ESC, '-', 2};
    public static final byte[] TEXT_ATTRIBUTE_4_8_RESET_CMD = {ESC, '-', 0};
    /** ESC E n - emphasized on/off (16). */
    public static final byte[] TEXT_ATTRIBUTE_16_CMD = {ESC, 'E', 1};
    public static final byte[] TEXT_ATTRIBUTE_16_RESET_CMD = {ESC, 'E', 0};
    /** GS B n - reverse on/off (32). */
    public static final byte[] TEXT_ATTRIBUTE_32_CMD = {GS, 'B', 1};
    public static final byte[] TEXT_ATTRIBUTE_32_RESET_CMD = {GS, 'B', 0};
    /** GS ! n - character size; the size byte follows. */
    public static final byte[] TEXT_SIZE_CMD = {GS, '!'};
    /** ESC ! n - print mode (font B 0x01, bold 0x08, double height 0x10, double width 0x20). */
    public static final byte[] DOT_MATRIX_TEXT_MODE_CMD = {ESC, '!'};
    /** ESC L / ESC S - page mode / standard mode. */
    public static final byte[] PAGE_MODE_CMD = {ESC, 'L'};
    public static final byte[] STANDARD_MODE_CMD = {ESC, 'S'};
    /** GS ( E 3 0 5 1 n - paper layout: label (gap) paper / receipt paper. */
    public static final byte[] LABEL_MODE_CMD = {GS, '(', 'E', 3, 0, 5, 1, 1};
    public static final byte[] RECEIPT_MODE_CMD = {GS, '(', 'E', 3, 0, 5, 1, 0};
    /** GS v 0 0 - print raster bit image; xL xH yL yH and the rows follow. */
    public static final byte[] RASTER_BITMAP_CMD = {GS, 'v', '0', 0};
    /** GS ( L pL pH - define NV graphics; pL pH then DEFINE_NV_IMAGE_KEY_CMD follow. */
    public static final byte[] DEFINE_NV_IMAGE_CMD = {GS, '(', 'L'};
    /** m=48 fn=67 a=48 - raster graphics with key codes kc1 kc2. */
    public static final byte[] DEFINE_NV_IMAGE_KEY_CMD = {0x30, 0x43, 0x30};
    /** GS ( L 6 0 48 69 kc1 kc2 x y - print NV graphics. */
    public static final byte[] PRINT_NV_IMAGE_CMD = {GS, '(', 'L', 6, 0, 0x30, 0x45};
    public static final byte[] PRINT_NV_IMAGE_END_CMD = {1, 1};
    /** GS ( L 4 0 48 66 kc1 kc2 - delete one NV graphic. */
    public static final byte[] REMOVE_NV_IMAGE_CMD = {GS, '(', 'L', 4, 0, 0x30, 0x42};
    /** GS ( L 5 0 48 65 'C' 'L' 'R' - delete all NV graphics. */
    public static final byte[] REMOVE_ALL_NV_IMAGE_CMD = {GS, '(', 'L', 5, 0, 0x30, 0x41, 'C', 'L', 'R'};
    /** ESC M E / ESC M C - magnetic card reader mode on / off. */
    public static final byte[] MSR_READER_MODE_CMD = {ESC, 'M', 'E'};
    public static final byte[] CANCEL_MSR_READER_MODE_CMD = {ESC, 'M', 'C'};
    /** GS a n - automatic status back on / off. */
    public static final byte[] AUTO_STATUS_BACK_ON_CMD = {GS, 'a', (byte) 0xFF};
    public static final byte[] AUTO_STATUS_BACK_OFF_CMD = {GS, 'a', 0};
    /** ESC r n - print colour. */
    public static final byte[] PRINT_COLOR_0_CMD = {ESC, 'r', 0};
    public static final byte[] PRINT_COLOR_1_CMD = {ESC, 'r', 1};
    /** ESC T n - print direction in page mode. */
    public static final byte[] PRINT_DIRECTION_0_CMD = {ESC, 'T', 0};
    public static final byte[] PRINT_DIRECTION_1_CMD = {ESC, 'T', 1};
    public static final byte[] PRINT_DIRECTION_2_CMD = {ESC, 'T', 2};
    public static final byte[] PRINT_DIRECTION_3_CMD = {ESC, 'T', 3};
    /** ESC W - print area in page mode; 8 bytes follow. */
    public static final byte[] PRINT_AREA_CMD = {ESC, 'W'};
    /** ESC $ / GS $ - absolute horizontal / vertical position; nL nH follow. */
    public static final byte[] ABSOLUTE_PRINT_POSITION_CMD = {ESC, '$'};
    public static final byte[] ABSOLUTE_VERTICAL_PRINT_POSITION_CMD = {GS, '$'};
    /** GS ( A 2 0 0 2 - self test. */
    public static final byte[] PRINT_SELF_TEST_CMD = {GS, '(', 'A', 2, 0, 0, 2};
    /** GS FF - feed label to the print start position (sensor calibration). */
    public static final byte[] EXECUTE_AUTO_CALIBRATION_CMD = {GS, 0x0C};
    /** GS ( E 3 0 7 m t - power saving on (timeout byte t follows) / off. */
    public static final byte[] POWER_SAVING_MODE_ON_CMD = {GS, '(', 'E', 3, 0, 7, 1};
    public static final byte[] POWER_SAVING_MODE_OFF_CMD = {GS, '(', 'E', 3, 0, 7, 0, 0};

    private PrinterCommands() {
    }
}
