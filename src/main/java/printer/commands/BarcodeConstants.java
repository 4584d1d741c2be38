/*
 * Shared named values for a text-based label command set: barcode and two-dimensional symbol names
 * as strings, and magnification, font, rotation, unit, contrast, sensor, speed, country and
 * character-set choices as ints or strings. Declarations of different groups are interleaved, so
 * the name prefix, not the position, tells which group a constant belongs to. Several groups equal
 * the literals that LabelCommandBuilder compares against, such as the rotation, unit, sensor and
 * symbol values.
 */
package printer.commands;

/**
 * Interface fields are implicitly public, static and final, so an implementing class can use them
 * by simple name; PrinterOptions declares ALIGN_ names with the same values, and a class
 * implementing both must qualify them, since the simple name would be ambiguous.
 */
public interface BarcodeConstants {
    
    /**
     * MAG_WIDTH_n and MAG_HEIGHT_n each equal n, from 1 to 16;
     * LabelCommandBuilder.setMagnification writes the two numbers unchanged, while
     * resetMagnification writes 0 0, a value outside these sets.
     */
    public static final int MAG_WIDTH_6 = 6;
    public static final String BARCODE_MSI1010 = "MSI1010";
    public static final int MAG_WIDTH_7 = 7;
    public static final String BARCODE_MSI1110 = "MSI1110";
    public static final int MAG_WIDTH_8 = 8;
    public static final int FONT_SIZE_0 = 0;
    public static final int MAG_WIDTH_9 = 9;
    public static final int FONT_SIZE_1 = 1;
    public static final int MAG_WIDTH_10 = 10;
    public static final int FONT_SIZE_2 = 2;
    public static final int MAG_WIDTH_11 = 11;
    public static final int FONT_SIZE_3 = 3;
    public static final int MAG_WIDTH_12 = 12;
    public static final int FONT_SIZE_4 = 4;
    public static final int MAG_WIDTH_13 = 13;
    public static final int FONT_SIZE_5 = 5;
    public static final int MAG_WIDTH_14 = 14;
    public static final int FONT_SIZE_6 = 6;
    public static final int MAG_WIDTH_15 = 15;
    public static final int FONT_SIZE_7 = 7;
    public static final int MAG_WIDTH_16 = 16;
    public static final int FONT_SIZE_8 = 8;
    public static final int MAG_HEIGHT_1 = 1;
    public static final int FONT_SIZE_9 = 9;
    public static final int MAG_HEIGHT_2 = 2;
    public static final int FONT_SIZE_10 = 10;
    public static final int MAG_HEIGHT_3 = 3;
    public static final int FONT_SIZE_11 = 11;
    public static final int MAG_HEIGHT_4 = 4;
    public static final int FONT_SIZE_12 = 12;
    public static final int MAG_HEIGHT_5 = 5;
    public static final int FONT_SIZE_13 = 13;
    public static final int MAG_HEIGHT_6 = 6;
    public static final int FONT_SIZE_14 = 14;
    public static final int MAG_HEIGHT_7 = 7;
    public static final int FONT_SIZE_15 = 15;
    public static final int MAG_HEIGHT_8 = 8;
    /**
     * PATTERN_ values run from 100 to 106 and are written unchanged by
     * LabelCommandBuilder.setPattern.
     */
    public static final int PATTERN_100 = 100;
    public static final int MAG_HEIGHT_9 = 9;
    public static final int PATTERN_101 = 101;
    public static final int MAG_HEIGHT_10 = 10;
    public static final int PATTERN_102 = 102;
    public static final int MAG_HEIGHT_11 = 11;
    public static final int PATTERN_103 = 103;
    public static final int MAG_HEIGHT_12 = 12;
    public static final int PATTERN_104 = 104;
    public static final int MAG_HEIGHT_13 = 13;
    public static final int PATTERN_105 = 105;
    public static final int MAG_HEIGHT_14 = 14;
    public static final int PATTERN_106 = 106;
    public static final int MAG_HEIGHT_15 = 15;
    /**
     * QR_ECL_0 to QR_ECL_3 cover the 0 to 3 range that LabelCommandBuilder accepts for a QR code's
     * ECL; anything outside it is written as 1.
     */
    public static final int QR_ECL_0 = 0;
    public static final int ALIGN_LEFT = 0;
    public static final int MAG_HEIGHT_16 = 16;
    public static final int QR_ECL_1 = 1;
    public static final int ALIGN_CENTER = 1;
    public static final String BARCODE_39 = "39";
    public static final int QR_ECL_2 = 2;
    public static final int ALIGN_RIGHT = 2;
    public static final String BARCODE_39C = "39C";
    public static final int QR_ECL_3 = 3;
    /**
     * ALIGN_NONE reaches the default branch of LabelCommandBuilder.setAlignment, which appends
     * nothing, so no alignment line is emitted.
     */
    public static final int ALIGN_NONE = -1;
    public static final String BARCODE_F39 = "F39";
    /**
     * The SYMBOL_ strings must match exactly, case included, because LabelCommandBuilder picks
     * parameters and end lines with String.equals; SYMBOL_PDF417 is "PDF-417" with a hyphen.
     */
    public static final String SYMBOL_PDF417 = "PDF-417";
    public static final int ROTATION_0 = 0;
    public static final String BARCODE_F39C = "F39C";
    public static final String SYMBOL_MAXICODE = "MAXICODE";
    /**
     * ROTATION_ values are 0 to 3, not degrees: rotationCode turns 1 into T90, 2 into T180 and 3
     * into T270, while barcodePrefix and writeConcat treat only 1 as vertical.
     */
    public static final int ROTATION_90 = 1;
    public static final String BARCODE_93 = "93";
    public static final String SYMBOL_QRCODE = "QRCODE";
    public static final int ROTATION_180 = 2;
    public static final String BARCODE_128 = "128";
    public static final String SYMBOL_DATAMATRIX = "DATAMATRIX";
    public static final int ROTATION_270 = 3;
    public static final String BARCODE_UCCEAN128 = "UCCEAN128";
    public static final int FONT_0 = 0;
    /**
     * UNIT_ values 0, 1 and 2 select inches, centimetres and millimetres in
     * LabelCommandBuilder.setUnits; any other int falls back to dots.
     */
    public static final int UNIT_INCHES = 0;
    public static final String BARCODE_CODABAR = "CODABAR";
    public static final int FONT_1 = 1;
    public static final int UNIT_CENTIMETERS = 1;
    public static final String BARCODE_CODABAR16 = "CODABAR16";
    public static final int FONT_2 = 2;
    public static final int UNIT_MILLIMETERS = 2;
    public static final String BARCODE_EAN8 = "EAN8";
    public static final int FONT_4 = 4;
    public static final int BARCODE_HORIZONTAL = 0;
    public static final String BARCODE_EAN82 = "EAN82";
    public static final int FONT_5 = 5;
    /**
     * CONTRAST_ and SPEED_ values are plain ordinals that setContrast and setSpeed write
     * unchanged.
     */
    public static final int CONTRAST_NORMAL = 0;
    public static final String BARCODE_EAN85 = "EAN85";
    public static final int FONT_6 = 6;
    public static final int CONTRAST_MEDIUM = 1;
    public static final String BARCODE_EAN13 = "EAN13";
    public static final int FONT_7 = 7;
    public static final int CONTRAST_DARK = 2;
    public static final String BARCODE_EAN132 = "EAN132";
    public static final String COUNTRY_USA = "USA";
    public static final int CONTRAST_VERY_DARK = 3;
    public static final String BARCODE_EAN135 = "EAN135";
    public static final String COUNTRY_GERMANY = "GERMANY";
    /**
     * SENSOR_GAP (0) and SENSOR_BAR (1) are the only values for which endJournal writes a sense
     * line; the int field defaults to 0, so GAP-SENSE is written until setSensorType changes it.
     */
    public static final int SENSOR_GAP = 0;
    public static final String BARCODE_I2OF5 = "I2OF5";
    public static final String COUNTRY_FRANCE = "FRANCE";
    public static final int SENSOR_BAR = 1;
    public static final String BARCODE_POSTNET = "POSTNET";
    public static final String COUNTRY_SWEDEN = "SWEDEN";
    public static final int SPEED_0 = 0;
    public static final String BARCODE_UPCA = "UPCA";
    public static final String COUNTRY_SPAIN = "SPAIN";
    public static final int SPEED_1 = 1;
    public static final String BARCODE_UPCA2 = "UPCA2";
    public static final String COUNTRY_NORWAY = "NORWAY";
    public static final int SPEED_2 = 2;
    public static final String BARCODE_UPCA5 = "UPCA5";
    public static final String COUNTRY_ITALY = "ITALY";
    public static final int MAG_WIDTH_1 = 1;
    public static final String BARCODE_UPCE = "UPCE";
    public static final String COUNTRY_UK = "UK";
    public static final int MAG_WIDTH_2 = 2;
    public static final String BARCODE_UPCE2 = "UPCE2";
    public static final String CHARSET_CP850 = "CP850";
    public static final int MAG_WIDTH_3 = 3;
    public static final String BARCODE_UPCE5 = "UPCE5";
    public static final String CHARSET_LATIN9 = "LATIN9";
    public static final int MAG_WIDTH_4 = 4;
    public static final String BARCODE_MSI = "MSI";
    public static final int MAG_WIDTH_5 = 5;
    public static final String BARCODE_MSI10 = "MSI10";
    
    
}
