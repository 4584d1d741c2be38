package welriDex;

/**
 * Tidies a message before it goes into the error log: one line per entry, no runs of blanks,
 * at most 4000 characters (the width the log is sent with).
 */
public class LogFormatter {

    private static final int MAX_LENGTH = 4000;

    public String format(String text) {
        if (text == null) {
            return null;
        }
        String result = text.replace("\r", " ").replace('\n', ' ').replaceAll("[ \\t]{2,}", " ").trim();
        if (result.length() > MAX_LENGTH) {
            result = result.substring(0, MAX_LENGTH);
        }
        return result;
    }
}
