/*
 * Lists the setting keys, each tied to a fixed integer code that getValue returns. Codes are given
 * explicitly rather than taken from declaration order, so ordinal() and getValue() differ for some
 * constants. Codes run from 1 to 112, with 40 and 46 unused, and no code appears twice.
 */
package ptc.sfa.new1.Classes;

public enum SettingKey {

    /**
     * Names keep their mixed case as declared, so name() gives strings such as "canAddCustomer"
     * and "CanMakeActivityWithoutGPS".
     */
    canAddCustomer(1),
    CanMakeCustomerActivityWithoutPoint(2),
    FixCustomerTasvieh(3),
    CanMakeActivityWithoutGPS(4),
    getOrderDuration(5),
    limitAgentToCalendar(6),
    NotShowMapToVisitorForPoint(7),
    CanVisitorModifyPoint(8),
    CanVisitorTakePicForProduct(9),
    minOrderAmount(10),
    smsTel(11),
    ShowEnterWork(12),
    ShowEnterCompany(13),
    MaxTimeForExitStore(14),
    AutoExitStore(15),
    ForceVisitReport(16),
    IsActiveLog(17),
    activitySubmitRangeForCustomer(18),
    pointSubmitionAccurcay(19),
    periodForPointBeingValid(20),
    maxDiscount(21),
    sellerNationalCode(22),
    sellerRegisteredCode(23),
    sellerPhoneNumber(24),
    sellerEconomicCode(25),
    sellerPostalCode(26),
    sellerCity(27),
    sellerTown(28),
    sellerState(29),
    sellerAddress(30),
    defaultMapLocation(31),
    /**
     * Declared between codes 31 and 32, so its ordinal() is 31 while getValue() returns 112;
     * anything stored by ordinal would not match the code.
     */
    companyLogo(112),
    isForcePayment(32),
    isCompletePayment(33),
    preventOrderForCredit(34),
    canDoPayment(35),

    showGeneralCode(36),
    agentCanPrintOrder(37),
    agentCanUpdateServerCustomFieldValue(38),
    showBalanceInFactor(39),
    /**
     * Code 40 is skipped between showBalanceInFactor (39) and this constant (41).
     */
    AgentCanChangeGPSMethod(41),
    agentCanGetOrderForNewCustomer(42),
    agentCanSeeProductList(43),
    maxDiscountOrder(44),
    OfflineDaysAvailability(45),
    /**
     * Code 46 is skipped between OfflineDaysAvailability (45) and this constant (47).
     */
    showFactorDescInPrint(47),
    maxDiscountTasvieh(48),
    agentCanGetSettlementAfterOverDuedate(49),
    agentCanChangeProductPrice(50),
    chatService(51),
    isDeudatePersian(52),
    duplicateOnPhoneNumber(53),
    duplicateOnThreeColumns(54),
    TasviehMaxReduction(55),
    DiscountPercentByDay(56),
    DiscountDayBase(57),
    GpsIntervalTime(58),
    GpsMinDistance(59),
    AgentCanEditCustomer(60),
    agentCanSeeOrderReport(61),
    SettlementIsEnable(62),
    CustomerAndProductLimitation(63),
    ForceAgentInstallSenderApp(64),
    SenderUpdateInterval(65),
    ShowStockQualitified(66),
    SendErrorUrl(67),
    AgentCanEditOrder(68),
    ShowBrandsOnBasket(69),
    addProductWithMinOrderMultiple(70),
    ifNewAddToWhiteList(71),
    visitLimitationAfterDailyVisitDone(72),
    yesterdayCustomersMustBeVisited(73),
    SendNewCustomersViaSender(74),
    CheckVersionUrl(75),
    ShowVisitReportPage(76),
    showTaxAtPrint(77),
    validateAccuracyInExitStore(78),
    canNotTakingReturnOrder(79),
    GPSPowerOffFrom(80),
    GPSPowerOffTo(81),
    forcedtosigntheorder(82),
    enableFeatSignature(83),
    enableFeatVisitorDelay(84),
    companyStartWorkTime(85),
    companyEndWorkTime(86),
    EnableFeatPhoneOrder(87),
    enableFeatRegionLog(88),
    enableForceNetworkTime(89),
    addCustomerExtraPoint(90),
    checkCustomerExtraPoint(91),
    changeShiftTime(92),
    secondCompanyStartWorkTime(93),
    secondCompanyEndWorkTime(94),
    maxVoiceRecordDuration(95),
    recordingVoiceOfAgent(96),
    voiceRecordQuality(97),
    showSendOrderDialogOnDevice(98),
    AdressRegular(99),
    PhoneRegular(100),
    agentCanEditOrderAfterSendToSite(101),
    notAllowOrdersWithoutStockToSave(102),
    enableFeatTarget(103),
    decimalPlaces(104),
    enableChequeOwner(105),
    hintForPhoneRegularExpression(106),
    SettlementByBill(107),
    calendarType(108),
    showDiscountAtPrint(109),
    preventOrderingZeroPriceProducts(110),
    getAllCustomersActivity(111);



    /**
     * Package-private and final; getValue is the public way to read it. Each value is distinct, so
     * mapping a code back to a constant finds at most one match.
     */
    final int value;

    SettingKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }


}
