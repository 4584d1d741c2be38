package ptc.sfa.new1.Classes;

/**
 * The company settings that the server sends in the "config" table, cached in static fields.
 */
public class AppConfig2 {
    // settlement, reports and forms (helper E)
    /** Settlement is made against the customer's statement (by bill) instead of per invoice. */
    public static boolean settlementByBill = false;
    /** Cheques of other people (non-customer cheques) may be taken. */
    public static boolean otherChequeAllowed = true;
    /** A save that needs a location fails without one. */
    public static boolean locationRequired = false;
    /** Payments later than the invoices' due days may be confirmed and saved anyway. */
    public static boolean overdueConfirmAllowed = true;
    /** Extra amount a settlement may exceed the invoices by, as text. */
    public static String extraAmountText = "0";
    /** The allowance ratio numerator/denominator applied to the invoice total, as text. */
    public static String allowanceNumeratorText = "0";
    public static String allowanceDenominatorText = "1";
    /** Below this open amount the settlement screen offers to write the rest off as discount. */
    public static String discountThreshold = "0";
    /** Decimal places of prices. */
    public static int priceScale = 0;
    /** Show the local names of items instead of the names. */
    public static boolean useLocalNames = false;
    /** Date ranges are picked on calendar dates (instead of preset ranges). */
    public static boolean useCalendarDates = true;
    /** The signature widget of forms may also be filled from an image. */
    public static boolean signatureInputEnabled = false;
    /** Payment kind keys of settlements, comma separated ("csh,chk,pos,rmt,dsc"). */
    public static String settlementPaymentTypes = "csh,chk,pos,rmt,dsc";
    // data layer and sync (helper B); filled by ConfigTable.reload()
    /** The companion sender app must be installed (ForceAgentInstallSenderApp). */
    public static boolean senderRequired = false;
    /** Send interval of the companion sender app in ms (SenderUpdateInterval). */
    public static long senderInterval = 600000L;
    /** Decimal places of amounts (decimalPlaces). */
    public static int decimalPlaces = 0;
    /** GPS interval in ms and minimum distance in m, as text (GpsIntervalTime, GpsMinDistance). */
    public static String locationInterval = "0";
    public static String locationDistance = "0";
    /** Hours (HH) between which GPS tracking is off (GPSPowerOffFrom, GPSPowerOffTo). */
    public static String stopFromHour = "";
    public static String stopToHour = "";

    /** Phone number that orders are texted to when there is no internet (smsTel). */
    public static String SMS_NUMBER = "";
    /** Timeout of the companion sender app's requests in ms. */
    public static long requestTimeout = 12000L;
    /** Rows with negative or missing parent ids are mirrored to the companion app too. */
    public static boolean skipRowValidation = false;

    /** True when an off-hours window for GPS tracking is set. */
    public static boolean isActiveHoursEnabled() {
        return stopFromHour != null && !stopFromHour.trim().isEmpty() && stopToHour != null && !stopToHour.trim().isEmpty();
    }

    // basket and orders (helper D2); filled by loadOrderSettings() from the config table
    /** agentCanPrintOrder: orders may be printed. */
    public static boolean printEnabled = true;
    /** AgentCanEditOrder: saved orders may be edited or deleted. */
    public static boolean editEnabled = true;
    /** showSendOrderDialogOnDevice off: orders are sent by internet without asking for SMS. */
    public static boolean internetOnly = true;
    /** showGeneralCode: orders show their general code instead of the unique number. */
    public static boolean showAlternateText = false;
    /** maxDiscount: the highest line discount percent (0 = no line discounts). */
    public static java.math.BigDecimal maxDiscount = java.math.BigDecimal.ZERO;
    /** maxDiscountOrder: the highest order discount, percent of the total. */
    public static String maxDiscountPercent = "0";
    /** isDeudatePersian: due dates are kept as Jalali dates without a time. */
    public static boolean useDateOnly = false;
    /** smsTel: the number orders are texted to. */
    public static String smsNumber = "";
    /** enableFeatSignature and forcedtosigntheorder: orders are signed by the customer. */
    public static boolean hasSigning = false;
    public static boolean signOrders = false;
    /** ShowBrandsOnBasket: the basket has a brands tab. */
    public static boolean showBrandsTab = false;
    /** OfflineDaysAvailability: sent orders older than this many days are removed (0 = keep). */
    public static String retentionDays = "0";
    /** agentCanChangeProductPrice: line prices may be changed in the basket. */
    public static boolean priceEditable = false;
    /** canDoPayment: payments may be recorded for orders. */
    public static boolean paymentEnabled = true;
    /** Pay types offered by the customer's pay type level. */
    public static boolean payTypesByCustomerType = true;
    /** minOrderAmount: the smallest order total. */
    public static String minOrderPrice = "0";
    /** canNotTakingReturnOrder: returns are not taken. */
    public static boolean hideReturn = false;
    /** preventOrderingZeroPriceProducts. */
    public static boolean checkZeroPrice = false;
    /** addProductWithMinOrderMultiple: counts must be multiples of the minimum order. */
    public static boolean checkOrderMultiples = false;
    /** CanMakeActivityWithoutGPS off: an order needs a location fix. */
    public static boolean checkLocation = false;
    /** preventOrderForCredit: an order above the customer's credit needs a cash pay type. */
    public static boolean checkCredit = false;

    /** Reads the basket and order settings above from the config table. */
    public static void loadOrderSettings() {
        printEnabled = ConfigTable.getBoolean(SettingKey.agentCanPrintOrder.name(), printEnabled);
        editEnabled = ConfigTable.getBoolean(SettingKey.AgentCanEditOrder.name(), editEnabled);
        internetOnly = !ConfigTable.getBoolean(SettingKey.showSendOrderDialogOnDevice.name(), !internetOnly);
        showAlternateText = ConfigTable.getBoolean(SettingKey.showGeneralCode.name(), showAlternateText);
        maxDiscount = new java.math.BigDecimal(ConfigTable.getLong(SettingKey.maxDiscount.name(), maxDiscount.longValue()));
        maxDiscountPercent = ConfigTable.getValue(SettingKey.maxDiscountOrder.name(), maxDiscountPercent);
        useDateOnly = ConfigTable.getBoolean(SettingKey.isDeudatePersian.name(), useDateOnly);
        smsNumber = ConfigTable.getValue(SettingKey.smsTel.name(), smsNumber);
        hasSigning = ConfigTable.getBoolean(SettingKey.enableFeatSignature.name(), hasSigning);
        signOrders = ConfigTable.getBoolean(SettingKey.forcedtosigntheorder.name(), signOrders);
        showBrandsTab = ConfigTable.getBoolean(SettingKey.ShowBrandsOnBasket.name(), showBrandsTab);
        retentionDays = ConfigTable.getValue(SettingKey.OfflineDaysAvailability.name(), retentionDays);
        priceEditable = ConfigTable.getBoolean(SettingKey.agentCanChangeProductPrice.name(), priceEditable);
        paymentEnabled = ConfigTable.getBoolean(SettingKey.canDoPayment.name(), paymentEnabled);
        minOrderPrice = ConfigTable.getValue(SettingKey.minOrderAmount.name(), minOrderPrice);
        hideReturn = ConfigTable.getBoolean(SettingKey.canNotTakingReturnOrder.name(), hideReturn);
        checkZeroPrice = ConfigTable.getBoolean(SettingKey.preventOrderingZeroPriceProducts.name(), checkZeroPrice);
        checkOrderMultiples = ConfigTable.getBoolean(SettingKey.addProductWithMinOrderMultiple.name(), checkOrderMultiples);
        checkLocation = !ConfigTable.getBoolean(SettingKey.CanMakeActivityWithoutGPS.name(), !checkLocation);
        checkCredit = ConfigTable.getBoolean(SettingKey.preventOrderForCredit.name(), checkCredit);
    }

    // app start, login and shell (helper A); filled by loadSettings() from the config table
    /** Decimal places used until the config says otherwise. */
    public static final int DEFAULT_DECIMAL_PLACES = 0;
    /** The scale of amounts: decimalPlaces. */
    public static int decimalScale = DEFAULT_DECIMAL_PLACES;
    /** CheckVersionUrl: where VersionChecker asks for the newest version ("" = no check). */
    public static String VERSION_URL = "";
    /** Login answer "maxOfflineHours": hours a saved login may be used offline (0 = no limit). */
    public static String maxOfflineHours = "0";
    /** recordingVoiceOfAgent: voice records are made (RECORD_AUDIO is asked at login). */
    public static boolean recordAudioEnabled = false;
    /** IsActiveLog: extra logging. */
    public static boolean debugLogging = false;
    /** SenderUpdateInterval in ms, under the name UserInfoTable reads. */
    public static long updateInterval = 600000L;
    /** After the settings screen, the settings are checked with isSetupComplete. */
    public static boolean requiresSettingsResult = false;
    /** CanMakeActivityWithoutGPS off: activities (and the work day) need a GPS fix. */
    public static boolean forceGps = false;
    public static boolean strictLocation = false;
    /** The same GPS-force flag as shown in the location debug text. */
    public static boolean GPSForce = false;
    /** CanMakeCustomerActivityWithoutPoint off: the customer must have a location. */
    public static boolean requireLocation = false;
    /** pointSubmitionAccurcay: the worst accepted fix accuracy in m (0 = any). */
    public static int accuracyLimit = 0;
    public static int pointSubmitionAccurcay = 0;
    /** periodForPointBeingValid: hours a saved fix stays valid. */
    public static String periodForPointBeingValid = "1";
    public static String locationMaxAge = "1";
    /** activitySubmitRangeForCustomer: the distance in m from the customer within which activities are made (0 = any). */
    public static int activitySubmitRangeForCustomer = 0;
    public static int distanceLimit = 0;
    /** addCustomerExtraPoint / checkCustomerExtraPoint: customers' extra points are added / checked. */
    public static boolean extraPointsEnabled = false;
    public static boolean extraLocationsEnabled = false;
    /** GPSPowerOffFrom/To, as the GPS dialog shows them. */
    public static String gpsFrom = "";
    public static String gpsTo = "";
    /** AgentCanEditCustomer. */
    public static boolean allowCustomerEdit = false;
    /** agentCanUpdateServerCustomFieldValue: all custom fields may be edited. */
    public static boolean allowEditAllCustomFields = false;
    /** ifNewAddToWhiteList: new customers join the visit plan. */
    public static boolean allowNewCustomersInPlan = false;
    /** agentCanGetOrderForNewCustomer. */
    public static boolean allowOrderForNewCustomers = false;
    /** duplicateOnThreeColumns / duplicateOnPhoneNumber: new customers are checked for duplicates. */
    public static boolean checkDuplicateCustomer = false;
    public static boolean checkDuplicatePhone = false;
    /** limitAgentToCalendar: customers are visited by the visit plan. */
    public static boolean visitPlanEnabled = false;
    /** yesterdayCustomersMustBeVisited: the plan's earlier customers must be visited first. */
    public static boolean enforceVisitOrder = false;
    /** visitLimitationAfterDailyVisitDone: how visits outside the plan are limited (0 none, 3 one day back, 4 four days back). */
    public static int outOfPlanVisitMode = 0;
    /** ForceVisitReport: a store visit must leave a report or an order. */
    public static boolean enterStoreTracking = false;
    /** EnableFeatPhoneOrder. */
    public static boolean orderByPhoneEnabled = false;
    /** AgentCanEditOrder, as the customer dashboard reads it. */
    public static boolean orderEditEnabled = true;
    /** preventOrderForCredit: a zero credit is warned about. */
    public static boolean warnZeroCredit = false;
    /** addProductWithMinOrderMultiple: counts step by the product's multiple. */
    public static boolean stepByMaxQuantity = false;
    /** ShowStockQualitified: only "available"/"not available" is shown instead of stock counts. */
    public static boolean showAvailabilityOnly = false;
    /** Login answer "preloadConfig": what the customer dashboard loads ahead ("" = nothing). */
    public static String preloadConfig = "";
    public static boolean preloadEnabled = false;
    /** enableFeatVisitorDelay: late starts and early ends of the work day are logged. */
    public static boolean earlyCheckEnabled = false;
    /** changeShiftTime: before it the first shift's hours apply, after it the second's. */
    public static String configuredTime = "";
    /** companyStartWorkTime / companyEndWorkTime (first shift). */
    public static String earlyStartTime = "";
    public static String earlyEndTime = "";
    public static String startTime = "";
    public static String endTime = "";
    /** secondCompanyStartWorkTime / secondCompanyEndWorkTime (second shift). */
    public static String delayStartTime = "";
    public static String delayEndTime = "";
    /** Printing: showBalanceInFactor, showFactorDescInPrint, showDiscountAtPrint, showTaxAtPrint. */
    public static boolean showBalance = false;
    public static boolean showCustomerBalance = false;
    public static boolean showDescriptions = false;
    public static boolean showOrderDescription = false;
    public static boolean showItemNotes = false;
    public static boolean showDiscount = false;
    public static boolean showDiscountRows = false;
    public static boolean showTax = false;
    public static boolean showTaxRows = false;
    /** The seller on printed invoices: seller* rows. */
    public static String companyAddress = "";
    public static String companyCity = "";
    public static String companyCounty = "";
    public static String companyProvince = "";
    public static String companyEconomicCode = "";
    public static String companyNationalId = "";
    public static String companyPhone = "";
    public static String companyPostalCode = "";
    public static String companyRegistrationNo = "";

    /** Whether what the settings screen must set is set: a server address. */
    public static boolean isSetupComplete(android.content.Context context) {
        return !android.text.TextUtils.isEmpty(AppHelper.getStringPref("ServerAddress", ""));
    }

    private static boolean flag(SettingKey key, boolean defaultValue) {
        return ConfigTable.getBoolean(key.name(), defaultValue);
    }

    private static String text(SettingKey key, String defaultValue) {
        return ConfigTable.getValue(key.name(), defaultValue);
    }

    private static int number(SettingKey key, int defaultValue) {
        return (int) ConfigTable.getLong(key.name(), defaultValue);
    }

    /** Reads helper A's settings above from the config table (ConfigTable.reload calls it). */
    public static void loadSettings() {
        decimalScale = decimalPlaces;
        VERSION_URL = text(SettingKey.CheckVersionUrl, "");
        maxOfflineHours = ConfigTable.getValue("maxOfflineHours", "0");
        recordAudioEnabled = flag(SettingKey.recordingVoiceOfAgent, false);
        debugLogging = flag(SettingKey.IsActiveLog, false);
        updateInterval = senderInterval;
        forceGps = !flag(SettingKey.CanMakeActivityWithoutGPS, true);
        strictLocation = forceGps;
        GPSForce = forceGps;
        requireLocation = !flag(SettingKey.CanMakeCustomerActivityWithoutPoint, true);
        accuracyLimit = number(SettingKey.pointSubmitionAccurcay, 0);
        pointSubmitionAccurcay = accuracyLimit;
        periodForPointBeingValid = text(SettingKey.periodForPointBeingValid, "1");
        locationMaxAge = periodForPointBeingValid;
        activitySubmitRangeForCustomer = number(SettingKey.activitySubmitRangeForCustomer, 0);
        distanceLimit = activitySubmitRangeForCustomer;
        extraPointsEnabled = flag(SettingKey.addCustomerExtraPoint, false);
        extraLocationsEnabled = flag(SettingKey.checkCustomerExtraPoint, false);
        gpsFrom = stopFromHour;
        gpsTo = stopToHour;
        allowCustomerEdit = flag(SettingKey.AgentCanEditCustomer, false);
        allowEditAllCustomFields = flag(SettingKey.agentCanUpdateServerCustomFieldValue, false);
        allowNewCustomersInPlan = flag(SettingKey.ifNewAddToWhiteList, false);
        allowOrderForNewCustomers = flag(SettingKey.agentCanGetOrderForNewCustomer, false);
        checkDuplicateCustomer = flag(SettingKey.duplicateOnThreeColumns, false);
        checkDuplicatePhone = flag(SettingKey.duplicateOnPhoneNumber, false);
        visitPlanEnabled = flag(SettingKey.limitAgentToCalendar, false);
        enforceVisitOrder = flag(SettingKey.yesterdayCustomersMustBeVisited, false);
        outOfPlanVisitMode = number(SettingKey.visitLimitationAfterDailyVisitDone, 0);
        enterStoreTracking = flag(SettingKey.ForceVisitReport, false);
        orderByPhoneEnabled = flag(SettingKey.EnableFeatPhoneOrder, false);
        orderEditEnabled = flag(SettingKey.AgentCanEditOrder, true);
        warnZeroCredit = flag(SettingKey.preventOrderForCredit, false);
        stepByMaxQuantity = flag(SettingKey.addProductWithMinOrderMultiple, false);
        showAvailabilityOnly = flag(SettingKey.ShowStockQualitified, false);
        preloadConfig = ConfigTable.getValue("preloadConfig", "");
        preloadEnabled = !android.text.TextUtils.isEmpty(preloadConfig);
        earlyCheckEnabled = flag(SettingKey.enableFeatVisitorDelay, false);
        configuredTime = text(SettingKey.changeShiftTime, "");
        earlyStartTime = text(SettingKey.companyStartWorkTime, "");
        earlyEndTime = text(SettingKey.companyEndWorkTime, "");
        startTime = earlyStartTime;
        endTime = earlyEndTime;
        delayStartTime = text(SettingKey.secondCompanyStartWorkTime, "");
        delayEndTime = text(SettingKey.secondCompanyEndWorkTime, "");
        showBalance = flag(SettingKey.showBalanceInFactor, false);
        showCustomerBalance = showBalance;
        showDescriptions = flag(SettingKey.showFactorDescInPrint, false);
        showOrderDescription = showDescriptions;
        showItemNotes = showDescriptions;
        showDiscount = flag(SettingKey.showDiscountAtPrint, false);
        showDiscountRows = showDiscount;
        showTax = flag(SettingKey.showTaxAtPrint, false);
        showTaxRows = showTax;
        companyAddress = text(SettingKey.sellerAddress, "");
        companyCity = text(SettingKey.sellerCity, "");
        companyCounty = text(SettingKey.sellerTown, "");
        companyProvince = text(SettingKey.sellerState, "");
        companyEconomicCode = text(SettingKey.sellerEconomicCode, "");
        companyNationalId = text(SettingKey.sellerNationalCode, "");
        companyPhone = text(SettingKey.sellerPhoneNumber, "");
        companyPostalCode = text(SettingKey.sellerPostalCode, "");
        companyRegistrationNo = text(SettingKey.sellerRegisteredCode, "");
    }

    /** Reads the settlement settings (helper E) from the config table. */
    public static void loadSettlementSettings() {
        settlementByBill = flag(SettingKey.SettlementByBill, settlementByBill);
        otherChequeAllowed = flag(SettingKey.enableChequeOwner, otherChequeAllowed);
        overdueConfirmAllowed = flag(SettingKey.agentCanGetSettlementAfterOverDuedate, overdueConfirmAllowed);
        discountThreshold = text(SettingKey.TasviehMaxReduction, discountThreshold);
        extraAmountText = text(SettingKey.maxDiscountTasvieh, extraAmountText);
        allowanceNumeratorText = text(SettingKey.DiscountPercentByDay, allowanceNumeratorText);
        allowanceDenominatorText = text(SettingKey.DiscountDayBase, allowanceDenominatorText);
        signatureInputEnabled = flag(SettingKey.enableFeatSignature, signatureInputEnabled);
        locationRequired = forceGps;
        priceScale = decimalPlaces;
    }
}
