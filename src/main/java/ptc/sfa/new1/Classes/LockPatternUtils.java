/*
 * Converts lock pattern cells to strings and back, and keeps one such string in private
 * SharedPreferences. encodePattern and decodePattern pack each cell into one character as
 * row*3+column for a three-column grid. patternToDigits instead writes a row digit and a column
 * digit per cell, and returns null for patterns under MIN_PATTERN_SIZE cells.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class LockPatternUtils {

    public static final int MIN_PATTERN_SIZE = 4;

    private static final String PREFS_NAME = "PreferencesLockPattern";

    private static final String KEY_NAME = "KeyLockPattern";

    public LockPatternUtils() {
        super();
    }

    /*
    works the other side of encodePattern.
    */
    public static List<LockPatternView.PatternCell> decodePattern(String mString) {

        List<LockPatternView.PatternCell> list = new ArrayList<LockPatternView.PatternCell>();

        byte[] _bytes = mString.getBytes();
        for (int i = 0; i < _bytes.length; i++) {

            byte b = _bytes[i];
            // Reverses row*3+column: byte 5 gives row 5/3=1 and column 5%3=2. Cell values 0 to 8
            // are single-byte characters in UTF-8, Android's default charset, so getBytes yields
            // one byte per cell.
            LockPatternView.PatternCell cellX = LockPatternView.PatternCell.of(b / 3, b % 3);
            list.add(cellX);
        }

        return list;
    }

    /*
    takes the pattern and encodes it into a string
    */
    public static String encodePattern(List<LockPatternView.PatternCell> pattern) {

        // A null pattern encodes to an empty string, which decodes back to an empty list.
        if (pattern == null) {
            return "";
        }

        int patternSize = pattern.size();
        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.PatternCell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }

        return new String(res);
    }

    /*
    saves the key to the shared preferences
    */
    public static void saveKey(Context context, String key) {

        SharedPreferences mSharedPreferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor =
                mSharedPreferences.edit();

        editor.putString(KEY_NAME, key);
        // apply writes to disk in the background, while the in-memory value is visible to loadKey
        // at once.
        editor.apply();
    }

    /*
    returns the saved key
    */
    public static String loadKey(Context context) {
        SharedPreferences mSharedPreferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return mSharedPreferences.getString(KEY_NAME, null);
    }

    /*
     * Writes row and column of each cell as digits; null if the pattern is too short.
     */
    public static String patternToDigits(List<LockPatternView.PatternCell> pattern) {
        if (pattern == null || pattern.size() < MIN_PATTERN_SIZE) {

            return null;
        }

        StringBuffer sb = new StringBuffer(pattern.size());
        // Two digits per cell: cells (0,0), (0,1), (1,1) and (2,1) give "00011121".
        for (LockPatternView.PatternCell cell : pattern) {
            sb.append(cell.getRow());
            sb.append(cell.getColumn());
        }

        return sb.toString();
    }

}
