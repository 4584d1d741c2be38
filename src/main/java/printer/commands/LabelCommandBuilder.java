/*
 * Builds a text command stream for a label printer in a StringBuffer, one command per CR LF
 * terminated line. Public methods each append one or a few lines, composing them from writeWord
 * for space-separated tokens and writeLine or writeIntLine for the last token. Two pieces of state
 * shape output beyond the arguments: journalMode, set by beginJournal and cleared by endJournal,
 * makes print omit FORM, and sensorType picks the sense line endJournal writes. Callers read the
 * result through getBuffer and start over with reset; full barcode calls pass through
 * writeBarcodeParams, which replaces out-of-range options with defaults.
 */
package printer.commands;

public class LabelCommandBuilder{
    
    private static final String LINE_END = "\r\n";
    private static final String SPACE = " ";
    private static final String BANG = "!";
    /**
     * Holds all output so far; getBuffer hands out this same object, and reset replaces it rather
     * than clearing it, so a buffer obtained earlier keeps its old content.
     */
    private StringBuffer buffer;
    private boolean journalMode;
    /**
     * Read only by endJournal: 0 writes GAP-SENSE, 1 writes BAR-SENSE, any other value writes
     * nothing.
     */
    private int sensorType;
    
    /**
     * Calling reset here creates the buffer, so every writer can append without a null check.
     */
    public LabelCommandBuilder(){
        this.reset();
    }
    
    private void writeLine(String line){
        this.buffer.append(line);
        this.buffer.append(LINE_END);
    }
    
    /**
     * Every token is followed by one space, so a command line is a run of writeWord or
     * writeIntWord calls closed by writeLine or writeIntLine, which add no space before CR LF.
     */
    private void writeWord(String word){
        this.buffer.append(word);
        this.buffer.append(SPACE);
    }
    
    /**
     * Returns A to F for 10 to 15 and the decimal text otherwise, so it yields a single hex digit
     * only for 0 to 15, the range toHex passes.
     */
    private String toHexDigit(int value){
        switch (value) {
            case 10:
                return "A";

            case 11:
                return "B";

            case 12:
                return "C";

            case 13:
                return "D";

            case 14:
                return "E";

            case 15:
                return "F";
        }
        return String.valueOf(value);
    }
    
    private void writeIntLine(int value){
        this.buffer.append(value);
        this.buffer.append(LINE_END);
    }
    
    private void writeIntWord(int value){
        this.buffer.append(value);
        this.buffer.append(SPACE);
    }
    
    /**
     * Only the buffer is replaced; journalMode and sensorType keep their values.
     */
    public void reset(){
        this.buffer = new StringBuffer();
    }
    
    public StringBuffer getBuffer(){
        return this.buffer;
    }
    
    /**
     * Outside journal mode this writes FORM then PRINT, each on its own line; in journal mode only
     * PRINT.
     */
    public void print(){
        if(!this.journalMode){
            this.writeLine("FORM");
        }
        this.writeLine("PRINT");
    }
    
    public void resetMagnification(){
        this.writeWord("SETMAG");
        this.writeIntWord(0);
        this.writeIntLine(0);
    }
    
    public void endMultiLine(){
        this.writeLine("ENDML");
    }
    
    /**
     * Writes the sense line before clearing journalMode, so a later print emits FORM again.
     */
    public void endJournal(){
        switch (this.sensorType) {
            case 0:
                this.writeLine("GAP-SENSE");
                break;
            
            case 1:
                this.writeLine("BAR-SENSE");
                break;
        }
        this.journalMode = false;
    }
    
    public void beginJournal(){
        this.writeLine("JOURNAL");
        this.journalMode = true;
    }
    
    // Encodes each byte as two uppercase hex digits
    private String toHex(byte[] data){
        StringBuffer sb = new StringBuffer();
        int length = data.length;
        for(int i = 0; i < length; i++){
            // Bytes are signed, so negatives are shifted into 0 to 255: -1 becomes 255, which
            // splits into 15 and 15 and gives FF, while 10 splits into 0 and 10 and gives 0A. Each
            // byte yields two characters, and an empty array yields an empty string.
            int value = data[i];
            if(value < 0){
                value += 256;
            }
            int ones = value % 16;
            int tens = value / 16;
            if(tens > 0){
                sb.append(this.toHexDigit(tens));
            } else{
                sb.append("0");
            }
            sb.append(this.toHexDigit(ones));
        }
        
        return sb.toString();
    }
    
    /**
     * Only 0, 1 and 2 write a line; -1 or any other value appends nothing.
     */
    public void setAlignment(int value){
        switch (value) {
            case 0:
                this.writeLine("LEFT");
                break;
            
            case 1:
                this.writeLine("CENTER");
                break;
                
            case 2:
                this.writeLine("RIGHT");
                break;
                
            default:
                break;
        }
    }
    
    public void setPattern(int value){
        this.writeWord("PATTERN");
        this.writeIntLine(value);
    }
    
    public void endConcat(){
        this.writeLine("ENDCONCAT");
    }
    
    /**
     * Writes the header line starting with an exclamation mark; for example 0, 200, 200, 400, 1
     * gives ! 0 200 200 400 1.
     */
    public void writeLabelHeader(int offset, int hres, int vres, int height, int qty){
        this.writeWord("!");
        this.writeIntWord(offset);
        this.writeIntWord(hres);
        this.writeIntWord(vres);
        this.writeIntWord(height);
        this.writeIntLine(qty);
    }
    
    public void setTone(int value){
        this.writeWord("TONE");
        this.writeIntLine(value);
    }
    
    public void setUnits(int value){
        String units;
        switch (value) {
            case 0:
                units = "IN-INCHES";
                break;
            
            case 1:
                units = "IN-CENTIMETERS";
                break;
                
            case 2:
                units = "IN-MILLIMETERS";
                break;
            
            default:
                units = "IN-DOTS";
                break;
        }
        this.writeLine(units);
    }
    
    public void drawLine(int width, int color, int horizontal, int vertical, int length){
        this.writeWord("LINE");
        this.writeIntWord(width);
        this.writeIntWord(color);
        this.writeIntWord(horizontal);
        this.writeIntWord(vertical);
        this.writeIntLine(length);
    }
    
    public void setPageWidth(int width){
        this.writeWord("PAGE-WIDTH");
        this.writeIntLine(width);
    }
    
    /**
     * Only rotation 1 selects VCONCAT; every other value, including 2 and 3, writes CONCAT.
     */
    public void writeConcat(int rotation, int height, int margin){
        String name = "CONCAT";
        if(rotation == 1){
            name = "VCONCAT";
        }
        this.writeWord(name);
        this.writeIntWord(height);
        this.writeIntLine(margin);
    }
    
    public void drawBox(int width, int color, int horizontal, int vertical, int length){
        this.writeWord("BOX");
        this.writeIntWord(width);
        this.writeIntWord(color);
        this.writeIntWord(horizontal);
        this.writeIntWord(vertical);
        this.writeIntLine(length);
    }
    
    public void setSpeed(int value){
        this.writeWord("SPEED");
        this.writeIntLine(value);
    }
    
    /**
     * Comparison is exact and case-sensitive; a symbol other than the four named writes no end
     * line.
     */
    private void endBarcode(String symbol){
        if(symbol.equals("PDF-417")){
            this.writeLine("ENDPDF");
        } else if(symbol.equals("MAXICODE")){
            this.writeLine("ENDMAXICODE");
        } else if(symbol.equals("DATAMATRIX")){
            this.writeLine("ENDDATAMATRIX");
        } else if(symbol.equals("QRCODE")){
            this.writeLine("ENDQRCODE");
        }
    }
    
    /**
     * The first token comes from rotationCode, so rotation 1 gives T90 and an unknown rotation
     * gives T.
     */
    public void writeBarcode(int rotation, int barcode, int modulex, int thickness, int hri){
        this.writeWord(this.rotationCode(rotation));
        this.writeIntWord(barcode);
        this.writeIntWord(modulex);
        this.writeIntWord(thickness);
        this.writeIntLine(hri);
    }
    
    public void setMultiLineWidth(int width){
        this.writeWord("ML");
        this.writeIntLine(width);
    }
    
    public void setSensorType(int value){
        this.sensorType = value;
    }
    
    private void writeRawLine(String data){
        this.writeLine(data);
    }
    
    /**
     * Produces two lines: the T-prefixed parameters followed by the data, then COUNT and the
     * length.
     */
    public void writeCountedBarcode(int rotation, int barcode, int modulex, int thickness, int hri, String data, int length){
        this.writeWord(this.rotationCode(rotation));
        this.writeIntWord(barcode);
        this.writeIntWord(modulex);
        this.writeIntWord(thickness);
        this.writeIntWord(hri);
        this.writeLine(data);
        this.writeWord("COUNT");
        this.writeIntLine(length);
    }
    
    public void setDefaultCountry(){
        this.setCountry("USA");
    }
    
    public void setCountry(String countryCode){
        this.writeWord("COUNTRY");
        this.writeLine(countryCode);
    }
    
    public void writeTextAt(int x, int y, int horizontalWidth, String text){
        this.writeIntWord(x);
        this.writeIntWord(y);
        this.writeIntWord(horizontalWidth);
        this.writeLine(text);
    }
    
    public void writeText(String text){
        this.writeLine(text);
    }
    
    public void setMagnification(int height, int width){
        this.writeWord("SETMAG");
        this.writeIntWord(height);
        this.writeIntLine(width);
    }
    
    /**
     * Unlike writeCountedBarcode, the first token is B or VB from barcodePrefix, and the symbol is
     * written as the given string.
     */
    public void writeBarcodeWithText(int rotation, String symbol, int modulex, int thickness, int hri, int height, int ratio, String data, int length){
        this.writeWord(this.barcodePrefix(rotation));
        this.writeWord(symbol);
        this.writeIntWord(modulex);
        this.writeIntWord(thickness);
        this.writeIntWord(hri);
        this.writeIntWord(height);
        this.writeIntWord(ratio);
        this.writeLine(data);
        this.writeWord("COUNT");
        this.writeIntLine(length);
    }
    
    public void drawInverseLine(int horizontalWidth, int verticalHeight, int horizontal, int vertical, int whitePixels){
        this.writeWord("INVERSE-LINE");
        this.writeIntWord(horizontalWidth);
        this.writeIntWord(verticalHeight);
        this.writeIntWord(horizontal);
        this.writeIntWord(vertical);
        this.writeIntLine(whitePixels);
    }
    
    /**
     * The data is written as one hex line by toHex, two characters per byte.
     */
    public void writeBitmapData(int pixelWidth, int byteWidth, int horizontal, int vertical, byte[] data){
        this.writeWord("EG");
        this.writeIntWord(pixelWidth);
        this.writeIntWord(byteWidth);
        this.writeIntWord(horizontal);
        this.writeIntWord(vertical);
        this.writeLine(this.toHex(data));
    }
    
    public void setContrast(int value){
        this.writeWord("CONTRAST");
        this.writeIntLine(value);
    }
    
    /**
     * The file name is prefixed with !< on the same line as the PCX coordinates.
     */
    public void writePcxImage(String filename, int horizontal, int vertical){
        this.writeWord("PCX");
        this.writeIntWord(horizontal);
        this.writeIntWord(vertical);
        this.writeLine("!<" + filename);
    }
    
    public void setBarcodeText(int hri, int modulex, int whitePixels){
        this.writeWord("BARCODE-TEXT");
        this.writeIntWord(hri);
        this.writeIntWord(modulex);
        this.writeIntLine(whitePixels);
    }
    
    /**
     * Writes the parameter line, the raw data line and, for the four two-dimensional symbols, an
     * end line, in that order. For any other symbol writeBarcodeParams stops without a line break,
     * so the data follows on the parameter line.
     */
    public void writeBarcodeFull(int rotation, String symbol, int modulex, int thickness, int hri, int height, int dimension2, int length, String data){
        this.writeBarcodeParams(rotation, symbol, modulex, thickness, hri, height, dimension2, length);
        this.writeRawLine(data);
        this.endBarcode(symbol);
    }
    
    // Out-of-range options fall back to the symbology's default values
    private void writeBarcodeParams(int rotation, String symbol, int p1, int p2, int p3, int p4, int p5, int p6){
        // p1 is always written; what follows depends on symbol. For PDF-417, p2 is written, then
        // XD, YD, C and S carry p3 to p6, each reset when outside its range: a p3 of 0 becomes 2
        // and a p6 of 9 becomes 1.
        this.writeWord(this.barcodePrefix(rotation));
        this.writeWord(symbol);
        this.writeIntWord(p1);
        if(symbol.equals("PDF-417")){
            this.writeIntWord(p2);
            if(p3 < 1 || p3 > 32){
                p3 = 2;
            }
            if(p4 < 1 || p4 > 32){
                p4 = 6;
            }
            if(p5 < 1 || p5 > 30){
                p5 = 3;
            }
            if(p6 < 0 || p6 > 8){
                p6 = 1;
            }
            this.writeWord("XD");
            this.writeIntWord(p3);
            this.writeWord("YD");
            this.writeIntWord(p4);
            this.writeWord("C");
            this.writeIntWord(p5);
            this.writeWord("S");
            this.writeIntLine(p6);
        } else if(symbol.equals("MAXICODE")){
            // MAXICODE writes p2 and ends the line; p3 to p6 are ignored.
            this.writeIntLine(p2);
        } else if(symbol.equals("QRCODE")){
            // For QRCODE the tokens follow a different order from the parameters: VER takes p4,
            // ECL p5, MS p3 and MSK p6. A p4 of 41 is written as 0, and a p6 outside 0 to 7
            // becomes 8.
            this.writeIntWord(p2);
            if(p3 < 1 || p3 > 24){
                p3 = 4;
            }
            if(p4 < 1 || p4 > 40){
                p4 = 0;
            }
            if(p5 < 0 || p5 > 3){
                p5 = 1;
            }
            if(p6 < 0 || p6 > 7){
                p6 = 8;
            }
            this.writeWord("VER");
            this.writeIntWord(p4);
            this.writeWord("ECL");
            this.writeIntWord(p5);
            this.writeWord("MS");
            this.writeIntWord(p3);
            this.writeWord("MSK");
            this.writeIntLine(p6);
        } else if(symbol.equals("DATAMATRIX")){
            // For DATAMATRIX, p4 and p6 are not written; ECC takes p5, which must be one of 0, 50,
            // 80, 100, 140 or 200 or becomes 0, and CS takes p3, reset to 4 when outside 1 to 24.
            this.writeIntWord(p2);
            if(p3 < 1 || p3 > 24){
                p3 = 4;
            }
            if(p5 != 0 && p5 != 50 && p5 != 80 && p5 != 100 && p5 != 140 && p5 != 200){
                p5 = 0;
            }
            this.writeWord("ECC");
            this.writeIntWord(p5);
            this.writeWord("CS");
            this.writeIntLine(p3);
        }
    }
    
    /**
     * Returns VB only for rotation 1 and B for every other value.
     */
    private String barcodePrefix(int rotation){
        return rotation == 1 ? "VB" : "B";
    }
    
    /**
     * Rotations 0 to 3 map to T, T90, T180 and T270; any other value keeps the initial T.
     */
    private String rotationCode(int rotation){
        String raw = "T";
        switch (rotation) {
            case 0:
                raw = "T";
                break;
            
            case 1:
                raw = "T90";
                break;
            
            case 2:
                raw = "T180";
                break;
            
            case 3:
                raw = "T270";
                break;
                
            default:
                break;
        }
        return raw;
    }
    
}
