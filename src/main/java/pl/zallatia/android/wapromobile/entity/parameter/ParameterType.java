package pl.zallatia.android.wapromobile.entity.parameter;

/**
 * Each constant carries the numeric id a parameter is stored under; ids are not contiguous, so
 * ordinal() must never stand in for getValue().
 */
public enum ParameterType {
    /**
     * The only negative id, kept apart from the positive range the other constants use.
     */
    OldScriptVersion(-100),
    /** Rozpoczęcie działania planera obsługi - kalendarza */
    RoutePlanHourStart(3),
    /** Przedział czasowy planera obsługi - kalendarza */
    RoutePlanHourIncrement(4),
    DetailSaveMode(5),
    /** Czy i odkąd domyślnie pobierać miejsce wysyłki do faktury */
    DefaultInvoicePlaceFromCustomer(6),
    ViewPurchasePrices(8),
    /** Czy pokazywać rabaty na zakładce - Rabaty i ceny */
    DiscountHeader(9),
    /** ID limitu, na podstawie którego wyznaczany jest czy dana faktura GOT powinna być opłacona gotówką */
    CashPaymentId(10),
    /** Precyzja generowanych ilości */
    QuantityDecPlaces(11),
    /** Sprzedaż powyżej dostępnego stanu */
    SaleBelowStock(12),
    /** Blokowanie zleceń oraz faktur przy statusie Blokada */
    BlockOrderFromBlockedCustomer(16),
    /** Sprzedaż poniżej ceny zakupu. */
    SaleBelowPurchasePrice(17),
    /** Zezwolenie na zmianę ceny - rabatu - z listy cennika */
    ChangePriceFromPriceList(18),
    /** Zezwolenie na zmianę ceny - rabatu ręcznie */
    ChangePriceByHand(19),
    /** Zezwolenie na zmianę rabatu */
    ChangeDiscountByHand(20),
    /** Ustalony operator pod który odbywa się logowanie */
    UserLogin(21),
    /** Przebieg */
    MileageCounter(22),
    FiscalPrinterTaxRates(24),
    /** Sposób i czasokres automatycznego tworzenia kopii zapasowych bazy danych */
    AutoBackupMode(25),
    BackupEveryDocument(26),
    /** Katalog, gdzie zapisywane będą kopie zapasowe */
    BackupDestination(27),
    /** Rasrejestrowanie trasy bez kontroli czy wszystkie zlecone klienci zostali odwiedzeni */
    RouteControlDisabled(28),
    /** Prefiks i sufix kodu autmatycznie dodawany do kodu skanowanego */
    BarcodePrefix(29),
    BarcodeSuffix(30),
    DocumentDetailSortMode(31),
    /** Automatyczna rezerwacja na podstawie zleceń */
    AutoOrderReservation(33),
    /** Określenie domyślnej kontrolki pokazującej dostępny stan towaru na pozycji - pokazująca wszystkie magazyny lub tylko magazyn dokumentu */
    ShowOnStockByDefault(34),
    ProductUnitsSortMode(36),
    CreateNewDocumentFromBrowser(37),
    /** Automatyczna kontrola min. dł. wpisanego tekstu w wyszukiwarce */
    AutoFilterByTextMinLength(38),
    DisableVisualCustomDraw(39),
    ProductsSortMode(40),
    /** Kolorowanie klientów na listach wg atrybutu */
    CustomerColor(41),
    MultiLevelProductCategories(42),
    CanAcceptOrderDocumentWithoutDetails(43),
    ShowAttributeValueInOrderSumaryDocument(44),
    AuditOfPayments(47),
    MinimalMarkupOnRequest(49),
    MinimalMarkupOnSale(50),
    MaximumDocumentPositionDiscountOffset(51),
    MaximumCounterPartyDiscountOffset(52),
    RequestCustomerGeolocation(53),
    RequestVisitGeolocation(54),
    AutomaticGeolocationInterval(55),
    TradeDocumentDetailView(56),
    OrderAndWarehouseDocumentDetailView(57),
    ShowDiscountViewOnDocumentDetail(58),
    ShowPriceViewOnDocumentDetail(59),
    SkipToPostionStep(60),
    CanAddAndEditProduct(61),
    CanRevertDataBase(62),
    CanRealizeReplicatedWarehouseDocumentToTrade(63),
    CanRealizeReplicatedOrderDocumentToTrade(64),
    CanAddPhotoFromGaleryToSurvey(66),
    SetPWDocAsPostponed(69),

    /**Blokada codziennego domykania  */
    DayReport_ON_OFF(73),
    /**Sposób pokazywania kontrolki stanu w pozycji dokumentu  */
    ShowStockOnPositions_ON_OFF(74),
    /**Możliwość edytowania rabatu podczas wprowadzania pozycji dokumentu */
    ChangeDiscountInPositionDetails_ON_OFF(75),
    /**Możliwość zmiany cennika w pozycji dokumentu */
    ChangePriceListInPositionDetails_ON_OFF(76),
    ShowPayerBills_ON_OFF(77),
    MoveOrderDate(78),
    /**Sposób pracy z Apk  */
    ModeWorkAPK(79),
    /**Czy i jak często synchronizować dane  */
    AutoreplicationMode(80),
    AutoreplicationcIntervalMinutes(81),
    SetPZDocAsPostponed(84),
    CanRealizeReplicatedOrderDocumentToWarehouse(85),
    DocCreationDateChange(86),
    CanCreateWZbeforVerification(87),
    /**Blokada  zmiany waluty z PLN na EUR*/
    OrdersInCurrency(88),
    /**
     * Last constant; a new one goes before this semicolon with an id not already in use, or
     * getParameterType would return whichever duplicate is declared first.
     */
    AddProductBelowStock(89);

    private int _value;

    /**
     * Linear scan over all constants; returns null, not an exception, when no constant has the
     * given id, so callers must handle null.
     */
    public static ParameterType getParameterType(int value) {
        ParameterType result = null;

        for (ParameterType c : ParameterType.values()) {
            if (c.getValue() == value) {
                result = c;
                break;
            }
        }
        return result;
    }

    private ParameterType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Stored values for the DocCreationDateChange parameter, ENABLED = 1 and the three disabled
     * variants 2 to 4.
     */
    public static final class DocCreationDateChangeValues {
        public static final int ENABLED = 1;
        public static final int DISABLED_ALL = 2;
        public static final int DISABLED_UP = 3;
        public static final int DISABLED_DOWN = 4;
    }
    /**
     * Stored values for a PZ postponed setting: 1 no, 2 yes, 3 no by APK.
     */
    public static final class PZDocAsPostponed {
        public static final int NO = 1;
        public static final int YES = 2;
        public static final int NO_BY_APK = 3;
    }
    /**
     * Stored values named after parameter id 80 (AutoreplicationMode): 1 no, 2 yes, 3 yes by APK.
     */
    public static final class Parameter80 {
        public static final int NO = 1;
        public static final int YES = 2;
        public static final int YES_BY_APK = 3;
    }
}
