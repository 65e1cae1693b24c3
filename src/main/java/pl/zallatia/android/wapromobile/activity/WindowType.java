/*
 * Numeric codes for app screens, 1 to 74, with a lookup from code to constant.
 */
package pl.zallatia.android.wapromobile.activity;

public enum WindowType 
{
	Login(1),
	Dashboard(2),
	CustomersList(3),
	Visit(4),
	Replication(5),
	About(6),
	CustomerCard(7),
	ProductsList(8),
	FinanceDocument(9),
	WarehouseDocument(10),
	TradeDocument(11),
	OrderDocument(12),
	ProductCard(13),
	UserMessages(14),
	CustomerEdit(15),
	DocumentsList(16),
	DocumentEdit(17),
	ContainerDialog(18),
	CustomerContactCard(19),
	CustomerContactEdit(20),
	BankAccountEdit(21),
	CustomerBankAccountCard(22),
	CustomerBankAccountEdit(23),
	UserMessageCard(24),
	Configuration(25),
	DocumentCard(26),
	DocumentDetailEdit(27),
	FinDocumentEdit(28),
	DocumentHeaderOptions(29),
	FinDetailDocumentEdit(30),
	Bills(31),
	DocumentError(32),
	DocumentErrorDetail(33),
	OrderProducerDocument(34),
	Calendar(35),
	Reports(36),
	ReportDetail(37),
	ReportParameter(38),
	RouteDetailCard(39),
	RouteDetailEdit(40),
	RouteDetailCopyMove(41),	
	ChooseFile(42),
	DayReportEdit(43),
	PrinterOptions(44),
	DeviceList(45),
	Chart(46),
	Error(47),
	FatalError(48),
	RegisterApplication(49),
	GoogleCloudPrint(50),
	EmailChooser(51),
	Licence(52),
	WifiDevicesDiscovery(53),
	SurveyList(54),
	Survey(55),
	Product(56),
	ProductEdit(57),
	ProductCategoryList(58),
	ProductCategoryCardActivity(59),
	ProductCategoryEditActivity(60),
	UnitList(61),
	UnitCardActivity(62),
	UnitEditActivity(63),
	ProductUnitEditActivity(64),
	PriceList(65),
	PriceCardActivity(66),
	PriceEditActivity(67),
	ProductPriceEditActivity(68),
	CompanyEditActivity(69),
	IndividualPriceEditActivity(70),
	NotificationActivity(71),
	Target(72),
	TargetDetail(73),
	ReplicationLogs(74);

	private Integer _value; 
	
	/**
	 * Scans the constants in declaration order and stops at the first equal value. It returns null
	 * for an unknown or null code, such as 75. Integer values are compared with equals, so by
	 * value and not by identity.
	 */
	public static WindowType getType(Integer value)
	{
		WindowType windowType = null;
		
		for (int i = 0, count = values().length; i < count && windowType == null; i++) 
		{
			if (values()[i].getValue().equals(value))
			{
				windowType = values()[i];
			}
		}
		
		return windowType;
	}
	
	private WindowType(int value) 
	{
		_value = value;
	}
	
	public Integer getValue()
	{
		return _value;
	}
}
