/*
 * Spells a whole number by splitting it into groups of three digits from the right. belowThousand
 * spells each group, and for thousands and higher scaled adds a scale word, with the groups joined
 * by " و ". Text that does not parse as a long comes back as given.
 */
package ptc.sfa.new1;

/**
 * Spells a whole number in Arabic words (for amounts printed in Arabic), e.g. 1250 gives
 * "ألف و مائتان و خمسون". Text that is not a number is returned unchanged.
 */
public final class ArabicNumberWords {
    /**
     * Indexed directly by values 0 to 19; index 0 is empty because a zero part adds no word.
     */
    private static final String[] UNITS = {"", "واحد", "اثنان", "ثلاثة", "أربعة", "خمسة", "ستة", "سبعة", "ثمانية", "تسعة",
            "عشرة", "أحد عشر", "اثنا عشر", "ثلاثة عشر", "أربعة عشر", "خمسة عشر", "ستة عشر", "سبعة عشر", "ثمانية عشر", "تسعة عشر"};
    /**
     * Indexed by the tens digit; the first two entries are empty since values below 20 come from
     * UNITS.
     */
    private static final String[] TENS = {"", "", "عشرون", "ثلاثون", "أربعون", "خمسون", "ستون", "سبعون", "ثمانون", "تسعون"};
    private static final String[] HUNDREDS = {"", "مائة", "مائتان", "ثلاثمائة", "أربعمائة", "خمسمائة", "ستمائة", "سبعمائة", "ثمانمائة", "تسعمائة"};
    /** Scale words: {one, two, 3-10, 11+}. */
    private static final String[][] SCALES = {
            {"ألف", "ألفان", "آلاف", "ألف"},
            {"مليون", "مليونان", "ملايين", "مليون"},
            {"مليار", "ملياران", "مليارات", "مليار"},
            {"ترليون", "ترليونان", "ترليونات", "ترليون"},
    };

    private ArabicNumberWords() {
    }

    /**
     * Spells 1 to 999 and gives "" for 0; the unit comes before the tens, so 45 gives UNITS[5] + "
     * و " + TENS[4].
     */
    private static String belowThousand(int n) {
        StringBuilder out = new StringBuilder();
        int hundreds = n / 100;
        int rest = n % 100;
        if (hundreds > 0) {
            out.append(HUNDREDS[hundreds]);
        }
        if (rest > 0) {
            if (out.length() > 0) {
                out.append(" و ");
            }
            if (rest < 20) {
                out.append(UNITS[rest]);
            } else {
                int unit = rest % 10;
                if (unit > 0) {
                    out.append(UNITS[unit]).append(" و ");
                }
                out.append(TENS[rest / 10]);
            }
        }
        return out.toString();
    }

    /**
     * Picks the scale form by the group's count. A count of 1 or 2 uses the scale word alone, 3 to
     * 10 puts the count before words[2], and 11 and up before words[3]. Zero never arrives here,
     * as convert skips empty groups.
     */
    private static String scaled(int n, String[] words) {
        if (n == 1) {
            return words[0];
        }
        if (n == 2) {
            return words[1];
        }
        if (n <= 10) {
            return belowThousand(n) + " " + words[2];
        }
        return belowThousand(n) + " " + words[3];
    }

    /** The Arabic words of the number in text ("-" prefix for negatives, "صفر" for zero). */
    public static String convert(String text) {
        long value;
        try {
            value = Long.parseLong(text.trim());
        } catch (Exception e) {
            return text;
        }
        if (value == 0) {
            return "صفر";
        }
        if (value < 0) {
            return "سالب " + convert(String.valueOf(-value));
        }
        StringBuilder out = new StringBuilder();
        // Five groups of three digits cover values up to 999 trillion; groups[0] holds the ones
        // group.
        long[] groups = new long[5];
        for (int i = 0; i < 5; i++) {
            groups[i] = value % 1000;
            value /= 1000;
        }
        // Walks from the highest group down. For 1250, groups[1] is 1 and gives SCALES[0][0], then
        // groups[0] is 250 and gives HUNDREDS[2] + " و " + TENS[5].
        for (int i = 4; i >= 0; i--) {
            int group = (int) groups[i];
            if (group == 0) {
                continue;
            }
            if (out.length() > 0) {
                out.append(" و ");
            }
            out.append(i == 0 ? belowThousand(group) : scaled(group, SCALES[i - 1]));
        }
        return out.toString();
    }
}
