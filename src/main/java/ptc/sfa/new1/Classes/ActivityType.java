package ptc.sfa.new1.Classes;

import android.content.Context;

import ptc.sfa.enterprise.R;

/**
 * The kinds of activity record (tblActivity.Type) that the app saves and sends, each with the code
 * stored in the Type column and a name to show. Codes below 100 are a person's activities, from
 * 101 on the device's own log records. Order is 1 and a store visit (EnterStore) is 5, as the
 * reports' SQL counts them; Settlement is 14, as VisitorDashboard tests it; a customer's Location is 3,
 * as CustomerDashboardActivity writes it.
 */
public enum ActivityType {
    Order(1, R.string.at_Order),
    Picture(2, R.string.at_Picture),
    ProductPicture(10, R.string.at_ProductPicture),
    visitorPic(4, R.string.at_visitorPic),
    EnterStore(5, R.string.at_EnterStore),
    Visit(6, R.string.at_Visit),
    EnterCompany(7, R.string.at_EnterCompany),
    EnterWork(8, R.string.at_EnterWork),
    Location(3, R.string.at_Location),
    ChangeLocationRequest(11, R.string.at_ChangeLocationRequest),
    extraPoint(12, R.string.at_extraPoint),
    ignoreLocation(13, R.string.at_ignoreLocation),
    Settlement(14, R.string.at_Settlement),
    chequePicture(15, R.string.at_chequePicture),
    FormDataEntered(16, R.string.at_FormDataEntered),
    FormDataPicture(17, R.string.at_FormDataPicture),
    orderSignature(18, R.string.at_orderSignature),
    orderDeliverySignature(19, R.string.at_orderDeliverySignature),
    AudioRecord(20, R.string.at_AudioRecord),
    log_turnOnDevice(101, R.string.at_log_turnOnDevice),
    log_turnOffDevice(102, R.string.at_log_turnOffDevice),
    log_turnOnGPS(103, R.string.at_log_turnOnGPS),
    log_turnOffGPS(104, R.string.at_log_turnOffGPS),
    log_InternetConnected(105, R.string.at_log_InternetConnected),
    log_InternetDisconnected(106, R.string.at_log_InternetDisconnected),
    log_turnOnNetworkAutoTime(107, R.string.at_log_turnOnNetworkAutoTime),
    log_turnOffNetworkAutoTime(108, R.string.at_log_turnOffNetworkAutoTime),
    log_changeDeviceTime(109, R.string.at_log_changeDeviceTime),
    log_serviceGPSLoggerUnavailable(110, R.string.at_log_serviceGPSLoggerUnavailable),
    log_RegionOutside(111, R.string.at_log_RegionOutside),
    log_EnterWorkDelay(112, R.string.at_log_EnterWorkDelay),
    log_ExitWorkEarly(113, R.string.at_log_ExitWorkEarly);

    private final int code;
    private final int nameRes;

    ActivityType(int code, int nameRes) {
        this.code = code;
        this.nameRes = nameRes;
    }

    /** The value stored in tblActivity.Type. */
    public int getCode() {
        return code;
    }

    /** Same as {@link #getCode()}. */
    public int getId() {
        return code;
    }

    /** Same as {@link #getCode()}. */
    public int getValue() {
        return code;
    }

    /** The type stored under the code, or null for an unknown code. */
    public static ActivityType fromCode(int code) {
        for (ActivityType type : values())
            if (type.code == code)
                return type;
        return null;
    }

    /** The name to show for a stored type code; the code itself when it is unknown. */
    public static String describe(Context context, int code) {
        ActivityType type = fromCode(code);
        return type == null ? String.valueOf(code) : context.getString(type.nameRes);
    }

    /** Same as {@link #describe(Context, int)}. */
    public static String getTypeName(Context context, int code) {
        return describe(context, code);
    }
}
