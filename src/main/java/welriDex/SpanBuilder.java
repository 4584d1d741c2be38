/*
 * Builds styled text by appending strings and attaching span objects to the range just appended.
 * All spans use one shared flag value, and setSpanFlags changes it only for spans applied
 * afterwards. Most methods return the builder so calls can chain.
 */
package welriDex;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

public class SpanBuilder extends SpannableStringBuilder {
  public interface SpanFactory {
    /**
     * Create a Span object to apply to a spannable object.
     */
    Object create();
  }

  private int spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

  public SpanBuilder(String text) {
    super(text);
  }

  public SpanBuilder(String text, Object span) {
    super(text);
    applySpan(span, 0, text.length());
  }

  public SpanBuilder appendWithSpans(String text, Object... spans) {
    append(text);
    for (Object s : spans) {
      // The appended text occupies the last text.length() characters, so every span covers exactly
      // that run.
      applySpan(s, length() - text.length(), length());
    }
    return this;
  }

    public SpanBuilder appendImage(String text, ImageSpan span) {
        // The leading dot is the one character the image span covers: appending "x" to "ab" gives
        // "ab.x" with the span on index 2 to 3.
        text = "." + text;
        append(text);
        applySpan(span, length() - text.length(), length() - text.length() + 1);
        return this;
    }

  public SpanBuilder append2(String text) {
    this.append(text);
    return this;
  }

  public void setSpanFlags(int spanFlags) {
    this.spanFlags = spanFlags;
  }

  private void applySpan(Object o, int start, int end) {
    setSpan(o, start, end, spanFlags);
  }

  public SpanBuilder applySpanToMatches(String text, SpanFactory spanFactory) {
    int idx = 0;
    while (idx != -1) {
      // Searches the whole current text starting at idx and jumps past each match, so overlapping
      // matches are skipped: "aa" in "aaa" matches only at 0.
      idx = toString().indexOf(text, idx);
      if (idx != -1) {
        // Asks the factory for a new span at each match, because setting one span object again
        // would move it rather than copy it.
        applySpan(spanFactory.create(), idx, idx + text.length());
        idx += text.length();
      }
    }
    return this;
  }

  public static SpannableString createSpanned(CharSequence text, Object... spans) {
    SpannableString string = new SpannableString(text);
    
    for (Object s : spans) {
      // Being static, this ignores any setSpanFlags value and always uses exclusive-exclusive.
      string.setSpan(s, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
    }
    
    return string;
  }
}
