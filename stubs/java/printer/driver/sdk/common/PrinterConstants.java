// Stand-in for the printer SDK's PrinterConstants (vendor jar, not on any registry): the
// code-page selection commands that printer.codec.CodePageMapper.getPageTable hands out.
package printer.driver.sdk.common;

/** ESC t n: select character code table n, one array per printer page. */
public final class PrinterConstants {
    private static byte[] page(int n) {
        return new byte[]{0x1B, 't', (byte) n};
    }

    /** Pages 124 to 127 are the printer's user-defined/low pages; 125 and 126 share one. */
    public static final byte[] SELECT_PAGE_LOW = page(124);
    public static final byte[] SELECT_PAGE_125_126 = page(125);
    public static final byte[] SELECT_PAGE_127 = page(127);

    public static final byte[] PAGE_0 = page(0);
    public static final byte[] PAGE_1 = page(1);
    public static final byte[] PAGE_2 = page(2);
    public static final byte[] PAGE_3 = page(3);
    public static final byte[] PAGE_4 = page(4);
    public static final byte[] PAGE_5 = page(5);
    public static final byte[] PAGE_16 = page(16);
    public static final byte[] PAGE_17 = page(17);
    public static final byte[] PAGE_18 = page(18);
    public static final byte[] PAGE_19 = page(19);
    public static final byte[] PAGE_21 = page(21);
    public static final byte[] PAGE_22 = page(22);
    public static final byte[] PAGE_23 = page(23);
    public static final byte[] PAGE_24 = page(24);
    public static final byte[] PAGE_25 = page(25);
    public static final byte[] PAGE_26 = page(26);
    public static final byte[] PAGE_27 = page(27);
    public static final byte[] PAGE_28 = page(28);
    public static final byte[] PAGE_29 = page(29);
    public static final byte[] PAGE_30 = page(30);
    public static final byte[] PAGE_31 = page(31);
    public static final byte[] PAGE_33 = page(33);
    public static final byte[] PAGE_34 = page(34);
    public static final byte[] PAGE_35 = page(35);
    public static final byte[] PAGE_36 = page(36);
    public static final byte[] PAGE_37 = page(37);
    public static final byte[] PAGE_38 = page(38);
    public static final byte[] PAGE_39 = page(39);
    public static final byte[] PAGE_40 = page(40);
    public static final byte[] PAGE_41 = page(41);
    public static final byte[] PAGE_42 = page(42);
    public static final byte[] PAGE_47 = page(47);

    private PrinterConstants() {
    }
}
