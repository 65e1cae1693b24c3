/*
 * Lists the numeric repository identifiers with their enum constants and resolves a number back to
 * its constant. Ids 0 to 62 (with gaps) name list and dictionary repositories; ids from 1000 up
 * name card and detail data sets.
 */
package pl.zallatia.android.wapromobile.repository;

public enum RepositoryType {
    Unknown(0),
    CustomerList(1),
    CustomerClassification(7),
    CustomerGroup(8),
    ProductWarehouseList(9),
    FinancialDocumentList(11),
    WarehouseDocumentList(12),
    TradeDocumentList(13),
    PaymentForm(14),
    CountryRegion(15),
    ProductCategory(16),
    ProductType(17),
    Warehouse(19),
    WarehouseList(20),
    ProductCategoryList(21),
    CustomerClassificationList(22),
    CustomerGroupList(23),
    UserMessageList(24),
    User(25),
    OrderDocumentList(26),
    PaymentFormList(27),
    MeasureUnit(28),
    ProductWarehouse(29),
    ProductPrice(30),
    Price(31),
    ProductUnit(32),
    CustomerContactList(33),
    CustomerBankAccountList(34),
    ProductStockList(35),
    ProductPriceList(36),
    ProductUnitList(37),
    IndividualPrice(38),
    Parameter(39),
    CustomerGroupPrice(40),
    Company(41),
    DocumentDetailList(42),
    RouteKindList(43),
    TillList(44),
    BillsList(45),
    DocumentErrorList(46),
    OrderProducerList(47),
    ReportList(48),
    ReportDetailList(49),
    Product(50),
    SurveyList(51),
    PaymentFormListAudited(52),
    ProductCategoryTree(53),
    ProductTypeList(54),
    UnitList(55),
    PriceList(56),
    IndividualPriceSource(57),
    TaxList(58),
    CurrencyList(59),
    TargetList(60),
    DocumentDetailsProductList(61),
    PaymentFormListActive(62),

    /**
     * The ids from 1000 up are the ones getDataRepository mostly maps to dedicated classes; the
     * ids below it mostly fall back to ListRepository.
     */
    DataProductCardInfo(1000),
    DataProductCardStock(1001),
    DataProductCardPrice(1002),
    DataProductCardUnit(1003),

    /**
     * DataCustomerCardInfo has no case in getDataRepository, so it yields a ListRepository; the
     * same holds for DataCalendarRoutesList.
     */
    DataCustomerCardInfo(1010),
    DataCustomerCardDetail(1011),
    DataCustomerCardAddress(1012),
    DataCustomerCardContact(1013),
    DataCustomerCardSale(1014),
    DataCustomerCardBlockade(1015),
    DataCustomerCardBankAccount(1016),

    DataDocumentHeader(1017),
    DataDocumentDetailList(1018),
    DataFinancialDocumentHeader(1019),
    DataFinancialDocDetailList(1020),

    DataCalendarRoutesList(1021),
    DataRouteDetail(1022),

    DataProductCardCategory(1023),
    DataUnitCard(1024),
    DataPriceCard(1025),

    DataTargetCardDetail(1026),

    DataDocumentDetailListREM(1027),
    DataDocumentDetailListWithNoPrices(1028),
    DataCustomerVerificationList(1029)

    ;


    private int _value;

    /**
     * Scans values() in declaration order and stops at the first equal id. All ids are distinct,
     * so the match is unique. For example, getType(1018) returns DataDocumentDetailList, while
     * getType(5), which no constant uses, returns Unknown, exactly as getType(0) does.
     */
    public static RepositoryType getType(int value) {
        RepositoryType type = Unknown;

        for (RepositoryType i : RepositoryType.values()) {
            if (i.getValue() == value) {
                type = i;
                break;
            }
        }

        return type;
    }

    private RepositoryType(int value)
    {
        this._value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
