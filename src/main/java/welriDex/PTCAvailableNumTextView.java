/*
 * Shows a stock value in one of three forms: a barcode label, a has or has-not availability text,
 * or the number itself, each optionally preceded by the mojudi label. Callers set the public
 * fields showPrefix, showBarcode and item before calling setMyText or setMyTextWithoutDivide. The
 * first of these converts the value to item units, and the second does not. The global
 * AppConfig2.showAvailabilityOnly switch selects the has or has-not form.
 */
package welriDex;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CartItem;

public class PTCAvailableNumTextView extends AppCompatTextView {
    /**
     * When true, the mojudi label is put before whatever text is shown.
     */
    public boolean showPrefix = false;
    /**
     * Supplies unitFactor for the unit conversion; when it is null, the text is used as given.
     */
    public CartItem item;
    /**
     * When true, the barcode label replaces any quantity text.
     */
    public boolean showBarcode = false;

    public PTCAvailableNumTextView(Context context) {
        super(context);
    }

    public PTCAvailableNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PTCAvailableNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * text must be non-null unless showBarcode is set, because toString is called on it.
     */
    public void setMyText(CharSequence text) {
        // The barcode mode is checked first and ignores the passed text entirely.
        if (showBarcode) {
            if (showPrefix) {

                super.setText(AppHelper.getStringResource(R.string.mojudi) + ": " + AppHelper.getStringResource(R.string.barcode), BufferType.NORMAL);
            } else {
                super.setText(AppHelper.getStringResource(R.string.barcode), BufferType.NORMAL);
            }
        } else {
            if (this.item != null && this.item.unitFactor > 0) {
                // Integer-divides the parsed quantity by the unit factor, so a parsed 25 with
                // unitFactor 12 shows as 2 and the remainder is dropped.
                text = String.valueOf(AppUtils.parseIntOrZero(text.toString()) / this.item.unitFactor);
            }

            if (AppConfig2.showAvailabilityOnly) {
                // A value above zero shows the has text, and zero or below shows the has-not text.
                // With a prefix, the label is joined directly to that text, without the ": " used
                // in numeric mode.
                int v = AppUtils.parseIntOrZero(text.toString());
                if (showPrefix) {
                    if (v > 0) {
                        super.setText(AppHelper.getStringResource(R.string.mojudi) + getContext().getString(R.string.mojodi_has), BufferType.NORMAL);
                    } else {
                        super.setText(AppHelper.getStringResource(R.string.mojudi) + getContext().getString(R.string.mojodi_has_not), BufferType.NORMAL);
                    }
                } else {
                    if (v > 0) {
                        super.setText(getContext().getString(R.string.mojodi_has), BufferType.NORMAL);
                    } else {
                        super.setText(getContext().getString(R.string.mojodi_has_not), BufferType.NORMAL);
                    }

                }

            } else {
                if (showPrefix) {

                    // In numeric mode the prefix takes the form label + ": " + value.
                    super.setText(AppHelper.getStringResource(R.string.mojudi) + ": " + text, BufferType.NORMAL);
                } else {
                    super.setText(text, BufferType.NORMAL);
                }
            }
        }
    }

    /**
     * Same display rules as setMyText, but when an item with a positive unitFactor is set, the
     * text is only reparsed as an integer and not divided.
     */
    public void setMyTextWithoutDivide(CharSequence text) {
        if (showBarcode) {
            if (showPrefix) {

                super.setText(AppHelper.getStringResource(R.string.mojudi) + ": " + AppHelper.getStringResource(R.string.barcode), BufferType.NORMAL);
            } else {
                super.setText(AppHelper.getStringResource(R.string.barcode), BufferType.NORMAL);
            }
        } else {
            if (this.item != null && this.item.unitFactor > 0) {
                text = String.valueOf(AppUtils.parseIntOrZero(text.toString()));
            }

            // The has or has-not choice here uses the undivided value, so any positive stock
            // counts as available even when it is less than one unit.
            if (AppConfig2.showAvailabilityOnly) {
                int v = AppUtils.parseIntOrZero(text.toString());
                if (showPrefix) {
                    if (v > 0) {
                        super.setText(AppHelper.getStringResource(R.string.mojudi) + getContext().getString(R.string.mojodi_has), BufferType.NORMAL);
                    } else {
                        super.setText(AppHelper.getStringResource(R.string.mojudi) + getContext().getString(R.string.mojodi_has_not), BufferType.NORMAL);
                    }
                } else {
                    if (v > 0) {
                        super.setText(getContext().getString(R.string.mojodi_has), BufferType.NORMAL);
                    } else {
                        super.setText(getContext().getString(R.string.mojodi_has_not), BufferType.NORMAL);
                    }

                }

            } else {
                if (showPrefix) {

                    super.setText(AppHelper.getStringResource(R.string.mojudi) + ": " + text, BufferType.NORMAL);
                } else {
                    super.setText(text, BufferType.NORMAL);
                }
            }
        }
    }
}
