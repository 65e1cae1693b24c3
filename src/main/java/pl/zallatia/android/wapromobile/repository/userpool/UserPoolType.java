/*
 * Lists the kinds of id pools, each with the integer code that is stored in the Type column of
 * dbo_UserPool; getType turns a stored code back into its constant.
 */
package pl.zallatia.android.wapromobile.repository.userpool;

public enum UserPoolType {	
	Unknown(0),
	Customer(1),
	Contact(2),
	Route(3),
	DayReport(4),
	BankAccount(5),
	Document(6),
	DocDetail(7),
	Bill(8),
	FinDoc(9),
	FinDocDetail(10),
	SurveyResult(11),
	GeolocationLog(12),
	ProductCategory(13),
	Unit(14),
    ProductWarehouse(15),
	Product(16),
	Price(17),
    Company(18),
	PriceHistory(19),
	AttributeBinaryValue(20),
	Barcode(21),
	UserCustomer(22);

    private int _value;
    
	/**
	 * Scans the constants in declaration order and returns the first one whose code equals value,
	 * or Unknown when none does. For example, 7 gives DocDetail and 99 gives Unknown.
	 */
	public static UserPoolType getType(int value) {
		UserPoolType type = UserPoolType.Unknown;
		
		int valuesLength = UserPoolType.values().length;
		for (int i = 0; i < valuesLength; ++i)
		{
			if(type == UserPoolType.Unknown)
			{
				if(UserPoolType.values()[i].getValue() == value)
					type = UserPoolType.values()[i];
			}
			else
				break;
		}
		
		return type;
	}
	
    UserPoolType(int value) {  
    		_value = value; 
    }  
    
    public int getValue() { return _value; }
}
