package ptc.sfa.new1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens a web page (help wiki, privacy policy, demo request) in the browser as a custom tab where
 * the browser supports it: {@link #prepare} builds and checks the intent, {@link #show} opens it.
 * Both throw when the url can't be opened, so callers can fall back.
 */
public class WikiLoader {
    /** Custom tabs protocol extras (a browser that knows them shows the page as a tab of the app). */
    private static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    private static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
    private static final String EXTRA_TITLE_VISIBILITY = "android.support.customtabs.extra.TITLE_VISIBILITY";

    private final Activity activity;
    private Intent intent;
    private String preparedUrl;

    public WikiLoader(Activity activity) {
        this.activity = activity;
    }

    /** Builds the intent for the page; an empty or non-web url throws IllegalArgumentException. */
    public void prepare(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")))
            throw new IllegalArgumentException("not a web address: " + url);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle session = new Bundle();
        session.putBinder(EXTRA_SESSION, null);
        view.putExtras(session);
        view.putExtra(EXTRA_TOOLBAR_COLOR, 0xFF1976D2);
        view.putExtra(EXTRA_TITLE_VISIBILITY, 1);
        intent = view;
        preparedUrl = url;
    }

    /** Opens the page (preparing it first when another url was prepared); ActivityNotFoundException when no app can show it. */
    public void show(String url) {
        if (intent == null || !url.equals(preparedUrl))
            prepare(url);
        activity.startActivity(intent);
    }
}
