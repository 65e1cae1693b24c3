/*
 * Protocol choices kept as int codes; getType scans the values in order and maps an unknown code
 * to None, so 5 gives None.
 */
package pl.zallatia.android.wapromobile.printing;

public enum PrinterProtocol {
	
	None(0),
	THERMAL(1),
	POSNET(2);
	
	private int _value;
	
	PrinterProtocol(int value) {
		_value = value;
	}
	
	public int getValue() {
		return _value;
	}
	
	public static PrinterProtocol getType(int value) {
		PrinterProtocol returnValue = PrinterProtocol.None;

		PrinterProtocol[] types = PrinterProtocol.values();

		for (int i = 0, l = types.length; i < l; i++) {

			if (types[i].getValue() == value) {
				returnValue = types[i];
				break;
			}
		}
		return returnValue;
	}

}
