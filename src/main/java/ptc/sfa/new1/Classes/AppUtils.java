/*
 * Static helpers for an Android sales app. They parse and format decimal text with thousands
 * separators, convert between dp and px, and pick bitmap sample sizes. They build and compare
 * order maps, check server time against the device clock, show modal dialogs that lead back to
 * HomePage, copy database files, zip files, and download and install an update package. Shared
 * state lives in AppConfig and AppHelper: preferences, the base path, the debug flag and the last
 * server time. Order comparison reads a Gson snapshot from the "orderForCompare" preference and
 * diffs it against the message store through buildOrderMap, getOrderAt and isOrderChanged.
 */
package ptc.sfa.new1.Classes;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import welriDex.ErrorReporter;
import welriDex.Toaster;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.HomePage;

public class AppUtils {

    /**
     * Request code that showAutoTimeDialog passes when it opens the system date settings, so the
     * caller's onActivityResult can recognise that return.
     */
    public static int settingsRequestCode = 8635;

    /**
     * new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
     * 0.1000000000000000055511151231257827…; NaN or infinity throw NumberFormatException, which is
     * mapped to ZERO.
     */
    public static BigDecimal doubleToBigDecimal(double value) {
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
    public static BigDecimal intToBigDecimal(int value) {
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Returns the text after the last '/'; with no slash lastIndexOf gives -1, so the whole string
     * comes back, e.g. "a/b/c.apk" gives "c.apk" and "c.apk" gives "c.apk".
     */
    public static String fileNameOf(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }
    /**
     * Strips every '0', ':', space and '-' and calls the time blank when nothing remains. For
     * example, "00:00:00" and "0000-00-00 00:00" give true, while "10:00" leaves "1" and gives
     * false. A null argument throws.
     */
    public static boolean isBlankTime(String timeStr){
        boolean isBlank = true;
        timeStr = timeStr.replace("0" , "");
        timeStr = timeStr.replace(":" , "");
        timeStr = timeStr.replace(" " , "");
        timeStr = timeStr.replace("-" , "");

        if (!TextUtils.isEmpty(timeStr))
            isBlank = false;
        return  isBlank;
    }

    /**
     * Runs only when the external storage root is writable. The base, backup and forms folders use
     * mkdir, which creates just the last level; Images and the thumbnail folder use mkdirs, which
     * also creates missing parents. Failed creations are ignored.
     */
    public static void createAppFolders() {
        if (android.os.Environment.getExternalStorageDirectory().canWrite()) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/PTCSFA/");
            File imageDir = new File(Environment.getExternalStorageDirectory() + "/PTCSFA/Images/thumbnail/");
            File backupDir = new File(AppConfig.backupPath);
            File formDir = new File(AppConfig.getFormsPath());
            File Images = new File(AppConfig.getBasePath() + "Images/");
            if (!dir.exists()) {
                dir.mkdir();
                System.out.println("Made" + dir.toString());
            }
            if (!Images.exists()) {
                Images.mkdirs();
            }
            if (!imageDir.exists()) {
                imageDir.mkdirs();
                System.out.println("Made" + imageDir.toString());
            }
            if (!backupDir.exists()) {
                backupDir.mkdir();
            }
            if (!formDir.exists()) {
                formDir.mkdir();
            }
        }
    }


    /**
     * Blank text after trimming gives "". Otherwise commas are removed and the value goes through
     * formatDecimal, e.g. "1234567.50" gives "1,234,567.50". Text that is not a number makes the
     * BigDecimal constructor throw NumberFormatException, which is not caught here.
     */
    public static String formatNumberText(String destination){
        if (destination.toString().trim().length() > 0) {
            return AppUtils.formatDecimal(new BigDecimal(destination.toString().replaceAll(",","")));
        }else {
           return "";
        }
    }

    /**
     * decodeFile yields null for a missing or undecodable file, and any exception also yields
     * null, so callers must handle a null bitmap.
     */
    public static Bitmap loadBitmap(String urlorpath) {
        Bitmap bp = null;
        try {
            WeakReference<Bitmap> wr= new WeakReference<>(BitmapFactory.decodeFile(urlorpath));
            bp = wr.get();
        } catch (Exception e) {
        }
        return bp;
    }


    /**
     * True when the text parses as a BigDecimal after every comma is removed, e.g. "1,234.5" gives
     * true. Null fails inside replaceAll; the catch turns that, and text like "abc", into false.
     */
    public static boolean isDecimal(String strCell) {

        try{
            final BigDecimal dec= new BigDecimal(strCell.replaceAll(",",""));
        }catch (Exception ex){
            return false;
        }
        return true;
    }
    public static boolean fileExists(String filename) {
        File file = new File(filename);
        return file.exists();
    }

    /**
     * Hashes the bytes of s in the platform default charset. Each byte is masked with 0xFF and
     * printed as two lowercase hex digits, giving 32 characters; "" is returned only when the MD5
     * algorithm is unavailable.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format(Locale.US, "%02x", 0xFF & messageDigest[i]));
            return hexString.toString();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Same comma stripping as isDecimal, but returns the value, e.g. "1,250.75" gives 1250.75;
     * unparsable text gives ZERO, so a real zero and bad input look the same.
     */
    public static BigDecimal parseDecimal(@NonNull String str) {
        try {
            return new BigDecimal(str.replaceAll(",", ""));
        }catch (Exception exp){
            return BigDecimal.ZERO;
        }
    }

    /**
     * Integer.valueOf rejects values outside the int range, so "2147483648" gives false; null also
     * throws NumberFormatException and gives false.
     */
    public static boolean isInteger(String value){
        try{
            Integer.valueOf(value);
            return true;
        }catch (NumberFormatException ex){
            return false;
        }
    }
    /**
     * Any text that does not parse, null included, gives 0, the same as a real "0".
     */
    public static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        }catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Returns null when no snapshot is saved, and a possibly empty list of changes otherwise. Each
     * snapshot line is looked up in the current map by its getIdBarcode()+"-"+getIdUnit() key. A
     * missing current line gives a change of (old, null); a line that differs gives (old, new).
     */
    public static ArrayList<CartLineChange> compareOrderItems() {
        ArrayList<CartLineChange> cartChanges
                = new ArrayList<>();
        String orderForCompare = AppHelper.getStringPref("orderForCompare", "");

        if (orderForCompare.equalsIgnoreCase(""))
            return null;
        final Gson mapper = new Gson();
        // The TypeToken keeps the generic map type for Gson, and LinkedHashMap keeps the
        // snapshot's stored order.
        LinkedHashMap<String, CartItem2> oldItems = (LinkedHashMap<String, CartItem2>) mapper.fromJson(orderForCompare,
                new TypeToken<LinkedHashMap<String, CartItem2>>() {
                }.getType ());

        ArrayList<OrderLine> latestTrades = AppHelper.getMessageStore().getAllItems();
        LinkedHashMap<String, CartItem2> map
                = AppUtils.buildOrderMap(latestTrades);

        int i = 0 ;
        while (i < oldItems.size()){
            CartItem2 old = AppUtils.getOrderAt(oldItems, i);
            CartItem2 newItem
                    = map.get(old.getIdBarcode() + "-" + old.getIdUnit());
            boolean changed = isOrderChanged(old, newItem);
            if (changed) {
                cartChanges.add(new CartLineChange(old, newItem));
            }
            i++;
        }

        // Lines added since the snapshot are searched for only when the current map has more
        // entries than the snapshot; each unmatched current line is reported as (null, new).
        if(map.size() > oldItems.size()){
            int k = 0;
            while (k < map.size()){
                CartItem2 n = AppUtils.getOrderAt(map, k);
                if(oldItems.get(n.getIdBarcode() + "-" + n.getIdUnit()) == null){
                    cartChanges.add(new CartLineChange(null, n));
                }
                k++;
            }
        }

        return cartChanges;
    }


    /**
     * The integer part comes from longValue, which truncates, and gets US grouping commas. The
     * fraction is taken verbatim after the last '.' of String.valueOf and is appended only when it
     * parses as a nonzero int. So 1234.50 gives "1,234.50" and 1234.00 gives "1,234". A fraction
     * too long for an int is dropped. On an exception the error is logged and whatever was built
     * so far is returned ("" for a null value).
     */
    public static String formatDecimal (BigDecimal value) {
        String centValue="";
        String cent="";
        long numberinside =0;
        String decformat="";
        String strCent;
        try{

            numberinside = value.longValue();
            decformat = String.format(Locale.US, "%,d", numberinside);
            strCent = String.valueOf(value);

            if (strCent.contains(".")) {
                cent = strCent.substring(strCent.lastIndexOf(".") + 1);
                if (isInteger(cent)){
                    if (! (Integer.valueOf(cent) == 0 )) {
                        centValue = cent;
                        decformat = decformat + "." + centValue;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            AppHelper.getErrorLogger().logError(ex,ex.getStackTrace() , "getdecformat :  bigdecimal  = " , 0);
        }
        return decformat;
    }

    /**
     * Divides by densityDpi/160. For example, at 320 dpi the factor is 2.0, so 100 px gives 50 dp.
     */
    public static float pxToDp(float px,Context context) {
        float dp = px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * True only when both configured times are non-empty and, after ":00" is appended to an
     * "HH:mm" value, both match 24-hour HH:mm:ss. "08:30" becomes "08:30:00" and passes, while
     * "8:30" and "24:00" fail. Only the format is checked; start is not compared with end.
     */
    public static boolean isTimeRangeValid() {
        boolean timeRangeSet = false;
        String startTime = AppConfig2.startTime;
        String endTime = AppConfig2.endTime;
        if (startTime != null && !startTime.equals("") && endTime != null && !endTime.equals("")) {
            if (startTime.split(":").length == 2) {
                startTime += ":00";
            }
            if (endTime.split(":").length == 2) {
                endTime += ":00";
            }
            if (startTime.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$") &&
                    endTime.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$")) {
                timeRangeSet = true;
            }
        }

        return timeRangeSet;
    }

    /**
     * Maps Persian yeh U+06CC to Arabic yeh U+064A and keheh U+06A9 to Arabic kaf U+0643;
     * toPersianLetters does the reverse.
     */
    public static String toArabicLetters(String value) {
        return value.replace('\u06cc', '\u064a').replace('\u06a9', '\u0643');
    }

    /**
     * Non-cancelable dialog with the server/device time mismatch text. OK resets the
     * "isUserpagebacked" preference and the debug flag, and when goHome is set it also goes to
     * HomePage.
     */
    public static void showBackDialog(Activity activity, boolean goHome) {

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
        dlgAlert.setMessage(AppUtils.timeMismatchMessage(activity)).
                setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppHelper.putUserString("isUserpagebacked", "0");
                        AppConfig.isDebugMode = false;
                        if (goHome)
                            AppUtils.goToHomePage(activity);
                    }
                }).setCancelable(false);
        Toaster.showDialog(dlgAlert.create());
    }


    /**
     * Sample size is the rounded ratio of actual to requested size, taking the smaller of the two
     * ratios. For example, 4000x3000 with a 1000x1000 request gives round(3)=3 and round(4)=4, so
     * 3. The result need not be a power of two, and it is 0 when one side is under half its
     * request; BitmapFactory treats values below 1 as 1.
     */
    public static int pxFromDpCount(BitmapFactory.Options options
            , int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }

    /**
     * Non-cancelable; its only button leads to goToHomePage.
     */
    public static void showLoginAgainDialog(Activity activity) {

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
        dlgAlert.setMessage(activity.getString(R.string.msg_err_login_again_new_ver)).
                setPositiveButton(R.string.login_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.goToHomePage(activity);
                    }
                }).setCancelable(false);

        Toaster.showDialog(dlgAlert.create());
    }


    /**
     * Multiplies by the display density and truncates, e.g. 10.5 dp at density 1.5 gives 15.75 and
     * returns 15.
     */
    public static int dpToPx(float dp,Context context) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        return (int) px;
    }
    /**
     * Matches the IME Done and Next actions, or an Enter key event; the event's action is not
     * checked, so both key down and key up match.
     */
    public static boolean isDoneAction(int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

    /**
     * Builds the path as text from the package name; it does not ask the Context for its files
     * directory.
     */
    public static @NonNull String getAppDataDir(@NonNull Context context) {
        final String appName = context.getPackageName();
        return "data/data/" + appName + "/files/";
    }
    /**
     * Tries the base path plus imgName, then the base path plus codeComplet+".jpg"; returns ""
     * when neither file exists.
     */
    public static String findImagePath(Context context,String imgName,String codeComplet) {
        String imgPath = AppConfig.getBasePath() + imgName;

        if(!fileExists(imgPath)) {
            imgPath = AppConfig.getBasePath() + codeComplet
                    + ".jpg";
            if(!fileExists(imgPath))
                imgPath = "";
        }
        return imgPath;
    }

    /**
     * Skips lines whose discountRate compares equal to 100, so 100.00 is skipped too. Lines are
     * keyed discount+"-"+divisible. A repeated key replaces the value but keeps the first
     * position. Null or empty input gives an empty map.
     */
    public static LinkedHashMap<String,CartItem2> buildOrderMap(ArrayList<OrderLine> items) {
        LinkedHashMap<String,CartItem2> linkedHashMap =
                new LinkedHashMap<>();

        if(items != null && items.size() != 0)
            for (OrderLine item: items) {
                if (item.discountRate.compareTo(new BigDecimal(100)) != 0)
                    linkedHashMap.put(item.discount + "-" + item.divisible, new CartItem2(item));
            }
        return linkedHashMap;
    }
    /**
     * Tries the raw text first, then the text with commas removed; null fails both attempts and
     * gives false.
     */
    public static boolean isNumeric(String destination) {
        boolean result = false;
        try {
            final BigDecimal big = new BigDecimal(destination);
            result = true;
        } catch (Exception e) {
            try {
                final BigDecimal big = new BigDecimal(destination.replaceAll(",", ""));
                result = true;
            } catch (Exception ignore) {
            }
        }
        return result;
    }
    /**
     * Same snapshot parsing as compareOrderItems, exposed on its own; returns null when the
     * preference is empty.
     */
    public static LinkedHashMap<String, CartItem2> loadSavedOrderMap() {
        LinkedHashMap<String, CartItem2> oldItems;
        String orderForCompare = AppHelper.getStringPref("orderForCompare", "");

        if (orderForCompare.equalsIgnoreCase(""))
            return null;
        final Gson mapper = new Gson();
        oldItems = (LinkedHashMap<String, CartItem2>) mapper.fromJson(orderForCompare,
                new TypeToken<LinkedHashMap<String, CartItem2>>() {
                }.getType ());
        return oldItems;
    }
    /**
     * The file name comes from the preference keyed by the current user's id plus "-map", under
     * the base path. The file counts as ready only when it is a regular file of exactly 21756953
     * bytes.
     */
    public static boolean isMapFileReady() {
        String mapFileName = AppHelper.getStringPref(AppHelper.getSessionStore().getCurrentUser().userId + "-map","");
        String path = AppConfig.getBasePath() + mapFileName;
        File mFile = new File(path);
        boolean result =  (mFile.isFile() && mFile.exists() &&
                mFile.length() == 21756953);

        return result;
    }

    /**
     * Accepts null and ignores only IOException from close; runtime exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Copies basePath+from over an app database file: "gpl" goes to locationDB, "gpl_back" to
     * gpslocation_back, and anything else to AndroidDB.sqlite. The work runs on the calling
     * thread, and the progress dialog is shown and dismissed inside this same call.
     */
    private static void copyDatabase(Activity activity,String from, Runnable afterCopied) {
        ProgressDialog dialog = null;
        if (activity != null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage("whait...");
            dialog.setCancelable(false);
            dialog.show();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(new File(AppConfig.getBasePath() + from));
            //Transfering byte from inputfile to outputfile
            String dbNameTo;
            if (from.equals("gpl")){
                dbNameTo = "locationDB";
            }else if (from.equals("gpl_back")){
                dbNameTo = "gpslocation_back";
            }else {
                dbNameTo = "AndroidDB.sqlite";
            }
            out = new FileOutputStream(activity.getApplicationContext()
                    .getDatabasePath(dbNameTo));
            // Copies in 1 KB chunks until read reports end of stream.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
            Toast.makeText(activity, "OK", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            Toast.makeText(activity.getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(activity.getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.v("TAG", "ioexeption");
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }


        // Reached after both success and failure, so afterCopied runs even when the copy failed.
        if(dialog != null )
            dialog.dismiss();
        if(afterCopied != null)
            afterCopied.run();
    }

    /**
     * The reporter records the title, message and stack in the lastError fields, then posts the
     * actual logging to the handler's thread. The posted runnable logs the captured parameters, so
     * clearing the fields afterwards does not change what is logged. The fields hold only the most
     * recent report until a runnable clears them.
     */
    public static ErrorReporter createErrorReporter(final Handler handler) {
        return new ErrorReporter() {
            @Override
            public void logMessage(String title, String message) {
                lastErrorTitle = title;
                lastErrorMessage = message;
                handler.post(new Runnable() {
                   @Override
                   public void run() {
                       AppHelper.getErrorLogger().logError(title,"", message, 0);
                       lastErrorTitle = null;
                       lastErrorMessage = null;

                   }
               }
                );
            }

            @Override
            public void logException(String title, StackTraceElement[] stack, String message) {
                lastErrorTitle = title;
                lastErrorMessage = message;
                lastErrorStack = stack;
                handler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     AppHelper.getErrorLogger().logError(title,stack, message, 0);
                                     lastErrorStack = null;
                                     lastErrorTitle = null;
                                     lastErrorMessage = null;
                                 }
                             }
                );
            }
        };
    }
    static String lastErrorMessage, lastErrorTitle;
    static StackTraceElement[] lastErrorStack;

    /** Shows the ASCII digits of a text as Persian digits when the app language is Persian. */
    public static String localizeDigits(String value) {
        if (value == null || !AppHelper.isPersian())
            return value;
        StringBuilder digits = new StringBuilder(value.length());
        // Digits '0' to '9' map by offset onto U+06F0 to U+06F9; every other character passes
        // through unchanged.
        for (char c : value.toCharArray())
            digits.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + (c - '0')) : c);
        return digits.toString();
    }

    public static String toPersianLetters(String value) {
        return value.replace('\u064a', '\u06cc').replace('\u0643', '\u06a9');
    }

    /**
     * fileName is the URL to download; its last path segment becomes the saved file's name in the
     * public Downloads folder.
     */
    public static void downloadUpdate(Activity activity, String fileName, boolean isInstall) {
        new DownloadTask(activity, isInstall, fileName).execute(fileName);
    }

    public static void installApk(Activity activity, String name) {
        File file = new File(name);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file)
                : Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Fills the string resource with the server time stored by checkServerTime, with '/' turned
     * into '-', and the device time; in both, the date/time space is replaced by a Persian time
     * label.
     */
    private static String timeMismatchMessage(Context context) {
        return String.format(context.getString(R.string.msg_server_time_does_not_match_device_time),
                AppConfig.lastError.replace("/","-").replace(" ","  ساعت: "),
                AppHelper.imageLoader.getCurrentDateTime().replace(" ","  ساعت: "));
    }

    /**
     * Dashes become slashes so the Date(String) parser accepts the server text, which is kept in
     * AppConfig.lastError for timeMismatchMessage. A gap of 10 minutes or more returns false and
     * sets the last response code. For example, server 12:00:00 against device 12:09:59 is 599000
     * ms and returns true, while 12:10:00 returns false. A missing key or a JSON error returns
     * true, and an unparsable date throws IllegalArgumentException, which is not caught.
     */
    public static boolean checkServerTime(JSONObject response) {
        try {
            if (response.has("ServerTime")) {
                String timeFromServer = response.getString("ServerTime")
                        .replace('-','/');
                Date serverTime = new Date(timeFromServer);
                AppConfig.lastError = timeFromServer;
                long timeDifferenceMillis = Math.abs(serverTime.getTime() - AppHelper.currentTimeMillisSafe());
                long tenMins = 10 * 60 * 1000;
                if (timeDifferenceMillis >= (tenMins)) {
                    AppConfig.setLastResponseCode(AppConfig.PERMISSION_REQUEST_CODE);
                    return false;
                } else {
                    return true;//ok time == server_time
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Non-cancelable. The positive button opens the system date settings with settingsRequestCode;
     * the negative button resets the preference and debug flag and goes home only when
     * startWhenDone is set.
     */
    public static void showAutoTimeDialog(Activity activity, boolean startWhenDone) {

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
        dlgAlert.setMessage(activity.getString(R.string.automatic_time_not_enabled)).
                setPositiveButton(R.string.btngotogps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        activity.startActivityForResult(intent, settingsRequestCode);
                    }
                }).setNegativeButton(R.string.btnOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppHelper.putUserString("isUserpagebacked", "0");
                AppConfig.isDebugMode = false;
                if (startWhenDone)
                    goToHomePage(activity);
            }
        }).setCancelable(false);

        Toaster.showDialog(dlgAlert.create());
    }
    /** The folder of the visitor's voice records (app-specific external storage, "Voices"). */
    public static String getVoiceFilesPath(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal files
        // storage is used instead; the folder itself is not created here.
        return new File(base != null ? base : context.getFilesDir(), "Voices").getPath();
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the back stack, so HomePage becomes the only
     * activity; the "login" extra is false.
     */
    public static void goToHomePage(Activity activity) {
        AppHelper.putUserString("isUserpagebacked", "0");
        AppConfig.isDebugMode = false;
        activity.startActivity(new Intent(activity, HomePage.class )
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("login", false));
    }

    /**
     * For example, 1500 gives "1,500".
     */
    public static String intToDecimalString(int value) {
        return formatDecimal(new BigDecimal(value));
    }
    public static boolean isEmptyCollection(Collection collection) {
        return collection == null || collection.isEmpty();
    }
    /**
     * Same rules as buildOrderMap, for PricedItem: lines with discountPercent equal to 100 are
     * skipped, and the key is unitId+"-"+stock.
     */
    public static LinkedHashMap<String,CartItem2> buildOrderMapFromList
            (ArrayList<PricedItem> pricedItems) {
        LinkedHashMap<String,CartItem2> linkedHashMap =
                new LinkedHashMap<>();

        if(pricedItems != null && pricedItems.size() != 0)
            for (PricedItem item: pricedItems) {
                if (item.discountPercent.compareTo(new BigDecimal(100)) != 0)
                    linkedHashMap.put(item.unitId + "-" + item.stock, new CartItem2(item));
            }
        return linkedHashMap;
    }
    /**
     * A null on either side counts as a change; prices are compared with compareTo, so 5.0 and
     * 5.00 are equal.
     */
    private static boolean isOrderChanged(CartItem2 old, CartItem2 newItem) {
        return old == null || newItem == null || old.getIdProduct() != newItem.getIdProduct()
                || old.getProductCount() != newItem.getProductCount()
                || old.getPrice().compareTo(newItem.getPrice()) != 0
                || old.getTotalPrice().compareTo(newItem.getTotalPrice()) != 0 ;
    }

    /**
     * Copies all values into a new array on every call; an index outside the map throws
     * ArrayIndexOutOfBoundsException.
     */
    public static CartItem2 getOrderAt(LinkedHashMap<String, CartItem2> map, int index) {
        return (CartItem2) map.values().toArray()[index];
    }

    /**
     * On API 23 and up without WRITE_EXTERNAL_STORAGE, this only requests the permission with code
     * 211 and returns without copying or running the callback, so the caller has to retry after
     * the permission result.
     */
    public static void copyDatabaseIfPermitted(Activity activity,String from, Runnable callBackFunc ) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        211);
            } else {
                copyDatabase(activity,from,callBackFunc);
            }
        } else {
            copyDatabase(activity,from,callBackFunc);
        }
    }

    /**
     * Each input becomes one entry named after its last path segment, so two inputs with the same
     * file name make ZipOutputStream throw ZipException for a duplicate entry. The archive stream
     * is closed even when an input fails.
     */
    static public void zipFiles(String[] input, String zipFile) throws IOException {
        int BUFFER_SIZE = 1024;
        BufferedInputStream origin;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile)));
        try {
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < input.length; i++) {
                FileInputStream fi = new FileInputStream(input[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    ZipEntry entry = new ZipEntry(input[i].substring(input[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                finally {
                    origin.close();
                }
            }
        }
        finally {
            out.close();
        }
    }

    /**
     * onPreExecute shows a horizontal progress dialog, doInBackground streams the URL into public
     * Downloads, onProgressUpdate sets the percentage, and onPostExecute dismisses the dialog and
     * either installs the file or shows a failure message.
     */
    private static class DownloadTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog progressDialog;
        Activity activity;
        boolean doInstall;
        String fileName;

        DownloadTask(Activity activity, boolean doInstall, String fileName) {
            this.activity = activity;
            this.doInstall = doInstall;
            this.fileName = fileName;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(AppHelper.getSpannableString(R.string.msg_download_new_ver));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            // Cancelling only closes the dialog and shows a message; the task itself is not
            // cancelled and keeps downloading.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface pd) {
                    Toast.makeText(activity, R.string.t_downloading_in_background, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected Boolean doInBackground(String... fileUrl) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(fileUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + File.separator + getFileName(fileUrl[0]));

                byte data[] = new byte[1024];
                long total = 0;


                // Percentage is total*100/length in long arithmetic, e.g. 512000 of 2048000 bytes
                // gives 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // true only after every byte is written and both streams are closed; any
                // exception, a malformed URL included, gives false.
                return true;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return false;
            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible for the first
         * progress update.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Boolean success) {
            // dismiss the dialog after the file was downloaded
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Rebuilds the same Downloads path from the URL given at construction, which
            // downloadUpdate also passes to execute, so it points at the file doInBackground
            // wrote.
            if (success) {
                String fileName = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + File.separator + getFileName(this.fileName);

                if (doInstall)
                    installApk(this.activity, fileName);

            } else {
                Toaster.makeText(this.activity, this.activity.getString(R.string.t_err_download_new_ver_failed), Toast.LENGTH_SHORT,-1).show();
            }
        }


        /**
         * String.split drops trailing empty strings, so "a/b/" gives "b"; any query string stays
         * part of the name.
         */
        private String getFileName(String url) {
            String[] parts = url.split("/");
            return parts[parts.length - 1];
        }
    }



    /**
     * The key names are shared by toJson and isForCustomer, so a string written by one can be read
     * by the other.
     */
    public static class LocationJson {

        private static String latitudeKey = "latitude";
        private static String longitudeKey = "longitude";
        private static String accuracyKey = "accuracy";
        private static String speedKey = "speed";
        private static String altitudeKey = "altitude";
        private static String bearingKey = "bearing";
        private static String customerIdKey ="idCustomer";

        /**
         * JSONObject.put throws for NaN or infinite doubles; the object built up to that point is
         * still returned.
         */
        public static String toJson(Location location, int custumerid) {
            JSONObject jobj = new JSONObject();

            try {
                jobj.put(latitudeKey,location.getLatitude());
                jobj.put(longitudeKey,location.getLongitude());
                jobj.put(accuracyKey,location.getAccuracy());
                jobj.put(speedKey,location.getSpeed());
                jobj.put(altitudeKey,location.getAltitude());
                jobj.put(bearingKey,location.getBearing());
                jobj.put(customerIdKey,custumerid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jobj.toString();

        }

        /**
         * False when the text is not valid JSON or the customer id key is missing or not an int.
         */
        public static boolean isForCustomer(String json, int customerId) {

            boolean result = false;
            try {
                JSONObject jsonObject = new JSONObject(json);
                int cusId = jsonObject.getInt(customerIdKey);
                return cusId == customerId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;

        }

    }

    /**
     * The largest power-of-two sample size that keeps the decoded image at least reqWidth by
     * reqHeight (options hold the bounds from an inJustDecodeBounds pass).
     */
    public static int calculateInSampleSize(android.graphics.BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // For example, 4000x3000 with a 1000x1000 request halves to 2000x1500; size 2 still
            // gives 1000x750 against the request check of 1500>=1000 and 2000>=1000 at size 1, so
            // the loop stops at 2 and decodes 2000x1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
