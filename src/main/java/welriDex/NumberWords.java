/*
 * Spells whole numbers in Persian words. toWords splits the absolute value into groups of three
 * digits, from trillions down to units. It spells each group with threeDigitsToWords, adds the
 * scale word and joins the groups with " و ". When the Lang preference is "ar", ArabicNumberWords
 * does the whole job instead.
 */
package welriDex;

import ptc.sfa.new1.ArabicNumberWords;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;

public class NumberWords {

    /**
     * Expects 0 to 999 and returns an empty string for 0. Hundreds come first, then tens from 20
     * up, then the remainder. 10 to 19 have no tens word, so they reach the last switch whole and
     * get their own word. Example 345: hundreds case 3, value becomes 45, " و ", tens case 4,
     * value becomes 5, " و ", then the word for 5. Example 115: hundreds case 1, value 15, " و ",
     * no tens match, then the word for 15.
     */
    public static String threeDigitsToWords(int value) {
        // value is actually just a three digit number.
        String result = "";
        boolean first = false;
        boolean second = false;

        switch (value / 100) {
            case 1:
                first = true;
                result += "يك" + "صد";
                break;
            case 2:
                first = true;
                result += "دويست";
                break;
            case 3:
                first = true;
                result += "سيصد";
                break;
            case 4:
                first = true;
                result += "چهار" + "صد";
                break;
            case 5:
                first = true;
                result += "پان" + "صد";
                break;
            case 6:
                first = true;
                result += "شش" + "صد";
                break;
            case 7:
                first = true;
                result += "هفت" + "صد";
                break;
            case 8:
                first = true;
                result += "هشت" + "صد";
                break;
            case 9:
                first = true;
                result += "نه" + "صد";
                break;
        }

        if (first == true) {
            // The hundreds digit is stripped only when it matched a case, so 0 to 99 is left
            // whole.
            value = value % 100;
        }

        // The joiner is added only when something follows the hundreds, so 300 gives the hundreds
        // word alone.
        if (value > 0 && first == true) {
            result += " و ";
        }

        switch (value / 10) {
            case 2:
                second = true;
                result += "بيست";
                break;
            case 3:
                second = true;
                result += "سي";
                break;
            case 4:
                second = true;
                result += "چهل";
                break;
            case 5:
                second = true;
                result += "پنجاه";
                break;
            case 6:
                second = true;
                result += "شصت";
                break;
            case 7:
                second = true;
                result += "هفتاد";
                break;
            case 8:
                second = true;
                result += "هشتاد";
                break;
            case 9:
                second = true;
                result += "نود";
                break;
        }

        if (second == true) {
            value = value % 10;
        }

        // The same rule holds for tens: 40 gives the tens word with no joiner, and the last switch
        // adds nothing for 0.
        if (value > 0 && second == true) {
            result += " و ";
        }


        switch (value) {
            case 0:
                break;
            case 1:
                result += "يك";
                break;
            case 2:
                result += "دو";
                break;
            case 3:
                result += "سه";
                break;
            case 4:
                result += "چهار";
                break;
            case 5:
                result += "پنج";
                break;
            case 6:
                result += "شش";
                break;
            case 7:
                result += "هفت";
                break;
            case 8:
                result += "هشت";
                break;
            case 9:
                result += "نه";
                break;
            case 10:
                result += "ده";
                break;
            case 11:
                result += "يازده";
                break;
            case 12:
                result += "دوازده";
                break;
            case 13:
                result += "سيزده";
                break;
            case 14:
                result += "چهارده";
                break;
            case 15:
                result += "پانزده";
                break;
            case 16:
                result += "شانزده";
                break;
            case 17:
                result += "هفده";
                break;
            case 18:
                result += "هجده";
                break;
            case 19:
                result += "نوزده";
                break;
        }
        return result;
    }

    public static String toWords(long value) {

        // Arabic has its own converter
        boolean lang_is_ar = AppHelper.getStringPref("Lang", "fa").equals("ar");
        if (lang_is_ar) {
            return ArabicNumberWords.convert("" + value);
        }


        String result = "";

        // Zero needs its own word because the group steps below would give only the trailing
        // space.
        if (value == 0) {
            return "صفر";
        }

        // A negative number gets a prefix word and is then spelled by its absolute value.
        if (value < 0) {
            result += "منفي ";
        }

        value = value < 0 ? Math.abs(value) : value;

        // Each group is found by dividing by its scale and is then removed from value, so the next
        // smaller scale sees only the remainder. Example 1,234,567: million group 1, value 234567,
        // joiner; thousand group 234, value 567, joiner; then 567 as units.
        if (value >= 1000000000000L) {
            long x = value / 1000000000000L;
            // The long group count becomes an int by formatting it and parsing it back with
            // parseIntOrZero.
            result += threeDigitsToWords(AppUtils.parseIntOrZero(String.valueOf(x))) + " تريليون ";

            value -= x * 1000000000000L;
            if (value >= 1) {
                result += " و ";
            }
        }

        if (value >= 1000000000) {
            long x = value / 1000000000;
            result += threeDigitsToWords(AppUtils.parseIntOrZero(String.valueOf(x))) + " ميليارد ";

            value -= x * 1000000000;
            if (value >= 1) {
                result += " و ";
            }
        }

        if (value >= 1000000) {
            long x = value / 1000000;

            result += threeDigitsToWords(AppUtils.parseIntOrZero(String.valueOf(x))) + " ميليون ";

            value = value % 1000000;
            if (value >= 1) {
                result += " و ";
            }
        }

        if (value >= 1000) {
            long x = value / 1000;
            result += threeDigitsToWords(AppUtils.parseIntOrZero(String.valueOf(x))) + " هزار ";
            value = value % 1000;
            if (value >= 1) {
                result += " و ";
            }
        }

        if (value >= 1) {
            result += threeDigitsToWords(AppUtils.parseIntOrZero(String.valueOf(value)));
        }

        // Every non-zero result ends with one space added here.
        result += " ";

        return result;
    }
}
