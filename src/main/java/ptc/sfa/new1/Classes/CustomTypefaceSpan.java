/*
 * Text span that draws and measures text with a given Typeface object rather than a family name.
 * Both updateDrawState and updateMeasureState go through applyTypeface, which keeps bold or italic
 * that the paint already had but the new typeface lacks, by faking them.
 */
package ptc.sfa.new1.Classes;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {


    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);

        this.typeface = type;

    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        try {

        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }
        // Styles the old typeface had that the new one lacks; for example old BOLD_ITALIC (3) and
        // new ITALIC (2) give 1, so only bold is faked.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
        } catch (Exception e) {

        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
