package welriDex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.BuildConfig;

/**
 * Opens an e-mail to the app's support with the app version and device in the text, so a problem
 * (for example with the connection) can be reported.
 */
public final class ContactUsHelper {
    private ContactUsHelper() {
    }

    /** Opens the mail app; subject null uses the app's name. */
    public static void open(Activity activity, String subject) {
        String body = activity.getString(R.string.contact_us_body) + "\n\n"
                + activity.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")\n"
                + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject != null ? subject : activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.contact_us)));
    }
}
