package ptc.sfa.new1.Classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

/**
 * The company's logo as the server sends it in the config table (key companyLogo, a Base64 image),
 * decoded once per distinct value. The print screens and the company view show it.
 */
public final class CompanyLogoStore {
    private static final CompanyLogoStore INSTANCE = new CompanyLogoStore();
    private String decodedFrom;
    private Bitmap logo;

    private CompanyLogoStore() {
    }

    public static CompanyLogoStore getInstance() {
        return INSTANCE;
    }

    /** The logo, or null when none is set or it can't be decoded. */
    public synchronized Bitmap getCompanyLogo() {
        String value = ConfigTable.getValue(SettingKey.companyLogo.name(), "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (!value.equals(decodedFrom)) {
            decodedFrom = value;
            logo = null;
            try {
                String data = value.contains(",") && value.startsWith("data:") ? value.substring(value.indexOf(',') + 1) : value;
                byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException e) {
                logo = null;
            }
        }
        return logo;
    }

    /** Same as getCompanyLogo. */
    public Bitmap getLogo() {
        return getCompanyLogo();
    }
}
