package printer.commands;

/**
 * Each builder returns a new ESC/POS byte array. Int arguments are cast to byte, which keeps only
 * the low 8 bits, so 256 becomes 0 and 300 becomes 44.
 */
public class EscPosCommands {
    
    public static final byte ESC = 27;
    public static final byte FS = 28;
    public static final byte GS = 29;
    public static final byte DLE = 16;
    public static final byte EOT = 4;
    public static final byte ENQ = 5;
    public static final byte SP = 32;
    public static final byte HT = 9;
    public static final byte LF = 10;
    public static final byte CR = 13;
    public static final byte FF = 12;
    public static final byte CAN = 24;
    /**
     * Single-bit masks, 0x80 down to 0x08, to OR into mode bytes.
     */
    public static final int BIT_128 = 128;
    public static final int BIT_64 = 64;
    public static final int BIT_32 = 32;
    public static final int BIT_16 = 16;
    public static final int BIT_8 = 8;
    public static final int NONE = 0;
    /**
     * ASCII codes of the digits '1', '2', '3', '4' and '6', for parameters sent as digit
     * characters.
     */
    public static final int CHAR_1 = 49;
    public static final int CHAR_2 = 50;
    public static final int CHAR_3 = 51;
    public static final int CHAR_4 = 52;
    public static final int CHAR_6 = 54;
    
    private byte[] headerBytes = new byte[] {
        GS, 'S', 'M', 1, CHAR_1
    };
    
    /**
     * GS a n, Enable/disable automatic status transmission
     */
    public byte[] setAutoStatus(int n){
        return buildCommandWithArg(GS, 'a', n);
    }
    
    /**
     * GS f n, Select print font (HRI characters)
     */
    public byte[] setHriFont(int n){
        return buildCommandWithArg(GS, 'f', n);
    }
    
    /**
     * GS h n, Select height of bar code
     */
    public byte[] setBarcodeHeight(int n){
        return buildCommandWithArg(GS, 'h', n);
    }
    
    /**
     * GS r n, Transmit peripheral device status
     */
    public byte[] transmitStatus(int n){
        return buildCommandWithArg(GS, 'r', n);
    }
    
    /**
     * GS w n, Select horizontal size of bar code
     */
    public byte[] setBarcodeWidth(int n){
        return buildCommandWithArg(GS, 'w', n);
    }
    
    /**
     * DLE ENQ n, Real-time request to printer
     */
    public byte[] requestRealtimeStatus(int n){
        // ENQ and EOT are 5 and 4; the char cast keeps the value unchanged.
        return buildCommandWithArg(DLE, (char) ENQ, n);
    }
    
    /**
     * DLE EOT n, Real-time transmission of status
     */
    public byte[] requestPaperStatus(int n){
        return buildCommandWithArg(DLE, (char) EOT, n);
    }
    
    /**
     * ESC FF, Print data ejecting form
     */
    public byte[] ejectForm(){
        return buildCommand(ESC, (char) FF);
    }
    
    /**
     * ESC E n, Specification of emphasis
     */
    public byte[] setBold(int n){
        return buildCommandWithArg(ESC, 'E', n);
    }
    
    /**
     * ESC ! n, Character font selection
     */
    public byte[] setPrintMode(int n){
        return buildCommandWithArg(ESC, '!', n);
    }
    
    /**
     * ESC G n, Specification of double-strike printing
     */
    public byte[] setDoubleStrike(int n){
        return buildCommandWithArg(ESC, 'G', n);
    }
    
    /**
     * ESC - n, Specification and canceling underline mode
     */
    public byte[] setUnderline(int n){
        return buildCommandWithArg(ESC, '-', n);
    }
    
    /**
     * ESC J n, Print and feed paper
     */
    public byte[] feedDots(int n){
        return buildCommandWithArg(ESC, 'J', n);
    }
    
    /**
     * ESC { n, Specification and canceling of upside-down printing mode
     */
    public byte[] setUpsideDown(int n){
        return buildCommandWithArg(ESC, '{', n);
    }
    
    /**
     * ESC M n, Font selection
     */
    public byte[] setFont(int n){
        return buildCommandWithArg(ESC, 'M', n);
    }
    
    /**
     * ESC % n, User-defined characters canceling and selecting
     */
    public byte[] setUserDefinedChars(int n){
        return buildCommandWithArg(ESC, '%', n);
    }
    
    /**
     * ESC ? n, Canceling user-defined characters
     */
    public byte[] deleteUserChar(int n){
        return buildCommandWithArg(ESC, '?', n);
    }
    
    /**
     * ESC R n, Selecting an international character set
     */
    public byte[] setInternationalCharset(int n){
        return buildCommandWithArg(ESC, 'R', n);
    }
    
    /**
     * ESC SP n, Right-side character spacing adjustment
     */
    public byte[] setCharSpacing(int n){
        return buildCommandWithArg(ESC, (char) SP, n);
    }
    
    /**
     * ESC T n, Printing position selection
     */
    public byte[] setPrintDirection(int n){
        return buildCommandWithArg(ESC, 'T', n);
    }
    
    /**
     * ESC V n, Specification and canceling 90° clockwise rotation
     */
    public byte[] setRotation(int n){
        return buildCommandWithArg(ESC, 'V', n);
    }
    
    /**
     * ESC a n, Select justification
     */
    public byte[] setJustification(int n){
        return buildCommandWithArg(ESC, 'a', n);
    }
    
    /**
     * ESC d n, Print and feed n lines
     */
    public byte[] feedLines(int n){
        return buildCommandWithArg(ESC, 'd', n);
    }
    
    /**
     * ESC t n, Code page setting
     */
    public byte[] selectCodePage(int n){
        return buildCommandWithArg(ESC, 't', n);
    }
    
    /**
     * FS M n, Kanji font selection
     */
    public byte[] selectKanjiFont(int n){
        return buildCommandWithArg(FS, 'M', n);
    }
    
    /**
     * GS B n, Color specification and reverse mode
     */
    public byte[] setReverse(int n){
        return buildCommandWithArg(GS, 'B', n);
    }
    
    /**
     * GS ! n, Character size selection
     */
    public byte[] setCharSize(int n){
        return buildCommandWithArg(GS, '!', n);
    }
    
    /**
     * GS H n, Print position of HRI characters on bar code
     */
    public byte[] setHriPosition(int n){
        return buildCommandWithArg(GS, 'H', n);
    }
    
    /**
     * GS I n
     */
    public byte[] setHriFontCode(int n){
        return buildCommandWithArg(GS, 'I', n);
    }
    
    /**
     * GS / n, Print downloaded bit image
     */
    public byte[] printBitmapMode(int n){
        return buildCommandWithArg(GS, '/', n);
    }
    
    /**
     * ESC & y c1 c2 [ x1 d1...d(y*x1) ]...[ xk d1...d(y*xk) ], Define user-defined characters
     */
    public byte[] defineUserChars(int y, int c1, int c2, byte[][] values){
        // Every row must be at least as long as the first, because flattenMatrix sizes the rows by
        // row 0.
        byte[] source = flattenMatrix(values);
        int sourceLength = source.length;
        int totalSize = 5 + sourceLength;
        byte[] result = new byte[totalSize];
        
        result[0] = ESC;
        result[1] = '&';
        result[2] = (byte) y;
        result[3] = (byte) c1;
        result[4] = (byte) c2;
        
        System.arraycopy(source, 0, result, 5, sourceLength);
        
        return result;
    }
    
    /**
     * ESC * m nL nH d1...dk, Select bit image mode
     */
    public byte[] buildBitImage(int m, int nL, int nH, byte[] d){
        // d is not checked against nL + nH * 256 columns, and all of d is copied. For example, 300
        // columns gives nL 44 and nH 1.
        int imageByteCount = d.length;
        byte[] result = new byte[5 + imageByteCount];
        result[0] = ESC;
        result[1] = '*';
        result[2] = (byte) m;
        result[3] = (byte) nL;
        result[4] = (byte) nH;
        System.arraycopy(d, 0, result, 5, imageByteCount);
        return result;
    }
    
    /**
     * ESC 2, Select default line spacing
     */
    public byte[] setDefaultLineSpacing(){
        return buildCommand(ESC, '2');
    }
    
    /**
     * ESC $ nl nh, Set absolute printing position
     */
    public byte[] setAbsolutePosition(int nl, int nh){
        // The position is nl + nh * 256, so 400 is sent as nl 144 and nh 1.
        return buildCommandWithArgs(ESC, '$', nl, nh);
    }
    
    /**
     * ESC 3 n, Set line spacing
     */
    public byte[] setLineSpacing(int n){
        return buildCommandWithArg(ESC, '3', n);
    }
    
    /**
     * ESC L, Select page mode
     */
    public byte[] selectPageMode(){
        return buildCommand(ESC, 'L');
    }
    
    /**
     * ESC S, Select standard mode
     */
    public byte[] selectStandardMode(){
        return buildCommand(ESC, 'S');
    }
    
    /**
     * FS p n m, Print NV bit image
     */
    public byte[] printNvBitmap(int n, int m){
        return buildCommandWithArgs(FS, 'p', n, m);
    }
    
    /**
     * ESC D n1...nk NUL, Set horizontal tab positions
     */
    public byte[] buildTabStops(byte[] columns){
        // The NUL at index colLen + 2 ends the list. An empty array gives just ESC, 'D', 0.
        int colLen = columns.length;
        byte[] result = new byte[3 + colLen];
        result[0] = ESC;
        result[1] = 'D';
        System.arraycopy(columns, 0, result, 2, colLen);
        result[colLen+2] = 0;
        return result;
    }
    
    /**
     * GS \ nl nh, Set relative printing position
     */
    public byte[] setRelativePosition(int nl, int nh){
        return buildCommandWithArgs(GS, '\\', nl, nh);
    }
    
    /**
     * GS $ kh kl, Set absolute vertical print position in page mode
     */
    public byte[] setAbsoluteVertical(int kh, int kl){
        // Arguments are written kh first, then kl, as given, which is the reverse of the nl/nh
        // pairs.
        return buildCommandWithArgs(GS, '$', kh, kl);
    }
    
    /**
     * GS L nl nh, Set left margin
     */
    public byte[] setLeftMargin(int nl, int nh){
        return buildCommandWithArgs(GS, 'L', nl, nh);
    }
    
    /**
     * GS W nl nh, Set printing area width
     */
    public byte[] setPrintWidth(int nl, int nh){
        return buildCommandWithArgs(GS, 'W', nl, nh);
    }
    
    /**
     * ESC \ nl nh, Set relative horizontal print position
     */
    public byte[] setRelativeHorizontal(int nl, int nh){
        return buildCommandWithArgs(ESC, '\\', nl, nh);
    }
    
    /**
     * FS q n [data], Define NV bit image
     */
    public byte[] buildNvGraphics(int fn, byte[][] d){
        byte[] source = flattenMatrix(d);
        int sourceLength = source.length;
        int totalSize = 3 + sourceLength;
        byte[] result = new byte[totalSize];
        result[0] = FS;
        result[1] = 'q';
        result[2] = (byte) fn;
        System.arraycopy(source, 0, result, 3, sourceLength);
        return result;
    }
    
    /**
     * GS * x y d1....d(8*y) Define downloaded bit image
     */
    public byte[] buildDownloadBitmap(int x, int y, byte[] d){
        // The length of d is not checked against x and y; all of d is copied.
        int dataLength = d.length;
        byte[] result = new byte[4 + dataLength];
        result[0] = GS;
        result[1] = '*';
        result[2] = (byte) x;
        result[3] = (byte) y;
        System.arraycopy(d, 0, result, 4, dataLength);
        return result;
    }
    
    /**
     * GS k n k d1...dk, Print bar code
     */
    public byte[] buildBarcodeFromString(int n, int k, String barcodeData){
        // getBytes() uses the platform default charset, so non-ASCII data may encode differently
        // from one platform to another.
        return buildBarcodeCommand(n, k, barcodeData.getBytes());
    }
    
    /**
     * GS k n k d1...dk, Print bar code
     */
    public byte[] buildBarcodeCommand(int n, int k, byte[] barcodeBytes){
        // k is both the length byte and the number of bytes copied. A barcodeBytes shorter than k
        // throws IndexOutOfBoundsException, extra bytes are dropped, and a k above 255 wraps in
        // the length byte while the array still holds 4 + k bytes.
        byte[] result = new byte[4 + k];
        result[0] = GS;
        result[1] = 'k';
        result[2] = (byte) n;
        result[3] = (byte) k;
        System.arraycopy(barcodeBytes, 0, result, 4, k);
        return result;
    }
    
    /**
     * GS v 0 m xL xH yL yH d1...dk, Print raster bit image
     */
    public byte[] buildRasterBitmap(int m, int xL, int xH, int yL, int yH, byte[] d){
        int dataLength = d.length;
        byte[] result = new byte[8 + dataLength];
        result[0] = GS;
        result[1] = 'v';
        result[2] = 48; // '0'
        result[3] = (byte) m;
        result[4] = (byte) xL;
        result[5] = (byte) xH;
        result[6] = (byte) yL;
        result[7] = (byte) yH;
        System.arraycopy(d, 0, result, 8, dataLength);
        return result;
    }
    
    /**
     * Flattens a rectangular matrix row by row.
     */
    public byte[] flattenMatrix(byte[][] b){
        // b needs at least one row because row 0 sets the width. Shorter rows throw, and longer
        // rows are cut to y, so 3 rows of 8 give 24 bytes.
        int x = b.length;
        int y = b[0].length;
        byte[] flat = new byte[x * y];
        int index = 0;
        for(int i = 0; i < x; i++){
            for(int j = 0; j < y; j++){
                flat[index++] = b[i][j];
            }
        }
        return flat;
    }
    
    private byte[] buildCommand(byte n, char d){
        return new byte[]{ n, (byte) d };
    }
    
    private byte[] buildCommandWithArg(byte n1, char n2, int n3){
        return new byte[]{ n1, (byte) n2, (byte) n3};
    }
    
    private byte[] buildCommandWithArgs(byte n1, char n2, int n3, int n4){
        return new byte[]{ n1, (byte) n2, (byte) n3, (byte) n4};
    }
    
    /**
     * ESC p: n selects the drawer pin (DRAWER_PIN_2 or DRAWER_PIN_5), and t1 and t2 are the on and
     * off times.
     */
    public byte[] generatePulse(int n, int t1, int t2){
        return new byte[] {
            ESC, 'p', (byte) n, (byte) t1, (byte) t2
        };
    }
    
    /**
     * Four little-endian pairs in this order: x and y origin, then width and height.
     */
    public byte[] setPrintArea(int xl, int xh, int yl, int yh, int cl, int ch, int dl, int dh){
        return new byte[] {
            ESC, 'W', (byte) xl, (byte) xh, (byte) yl, (byte) yh, (byte) cl, (byte) ch, (byte) dl, (byte) dh
        };
    }
    
    public byte[] initializePrinter(){
        return new byte[] {
            ESC, '@'
        };
    }
    
    /**
     * Returns the shared array itself, so a change made by a caller affects every later call.
     */
    public byte[] getHeaderBytes(){
        return this.headerBytes;
    }
    
    public byte[] buildSettingsBlock(int codeType){
        // Only codeType varies; the other bytes are fixed.
        return new byte[] {
            GS, 'S', 'C', 1, (byte) codeType, 1, 33, BIT_8, 1
        };
    }
    
}
