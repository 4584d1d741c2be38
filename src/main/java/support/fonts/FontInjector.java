package support.fonts;

import android.app.Application;
import android.content.res.AssetManager;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Loads the app's fonts from assets into Calligraphy's typeface cache as the process starts, so
 * the first screens draw their Persian and English text without reading the font files again.
 */
public final class FontInjector {
    /** The fonts that the app's screens and prints use. */
    public static final String[] FONTS = {"fonts/iran-sans-fa.ttf", "fonts/iran-sans-en.ttf", "fonts/ARIALN.TTF"};

    private FontInjector() {
    }

    public static void install(Application application) {
        AssetManager assets = application.getAssets();
        if (assets == null)
            return;
        for (String font : FONTS) {
            if (TypefaceUtils.load(assets, font) == null)
                android.util.Log.w("FontInjector", "font missing from assets: " + font);
        }
    }
}
