/*
 * Converts text to bytes for a numbered printer code page, and translates between page numbers,
 * page-select byte tables and ASCII '0'/'1' status patterns. encode and getPageTable use one page
 * numbering (0–5, 16–19, 21–31, 33–42 and 47), so a caller can choose the page table and the
 * matching encoder with the same number. For any other number, encode picks a multibyte charset
 * from the default locale. getPageName and getCharsetName look up an 8-byte pattern in a fixed
 * table and return the name at the same index in a parallel array. All members are static, and no
 * method writes to a field.
 */
package printer.codec;

import android.util.Log;

import app.charset.CodePage1251;
import app.charset.CodePage1252;
import app.charset.CodePage437;
import app.charset.CodePage737;
import app.charset.CodePage775;
import app.charset.CodePage850;
import app.charset.CodePage852;
import app.charset.CodePage855;
import app.charset.CodePage857;
import app.charset.CodePage858;
import app.charset.CodePage860;
import app.charset.CodePage862;
import app.charset.CodePage863;
import app.charset.CodePage864;
import app.charset.CodePage865;
import app.charset.CodePage866;
import app.charset.CodePage928;
import app.charset.CodePage1253;
import app.charset.CodePage1254;
import app.charset.CodePage1255;
import app.charset.CodePage1256;
import app.charset.CodePage1257;
import app.charset.CodePage1258;
import app.charset.CodePageFarsi;
import app.charset.CodePageKatakana;
import app.charset.CodePageKhmer;
import app.charset.CodePageThai11;
import app.charset.CodePageThai14;
import app.charset.CodePageThai16;
import app.charset.CodePageThai18;
import app.charset.CodePageThai42;
import app.charset.Windows1250Charset;
import printer.driver.sdk.PrinterController;
import printer.driver.sdk.common.PrinterConstants;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Maps text encodings and printer page-table values.
 */
public final class CodePageMapper {
    private static final String logTag = "a";
    /**
     * Copied from the controller's flag once, when this class is initialized. Every Log.d call in
     * encode is guarded by it, so debug output costs nothing when it is off.
     */
    private static final boolean debug = PrinterController.debugEnabled;

    /**
     * Encodes text using the requested code page.
     */
    public static byte[] encode(final String text, final int codePage) {
        // Set on every path through the switch, including the exception fallback, so it always has
        // a value at the return.
        byte[] textBytes;

        // Numbers with no case here, for example 6–15, 20, 32 or 43–46, take the locale-based
        // default branch instead of failing.
        switch (codePage) {
            case 0:
                // String.getBytes(Charset) does not throw for characters the charset cannot map;
                // it substitutes the charset's replacement bytes. A new charset instance is built
                // on each call.
                textBytes = text.getBytes(new CodePage437());
                break;
            case 1:
                textBytes = text.getBytes(new CodePageKatakana());
                break;
            case 2:
                textBytes = text.getBytes(new CodePage850());
                break;
            case 3:
                textBytes = text.getBytes(new CodePage860());
                break;
            case 4:
                textBytes = text.getBytes(new CodePage863());
                break;
            case 5:
                textBytes = text.getBytes(new CodePage865());
                break;
            case 16:
                textBytes = text.getBytes(new CodePage1252());
                break;
            case 17:
                textBytes = text.getBytes(new CodePage866());
                break;
            case 18:
                textBytes = text.getBytes(new CodePage852());
                break;
            case 19:
                textBytes = text.getBytes(new CodePage858());
                break;
            case 21:
                textBytes = text.getBytes(new CodePage862());
                break;
            case 22:
                textBytes = text.getBytes(new CodePage864());
                break;
            case 23:
                textBytes = text.getBytes(new CodePageThai42());
                break;
            case 24:
                textBytes = text.getBytes(new CodePage1253());
                break;
            case 25:
                textBytes = text.getBytes(new CodePage1254());
                break;
            case 26:
                textBytes = text.getBytes(new CodePage1257());
                break;
            case 27:
                textBytes = text.getBytes(new CodePageFarsi());
                break;
            case 28:
                textBytes = text.getBytes(new CodePage1251());
                break;
            case 29:
                textBytes = text.getBytes(new CodePage737());
                break;
            case 30:
                textBytes = text.getBytes(new CodePage775());
                break;
            case 31:
                textBytes = text.getBytes(new CodePageThai14());
                break;
            case 33:
                textBytes = text.getBytes(new CodePage1255());
                break;
            case 34:
                textBytes = text.getBytes(new CodePageThai11());
                break;
            case 35:
                textBytes = text.getBytes(new CodePageThai18());
                break;
            case 36:
                textBytes = text.getBytes(new CodePage855());
                break;
            case 37:
                textBytes = text.getBytes(new CodePage857());
                break;
            case 38:
                textBytes = text.getBytes(new CodePage928());
                break;
            case 39:
                textBytes = text.getBytes(new CodePageThai16());
                break;
            case 40:
                textBytes = text.getBytes(new CodePage1256());
                break;
            case 41:
                textBytes = text.getBytes(new CodePage1258());
                break;
            case 42:
                textBytes = text.getBytes(new CodePageKhmer());
                break;
            case 47:
                textBytes = text.getBytes(new Windows1250Charset());
                break;
            default:
                // In this branch only the default locale's language, and for Chinese its country,
                // decides the charset; the page number plays no further part.
                final Locale locale = Locale.getDefault();
                final String language = locale.getLanguage();
                final String country = locale.getCountry();
                if (CodePageMapper.debug)
                    Log.d(logTag, "Default Locale: " + locale + ", Language: " + language + ", Country: " + country);
                try {
                    // Locale normalizes language codes, so comparing with new
                    // Locale("ko").getLanguage() matches the form that getLanguage() returns for
                    // the default locale.
                    Locale l = new Locale("ko");
                    if(language.equals(l.getLanguage())) {
                        // getBytes(String) takes a charset name rather than a Charset, which is
                        // why these branches sit inside the UnsupportedEncodingException handler.
                        textBytes = text.getBytes("EUC_KR");
                        // Decodes the bytes back with the same charset, so the log shows the text
                        // as it round-trips rather than the input string.
                        if (CodePageMapper.debug)
                            Log.d(logTag, "EUC_KR: " + new String(textBytes, "EUC_KR"));
                    }
                    else if(language.equals(new Locale("ja").getLanguage())) {
                        // Japanese gets Shift_JIS whatever the country is.
                        textBytes = text.getBytes("SHIFT_JIS");
                        if (CodePageMapper.debug)
                            Log.d(logTag, "SHIFT_JIS: " + new String(textBytes, "SHIFT_JIS"));
                    }
                    else if(language.equals(new Locale("zh").getLanguage())) {
                        // Only country CN selects EUC_CN. Any other country, such as zh_TW, or an
                        // empty country as in plain zh, gets BIG5.
                        if(country.equals("CN")) {
                            textBytes = text.getBytes("EUC_CN");
                            if (CodePageMapper.debug)
                                Log.d(logTag, "EUC_CN: " + new String(textBytes, "EUC_CN"));
                        }
                        else {
                            textBytes = text.getBytes("BIG5");
                            if (CodePageMapper.debug)
                                Log.d(logTag, "BIG5: " + new String(textBytes, "BIG5"));
                        }
                    }
                    else if(language.equals(new Locale("hi").getLanguage())) {
                        // UTF-16BE writes two bytes per character in the Basic Multilingual Plane
                        // and no byte-order mark; for example, "abc" becomes 6 bytes.
                        textBytes = text.getBytes("UTF-16BE");
                        if (CodePageMapper.debug)
                            Log.d(logTag, "UTF-16BE: " + new String(textBytes, "UTF-16BE"));
                    }
                    else
                        textBytes = text.getBytes();
                } catch (final UnsupportedEncodingException e) {
                    // Thrown when this runtime does not support the named charset. The stack trace
                    // is printed and the text is re-encoded with the platform default, so the
                    // method still returns bytes instead of propagating the error.
                    e.printStackTrace();
                    /**
                     * Default text encoding.
                     */
                    textBytes = text.getBytes();
                }
        }
        // Logs both lengths, so multibyte output shows up as a difference; for example, 3
        // characters in UTF-16BE log as length 3 and 6 bytes.
        if ((text != null) && CodePageMapper.debug) {
            Log.d(logTag, "Text length: " + text.length() + ", Bytes Length: " + textBytes.length);
        }
        // The encoder's bytes are returned as produced, with nothing added before or after them.
        return textBytes;
    }

    /**
     * Selector values for the low page tables in getPageTable. Because they are compile-time
     * constants, they can serve as case labels in its int switch.
     */
    public static final byte selectPageLow = 124;
    public static final byte selectPage125 = 125;
    public static final byte selectPage126 = 126;
    public static final byte selectPage127 = 127;

    /**
     * Thirty-three 8-character ASCII '0'/'1' patterns, index-aligned with pageNames. The first 32
     * count through the five leading digits from 00000 to 11111, followed by three '0's; the last
     * row does not follow that sequence.
     */
    private static final byte[][] pageSelectPatterns = {
            {'0', '0', '0', '0', '0', '0', '0', '0'},
            {'0', '0', '0', '0', '1', '0', '0', '0'},
            {'0', '0', '0', '1', '0', '0', '0', '0'},
            {'0', '0', '0', '1', '1', '0', '0', '0'},
            {'0', '0', '1', '0', '0', '0', '0', '0'},
            {'0', '0', '1', '0', '1', '0', '0', '0'},
            {'0', '0', '1', '1', '0', '0', '0', '0'},
            {'0', '0', '1', '1', '1', '0', '0', '0'},
            {'0', '1', '0', '0', '0', '0', '0', '0'},
            {'0', '1', '0', '0', '1', '0', '0', '0'},
            {'0', '1', '0', '1', '0', '0', '0', '0'},
            {'0', '1', '0', '1', '1', '0', '0', '0'},
            {'0', '1', '1', '0', '0', '0', '0', '0'},
            {'0', '1', '1', '0', '1', '0', '0', '0'},
            {'0', '1', '1', '1', '0', '0', '0', '0'},
            {'0', '1', '1', '1', '1', '0', '0', '0'},
            {'1', '0', '0', '0', '0', '0', '0', '0'},
            {'1', '0', '0', '0', '1', '0', '0', '0'},
            {'1', '0', '0', '1', '0', '0', '0', '0'},
            {'1', '0', '0', '1', '1', '0', '0', '0'},
            {'1', '0', '1', '0', '0', '0', '0', '0'},
            {'1', '0', '1', '0', '1', '0', '0', '0'},
            {'1', '0', '1', '1', '0', '0', '0', '0'},
            {'1', '0', '1', '1', '1', '0', '0', '0'},
            {'1', '1', '0', '0', '0', '0', '0', '0'},
            {'1', '1', '0', '0', '1', '0', '0', '0'},
            {'1', '1', '0', '1', '0', '0', '0', '0'},
            {'1', '1', '0', '1', '1', '0', '0', '0'},
            {'1', '1', '1', '0', '0', '0', '0', '0'},
            {'1', '1', '1', '0', '1', '0', '0', '0'},
            {'1', '1', '1', '1', '0', '0', '0', '0'},
            {'1', '1', '1', '1', '1', '0', '0', '0'},
            {'0', '0', '1', '0', '0', '1', '0', '0'}};

    /**
     * Returns page name from the provided page-table bit pattern.
     */
    public static String getPageName(final byte[] pattern) {
        // A linear scan in which the input must match a row in length and in every byte. For
        // example, {'0','0','1','1','0','0','0','0'} equals row 6 and returns pageNames[6], "Page
        // 16 1252 (Latin I)".
        for (int i = 0; i < CodePageMapper.pageSelectPatterns.length; i++) {
            if (Arrays.equals(pattern, CodePageMapper.pageSelectPatterns[i])) {
                return CodePageMapper.pageNames[i];
            }
        }
        // Reached for a null pattern, a length other than 8, or an 8-byte pattern that is not in
        // the table.
        return null;
    }

    /**
     * Returns the page-select byte array for a page number. The array from PrinterConstants is
     * returned as is, not copied, so every caller shares the same instance.
     */
    public static byte[] getPageTable(final int selectedPage, final boolean lowPage) {
        // Stays null unless one of the cases in the chosen branch matches.
        byte[] pageTable = null;
        // With lowPage set, only the selector values 124 to 127 are recognised, and the normal
        // page numbers are ignored.
        if (lowPage) {
            switch (selectedPage) {
                case selectPageLow:
                    pageTable = PrinterConstants.SELECT_PAGE_LOW;
                    break;
                // 125 and 126 fall through to one shared table.
                case selectPage125:
                case selectPage126:
                    pageTable = PrinterConstants.SELECT_PAGE_125_126;
                    break;
                case selectPage127:
                    pageTable = PrinterConstants.SELECT_PAGE_127;
                    break;
            }
        } else {
            // Covers exactly the page numbers that encode has explicit charsets for, so a number
            // accepted here also has a dedicated encoder.
            switch (selectedPage) {
                case 0:
                    pageTable = PrinterConstants.PAGE_0;
                    break;
                case 1:
                    pageTable = PrinterConstants.PAGE_1;
                    break;
                case 2:
                    pageTable = PrinterConstants.PAGE_2;
                    break;
                case 3:
                    pageTable = PrinterConstants.PAGE_3;
                    break;
                case 4:
                    pageTable = PrinterConstants.PAGE_4;
                    break;
                case 5:
                    pageTable = PrinterConstants.PAGE_5;
                    break;
                case 16:
                    pageTable = PrinterConstants.PAGE_16;
                    break;
                case 17:
                    pageTable = PrinterConstants.PAGE_17;
                    break;
                case 18:
                    pageTable = PrinterConstants.PAGE_18;
                    break;
                case 19:
                    pageTable = PrinterConstants.PAGE_19;
                    break;
                case 21:
                    pageTable = PrinterConstants.PAGE_21;
                    break;
                case 22:
                    pageTable = PrinterConstants.PAGE_22;
                    break;
                case 23:
                    pageTable = PrinterConstants.PAGE_23;
                    break;
                case 24:
                    pageTable = PrinterConstants.PAGE_24;
                    break;
                case 25:
                    pageTable = PrinterConstants.PAGE_25;
                    break;
                case 26:
                    pageTable = PrinterConstants.PAGE_26;
                    break;
                case 27:
                    pageTable = PrinterConstants.PAGE_27;
                    break;
                case 28:
                    pageTable = PrinterConstants.PAGE_28;
                    break;
                case 29:
                    pageTable = PrinterConstants.PAGE_29;
                    break;
                case 30:
                    pageTable = PrinterConstants.PAGE_30;
                    break;
                case 31:
                    pageTable = PrinterConstants.PAGE_31;
                    break;
                case 33:
                    pageTable = PrinterConstants.PAGE_33;
                    break;
                case 34:
                    pageTable = PrinterConstants.PAGE_34;
                    break;
                case 35:
                    pageTable = PrinterConstants.PAGE_35;
                    break;
                case 36:
                    pageTable = PrinterConstants.PAGE_36;
                    break;
                case 37:
                    pageTable = PrinterConstants.PAGE_37;
                    break;
                case 38:
                    pageTable = PrinterConstants.PAGE_38;
                    break;
                case 39:
                    pageTable = PrinterConstants.PAGE_39;
                    break;
                case 40:
                    pageTable = PrinterConstants.PAGE_40;
                    break;
                case 41:
                    pageTable = PrinterConstants.PAGE_41;
                    break;
                case 42:
                    pageTable = PrinterConstants.PAGE_42;
                    break;
                case 47:
                    pageTable = PrinterConstants.PAGE_47;
                    break;
            }
        }

        // Null for any number that has no case in the chosen branch, for example 32, or 0 when
        // lowPage is true.
        return pageTable;
    }

    /**
     * Four 8-byte ASCII '0'/'1' patterns, index-aligned with charsetNames.
     */
    private static final byte[][] pageStatusPatterns = {
            {'0', '0', '0', '0', '0', '0', '0', '1'},
            {'0', '0', '0', '0', '0', '0', '1', '0'},
            {'0', '0', '0', '0', '0', '0', '1', '0'},
            {'0', '0', '0', '0', '0', '0', '1', '1'}};

    /**
     * Names returned by getCharsetName, in the order of pageStatusPatterns.
     */
    private static String[] charsetNames = {"KS5601", "BIG5", "GB2312", "SHIFT-JIS"};

    /**
     * Returns character set name from the provided bit pattern.
     */
    public static String getCharsetName(final byte[] pattern) {
        // Returns the name at the first matching index. A null input, a length other than 8, or an
        // unknown pattern falls through to null.
        for (int i = 0; i < CodePageMapper.pageStatusPatterns.length; i++) {
            if (Arrays.equals(pattern, CodePageMapper.pageStatusPatterns[i])) {
                return CodePageMapper.charsetNames[i];
            }
        }
        return null;
    }

    /**
     * Page names, indexed like pageSelectPatterns.
     */
    private static final String[] pageNames = {
            "Page 0 437(USA, standard Europe)",
            "Page 1 Katakana",
            "Page 2 850 (Multilingual)",
            "Page 3 860 (Portuguese)",
            "Page 4 863 (Canadian-French)",
            "Page 5 865 (Nordic)",
            "Page 16 1252 (Latin I)",
            "Page 17 866 (Cyrillic #2)",
            "Page 18 852 (Latin 2)",
            "Page 19 858 (Euro)",
            "Page 21 862 (Hebrew DOS code)",
            "Page 22 864 (Arabic)",
            "Page 23 Thai42",
            "Page 24 1253 (Greek)",
            "Page 25 1254 (Turkish)",
            "Page 26 1257 (Baltic)",
            "Page 27 Farsi",
            "Page 28 1251 (Cyrillic)",
            "Page 29 737 (Greek)",
            "Page 30 775 (Baltic)",
            "Page 31 Thai14",
            "Page 32 Hebrew Old code",
            "Page 33 1255 (Hebrew Newcode)",
            "Page 34 Thai11",
            "Page 35 Thai18",
            "Page 36 855 (Cyrillic)",
            "Page 37 857 (Turkish)",
            "Page 38 928 (Greek)",
            "Page 39 Thai16",
            "Page 40 1256 (ARB)",
            "Page 41 1258 (Vietnam)",
            "Page 42 Khmer (Cambodia)",
            "Page 47 1250 (Czech)",
    };
}
