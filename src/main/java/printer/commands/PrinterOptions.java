/*
 * Named int values for printer formatting options: character size steps, alignment, switches,
 * underline, HRI position, fonts, drawer pins and bit masks. Several groups occupy separate bits
 * and can be combined into one byte argument, such as the ones EscPosCommands.setCharSize and
 * setPrintMode take.
 */
package printer.commands;

public interface PrinterOptions {
    
    /**
     * CHAR_WIDTH_n is (n - 1) * 16, so widths occupy the upper four bits while CHAR_HEIGHT_n,
     * which is n - 1, occupies the lower three; adding them gives one value, for example
     * CHAR_WIDTH_2 + CHAR_HEIGHT_3 = 16 + 2 = 18.
     */
    public static final int CHAR_WIDTH_2 = 16;
    public static final int CHAR_WIDTH_3 = 32;
    public static final int CHAR_WIDTH_4 = 48;
    public static final int CHAR_WIDTH_5 = 64;
    public static final int CHAR_WIDTH_6 = 80;
    public static final int CHAR_WIDTH_7 = 96;
    public static final int CHAR_WIDTH_8 = 112;
    public static final int CHAR_HEIGHT_1 = 0;
    public static final int CHAR_HEIGHT_2 = 1;
    public static final int CHAR_HEIGHT_3 = 2;
    public static final int CHAR_HEIGHT_4 = 3;
    public static final int CHAR_HEIGHT_5 = 4;
    public static final int CHAR_HEIGHT_6 = 5;
    public static final int CHAR_HEIGHT_7 = 6;
    public static final int CHAR_HEIGHT_8 = 7;
    public static final int COMMAND_101 = 101;
    public static final int COMMAND_102 = 102;
    public static final int COMMAND_103 = 103;
    public static final int COMMAND_104 = 104;
    public static final int COMMAND_105 = 105;
    public static final int COMMAND_106 = 106;
    public static final int COMMAND_107 = 107;
    public static final int COMMAND_108 = 108;
    public static final int COMMAND_109 = 109;
    public static final int COMMAND_110 = 110;
    public static final int COMMAND_111 = 111;
    /**
     * ALIGN_ names and values repeat those in BarcodeConstants, so a class implementing both
     * interfaces must qualify them.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int LEVEL_0 = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int LEVEL_1 = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int LEVEL_2 = 2;
    public static final int ALIGN_NONE = -1;
    public static final int STATUS_FLAG_1 = 1;
    /**
     * MODE_BIT7 down to MODE_BIT3 are single bits, 128 to 8, that can be OR-ed into one mode byte;
     * STYLE_EMPHASIZED and STYLE_UNDERLINE equal MODE_BIT3 and MODE_BIT7.
     */
    public static final int MODE_BIT7 = 128;
    public static final int STATUS_FLAG_2 = 2;
    public static final int MODE_BIT6 = 64;
    public static final int STATUS_MASK_8 = 8;
    public static final int MODE_BIT5 = 32;
    public static final int STATUS_MASK_4 = 4;
    public static final int MODE_BIT4 = 16;
    public static final int STATUS_MASK_2 = 2;
    public static final int MODE_BIT3 = 8;
    public static final int STATUS_MASK_1 = 1;
    public static final int SWITCH_OFF = 0;
    public static final int STATUS_MASK_0 = 0;
    public static final int SWITCH_ON = 1;
    public static final int UNDERLINE_OFF = 0;
    public static final int UNDERLINE_ONE_DOT = 1;
    public static final int UNDERLINE_TWO_DOTS = 2;
    public static final int HRI_NONE = 0;
    public static final int HRI_ABOVE = 1;
    public static final int HRI_BELOW = 2;
    public static final int HRI_BOTH = 3;
    public static final int FONT_A = 0;
    public static final int FONT_B = 1;
    public static final int FONT_C = 2;
    public static final int DRAWER_PIN_2 = 0;
    public static final int DRAWER_PIN_5 = 1;
    public static final int STYLE_EMPHASIZED = 8;
    public static final int STYLE_UNDERLINE = 128;
    /**
     * CHAR_WIDTH_1 is 0, so the smallest width contributes nothing to a combined size value.
     */
    public static final int CHAR_WIDTH_1 = 0;
}
