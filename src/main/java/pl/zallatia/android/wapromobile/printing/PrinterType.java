/*
 * Printer kinds kept as int codes 0 to 10 under the PrinterType setting. getType scans them in
 * order and returns KPrinterNone for any unknown code, such as 11 or -1.
 */
package pl.zallatia.android.wapromobile.printing;

public enum PrinterType {
	
	KPrinterNone(0),
    KGraphicA4(1),
    KTextA4(2),
    KMefaImprimanta(3),
    KThermal(4),
	KTextFilePrintout(5),
	KPdfFilePrintout(6),
	KGoogleCloudPrint(7),
	KBrotherPJ622(8),
	KPosnetThermal(9),
	KOtherApplication(10);
	
	private int _value;
	
	PrinterType(int value) {
		_value = value;
	}
	
	public int getValue() {
		return _value;
	}
	
	public static PrinterType getType(int value) {
		PrinterType returnValue = PrinterType.KPrinterNone;

		PrinterType[] types = PrinterType.values();

		for (int i = 0, l = types.length; i < l; i++) {

			if (types[i].getValue() == value) {
				returnValue = types[i];
				break;
			}
		}
		return returnValue;
	}

}
