/*
 * Numeric codes for each kind of entity; entity classes pass getValue() to their Entity, and
 * getType turns a stored code back into a constant. The codes are a few negatives, 0 for Unknown,
 * and 1 to 70.
 */
package pl.zallatia.android.wapromobile.entity;

public enum EntityType {
		DatabaseInfo(-400),
		RepositoryQueryParameter(-122),
		RepositoryQuery(-121),
		RefreshDocument(-120),
		Unknown(0),
		Customer(1),
        Product(2),
        CustomerClassification(3),
        CustomerGroup(4),
        CustomerContact(5),
        CustomerSale(6),
        PaymentForm(7),
        CountryRegion(8),
        ProductCategory(9),
        ProductType(10),
        CustomerBankAccount(11),
        Warehouse(12),
        UserMessage(13),
        User(14),
        UserPool(15),
        DocumentList(16),
		MeasureUnit(17),
		ProductWarehouse(18),
		ProductUnit(19),
        Price(20),
        ProductPrice(21),
        DocumentType(22),
        DocumentCreate(23),
		Document(24),
        Parameter(25),
        DocNumeration(26),
        DocNumerationDef(27),
        IndividualPrice(28),
        CustomerGroupPrice(29),
        Company(30),
        DocumentDetail(31),
        DocumentEdit(32),
        AccessDefinition(33),
        DocumentTax(34),
        ResourceAssignment(35),
        Bill(36),
        Till(37),
        RouteKind(38),
        FinancialDocument(39),
        FinancialDocDetail(40),
        DocOrderProducer(41),
        DocOrderProducerDetail(42),
        Route(43),
        RouteDetail(44),
        Report(45),
        ReportValues(46),
        ReportRequest(47),
        RouteDetailModification(48),
        Attribute(49),
        AttributeDetail(50),
        AttributeValue(51),
        DayReport(52),
        Chart(53),
		Survey(54),
		SurveyResult(55),
		SurveyResultDetail(56),
		ProductCategoryTree(57),
		GeolocationLog(58),
		GPSSupport(59),
		Unit(60),
		Tax(61),
		DocRemarks(62),
		PriceHistory(63),
		BinaryAttributeValue(64),
		AttributeValueBinaryCollection(65),
		Currency(66),
		Target(67),
		CustomerAttributes(68),
		Barcode(69),
        UserCustomer(70);

        /**
         * Scans the constants in declaration order and stops at the first match, so an unknown
         * code such as 999 returns Unknown. A search for 0 also ends with Unknown, because the
         * loop keeps going while the result is still Unknown and no other constant has 0.
         */
        public static EntityType getType(int value) {
        EntityType result = Unknown;
        int i = 0;
        int count = values().length;
        while ((i < count) && (result == Unknown)) {
           EntityType type = values()[i];
           if (type.getValue() == value)
              result = type;
           i++;
        }
        return result;
     }

     /**
      * Code stored per constant; the codes are distinct, so getType maps each one back to a single
      * constant.
      */
     private int _value;

     private EntityType(int value) {
        _value = value;
     }

     public int getValue() {
        return _value;
     }
}
