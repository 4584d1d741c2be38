/*
 * Holds application-wide static values: preference keys and prefixes, formats, numeric and status
 * codes, and nested groups for modules, tap targets, network text and reports. Some fields are
 * mutable and act as process-wide state: the flags, retry counts, region keys, the shared
 * gpsLocator, the order timer and confirmListener. Any code may read or overwrite these, and plain
 * static fields give no ordering between threads. Key strings are lookup names, so editing one
 * means values saved under the old string are no longer found under it.
 */
package ptc.sfa.new1.Classes;

import android.net.NetworkInfo;

import java.math.RoundingMode;
import java.util.Locale;

/**
 * Application-wide constants.
 */
public class AppConstants {
    
    /** While set, the stock mirror (StockBalanceTable.loadActiveRows) loads nothing (part B). */
    public static boolean tempFlag = false;
    /** While set, the background sends of pending activities pause (part B). */
    public static boolean sleepFlag = false;
    /** The one-off GPS listeners of the screens, stopped when the main screen resumes. */
    public static final GpsLocator gpsLocator = new GpsLocator();
    /**
     * Also the base of the code1112 to code1125 chain below, so changing it shifts all of those
     * values.
     */
    public static final int printerPortCode = 1111;
    
    /**
     * delayMillis and fiveSecondsMillis hold the same 5000 ms, one as int and one as long.
     */
    public static final int delayMillis = 5000;
    public static final long fiveSecondsMillis = 5000L;
    /**
     * 1200000 ms equals 20 minutes.
     */
    public static final long defaultTimeoutMillis = 1200000L;
    /**
     * Together with maxDelayMillis this spans -1500 to 1500 ms, a range 3000 ms wide.
     */
    public static final int minDelayMillis = -1500;
    public static final int maxDelayMillis = 1500;

    public static final int defaultFiftyCount = 50;
    public static final int mapIconSize = 220;
    
    /**
     * Lock
     */
    public static final String lockPrefName = "lock_pref";

    /**
     * The two values stored under the lock preference; any other stored text matches neither.
     */
    public static final String lockOnValue = "lock_on";
    public static final String lockOffValue = "lock_off";
    
    // Keys and prefixes
    public static final String qMarker = "###Q###";
    /**
     * Unlike most keys here, the five region keys are not final and can be reassigned at run time.
     * The key string of firstOutRegionLocationKey ends in "_time_location", which differs from its
     * field name.
     */
    public static String lastInRegionTimeKey = "last_in_region_time";
    public static String firstOutRegionTimeKey = "first_out_region_time";
    public static String lastOutRegionTimeKey = "last_out_region_time";
    public static String lastOutRegionLocationKey = "last_out_region_location";
    public static String firstOutRegionLocationKey = "first_out_region_time_location";
    public static final String lastEnteredCustomerIdKey = "last_entered_cus_idcu";
    public static final String mapsInstallationAlertKey = "maps_installation_alert";
    public static final String findMeTimeoutKey = "pref_findMeTimeout";
    public static final String autoExitKey = "pref_auto_exit";
    public static final String zipKey = "pref_zip";
    public static final String lockKey = "pref_lock";
    public static final String firstRunFindMeKey = "FIRST_RUN_FIND_ME";
    public static final String appPreviousVersionKey = "app_previous_ver";
    public static final String printerKey = "pref_printer";
    public static final String forceToBeDeliveryKey = "PREF_FORCE_TO_BE_DELIVERY";
    public static final String isForDeliveryForceKey = "IS_FOR_DELIVERY_FORCE";
    public static final String isFirstRunKey = "IS_FIRST_RUN";
    public static final String updateLocationNotificationKey = "pref_update_location_notification";
    public static final String shownLocationTermsKey = "pref_shown_location_terms";
    public static final String productSearchKey = "pref_product_search";
    public static final String brandsInProductsKey = "pref_brands_in_products";
    public static final String brandsInProductsTypeKey = "pref_brands_in_products_type";
    public static final String imageThumbKey = "pref_image_thumb";
    public static final String imageScaleKey = "pref_image_scale";
    public static final String productViewTypeKey = "pref_product_view_type";
    public static final String captureFactorKey = "pref_capture_factor";
    public static final String unitKey = "pref_unit";
    public static final String printerScaleWidthKey = "pref_printer_scale_width";
    public static final String showTaxKey = "pref_show_tax";
    public static final String lastDelayCheckedDateKey = "PREF_LAST_DELAY_CHECKED_DATE";
    public static final String lastEarlyCheckedDateKey = "PREF_LAST_EARLY_CHECKED_DATE";
    public static final String hideSettingMenuKey = "PREF_HIDE_SETTING_MENU";
    public static final String showOnlineMapKey = "pref_show_online_map";
    public static final String mapShowNearCustomersKey = "pref_map_show_near_customers";
    public static final String mapCustomerCountKey = "pref_map_customer_count";
    public static final String nearbyCustomerDistanceKey = "pref_map_nearby_customer_distance";
    public static final String chatKey = "pref_chat";
    public static final String gpsTimingKey = "pref_gps_timing";
    public static final String networkAutoTimeStatusKey = "NetworkAutoTime_LAST_STATUS";
    public static final String sharedEnterLocationKey = "SHARED_ENTER_LOCATION";
    public static final String loggerServicePrefix = "service_logger_logger_";
    public static final String clockLogOldTimeKey = "pref_clock_log_old_time";
    public static final String senderPackage = "ptc.sender";
    public static final String orderByByPhoneKey = "orderByByPhone";
    public static final String basketInstantKey = "basketIsOrderInstantOrNot";
    public static final String basketPayTypeDefKey = "basketPayType_def";
    public static final String basketOrdersDescPrefix = "basketOrdersDesc_";
    public static final String orderModificationKey = "order_modification_changes";
    public static final String orderDiffKey = "order_diff_between_temp_and_od";
    public static final String orderForCompareKey = "orderForCompare";
    public static final String orderHashPrefix = "orderHash_";
    
    // Formats and patterns
    public static final String dateTimeFormat = "yyyy/MM/dd HH:mm";
    /**
     * Matches only a full 24-hour HH:mm:ss time with two digits in each part. "23:59:59" matches,
     * while "24:00:00" and "7:05:00" do not.
     */
    public static final String timePattern = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$";
    
    // Default values
    public static final String emptyString = "";
    public static final String defaultLocaleEn = "En";
    public static final String defaultLocaleAr = "ar";
    public static final String defaultProductImageUrl = "IMAGE_PRODUCT DEF URL";
    public static final boolean defaultFlagFalse = false;
    public static final String stringZero = "0";
    /**
     * stringOneB and stringOne hold the same text "1".
     */
    public static final String stringOneB = "1";
    public static final String stringOne = "1";
    public static final String stringTwo = "2";
    public static final String stringThree = "3";
    public static final String stringFour = "4";
    public static final String stringFive = "5";
    public static final String stringSix = "6";
    public static final String stringSeven = "7";
    public static final String stringEight = "8";
    public static final String stringNine = "9";
    public static final String stringTen = "10";
    public static final String stringEleven = "11";
    public static final String stringTwelve = "12";

    public static final long defaultTwo = 2L;
    public static final String defaultTwenty = "20";
    /**
     * Mutable flag, false until some code sets it; stateFlag also starts false as an unset
     * boolean.
     */
    public static boolean mapsInitialized = false;
    public static boolean stateFlag;
    public static final String gmsPackage = "com.google.android.gms";
    public static final String serverAddressKey = "ServerAddress";
    public static final String adminKey = "pref_admin";
    
    public static final String superVisorKey = "isSuperVisor";
    
    // Numeric values
    public static final int valueZero = 0;
    public static final int valueOne = 1;
    public static final int defaultOne = 1;
    public static final int valueTwo = 2;
    public static final int valueFour = 4;
    
    // Boolean flags
    public static final boolean debugFlag = ptc.sfa.new1.BuildConfig.DEBUG;
    public static final boolean disabledFlag = false;
    
    // Invalid values
    public static final int invalidValue = -1;
    public static final int minusOne = -1;
    public static final int minusTwo = -2;
    public static final int minusThree = -3;
    public static final int minusFour = -4;
    
    /**
     * Equals Integer.MIN_VALUE + 1, so negating it gives 2147483647 without overflow.
     */
    public static final int minIntCode = -2147483647;
    
    // Codes
    public static final int code1110 = 1110;
    public static final int code987 = 987;
    public static final int code9898 = 9898;
    public static final int code31001 = 31001;

    /**
     * The chain runs 1112, 1113, 1114. Then 1114 + 11200 = 12314, 12314 + 110841 = 123155, and
     * 123155 - 122038 = 1117, after which each step adds one up to 1125.
     */
    public static final int code1112 = printerPortCode + 1;
    public static final int code1113 = code1112 + 1;
    public static final int code1114 = code1113 + 1;
    public static final int code12314 = code1114 + 11200;
    public static final int code123155 = code12314 + 110841;
    public static final int code1117 = code123155 - 122038;
    public static final int code1118 = code1117 + 1;
    public static final int code1119 = code1118 + 1;
    public static final int code1120 = code1119 + 1;
    public static final int code1121 = code1120 + 1;
    public static final int code1122 = code1121 + 1;
    public static final int code1123 = code1122 + 1;
    public static final int code1124 = code1123 + 1;
    public static final int code1125 = code1124 + 1;

    /**
     * Kept as text and not final, so it can be replaced at run time.
     */
    public static String defaultBalanceLimit = "1000000";
    /**
     * Evaluates to 7000000.
     */
    public static final int largeCode = 7 * 1000000;
    public static final int modeTwo = 2;
    public static final int modeThree = 3;
    
    /**
     * Tab view element keys
     */
    public static final String tabViewKey1 = "tvT1";
    public static final String tabViewKey2 = "tvT2";
    /**
     * Undeclared locale key
     */
    public static final String undeclaredLocaleKey = "not_declared_locale";
    

    
    public static class ModuleCodes {
        /**
         * code2030b and code2030 carry the same value 2030.
         */
        public static final int code2030b = 2030;
        public static final int code2040 = 2040;
        public static final int code1400 = 1400;
        public static final int code631 = 631;
        public static final int code2030 = 2030;
        public static final int code2020 = 2020;
    }
    
    /**
     * Tap target ids
     */
    public class TapTargetIds {
        /**
         * TapTargetIds is a non-static inner class, but its compile-time constants are read
         * through the class name without any instance.
         */
        public static final String orderByPhoneButton = "TAPTARGET_BTNORDERBYPHONE";
        public static final String tasviehInvoiceAddPayment = "TAPTARGET_TASVIEHBYINVOICE_BTNADDPAYMENT";
    }
    
    /**
     * Network status strings
     */
    public static class NetworkStrings {
        /**
         * timeChangedFormat takes two string arguments. durationFormat takes three integers padded
         * to two digits, so 1, 5 and 9 become 01:05:09 in the text.
         */
        public static final String timeChangedFormat = "زمان دستگاه تغییر کرد، زمان قبل: '%s', زمان جدید: '%s'";
        public static final String durationFormat = "به مدت  %02d:%02d:%02d";
        public static final String serviceStoppedMessage = "غیرفعال بودن سرویس مسیر";
        
        public static final String valueA = "";
        public static final String valueB = "";
        public static final String valueC = "";
        public static final String valueD = "";
        public static final String valueE = "";
        public static final String valueF = "";
        
        /**
         * Describes the type, extra info and subtype of the given network.
         * @param isConnected unused
         * @param networkInfo network information, may be null
         * @return formatted network description, empty when networkInfo is null
         */
        public static String describeNetwork(boolean isConnected, NetworkInfo networkInfo) {
            String description = valueA;
            // A null networkInfo skips all appending, so the result is just valueA.
            if (networkInfo != null) {
                // Locale.US fixes the formatting rules regardless of the device locale.
                description += String.format(Locale.US, "نوع: %s", networkInfo.getTypeName());
                // Extra info and subtype are each appended only when non-null and not blank after
                // trimming. With a blank extra info and a subtype present, the result has the type
                // part followed by the subtype part.
                if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().trim().length() > 0) {
                    description += String.format(Locale.US, " - جزئیات: (%s)", networkInfo.getExtraInfo());
                }
                if (networkInfo.getSubtypeName() != null && networkInfo.getSubtypeName().trim().length() > 0) {
                    description += String.format(Locale.US, " - (%s)", networkInfo.getSubtypeName());
                }
            }
            return description;
        }
    }
    
    public static class StatusCodes {
        public static final int statusOne = 1;
        public static final int statusTwo = 2;
        public static final int statusThree = 3;
        public static final int statusFour = 4;
        public static final int statusFive = 5;
        public static final int statusSix = 6;
    }
    
    public static class ReportConstants {
        /**
         * Fixed at 12 rows.
         */
        public static final int maxReportRows = 12;
    }
    
    // Order edit related constants
    /** User preference "1" turns off the customer signature of orders on this device. */
    public static final String KEY_SIGNING_DISABLED = "signing_disabled";
    /**
     * Not final, like autoOrderPrefix below, so these keys can be reassigned at run time.
     */
    public static String orderEditKey = "order-edit";
    public static String orderEditIdKey = "order-edit-idOrder";
    
    public static String autoOrderPrefix = "auto_order_";

    /**
     * Background timer of the order screens; ProductActivity2.resetState cancels it. A daemon
     * thread, so it never keeps the process alive.
     */
    public static java.util.Timer timer = new java.util.Timer("order-timer", true);
    public static String phoneOrderKey = "phone_order";
    
    // Rounding constants
    public static final RoundingMode roundingMode = RoundingMode.DOWN;
    
    /**
     * Mutable retry counts, starting at 2 and 3.
     */
    public static int minRetries = 2;
    public static int maxRetries = 3;
    
    public static String mapsExtraKey = "from-maps-with-me";
    
    /**
     * isEnabledFlag starts true and the other three start false. None is volatile, so a write made
     * on one thread needs its own synchronization to be seen on another.
     */
    public static boolean isInRegionFlag = false;
    public static boolean isOutRegionFlag = false;
    public static boolean isLocationFlag = false;
    public static boolean isEnabledFlag = true;

    /**
     * Stays null until some code assigns a listener.
     */
    public static Callbacks.ConfirmListener confirmListener;
}
