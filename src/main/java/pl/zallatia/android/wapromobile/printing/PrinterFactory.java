/*
 * Creates the printer object for a configuration's printer type. With existingOrFileOnly false,
 * each device type gets its own printer class, the four file-like types get a TextFilePrinter, and
 * KMefaImprimanta or KPrinterNone yield null. With it true, every type ends with a
 * TextFilePrinter.
 */
package pl.zallatia.android.wapromobile.printing;

import pl.zallatia.android.wapromobile.printing.printer.BasePrinter;
import pl.zallatia.android.wapromobile.printing.printer.BrotherPrinter;
import pl.zallatia.android.wapromobile.printing.printer.IPrinter;
import pl.zallatia.android.wapromobile.printing.printer.PCLPrinter;
import pl.zallatia.android.wapromobile.printing.printer.PosnetThermalPrinter;
import pl.zallatia.android.wapromobile.printing.printer.TextFilePrinter;
import pl.zallatia.android.wapromobile.printing.printer.TextPrinter;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinter;

public class PrinterFactory {

	public static IPrinter getPrinter(PrinterConfiguration configuration, boolean existingOrFileOnly) {
		// Unboxes the stored code, so a null printer type throws NullPointerException; an unknown
		// code becomes KPrinterNone.
		PrinterType printerType = PrinterType.getType(configuration.getPrinterType());
		BasePrinter printer = null;

		switch (printerType) {
			case KBrotherPJ622:
				if (!existingOrFileOnly)
					printer = new BrotherPrinter(configuration);
				break;
			case KGraphicA4:
				if (!existingOrFileOnly)
					printer = new PCLPrinter(configuration);
				break;
			case KGoogleCloudPrint:
			case KOtherApplication:
			case KPdfFilePrintout:
			case KTextFilePrintout:
				printer = new TextFilePrinter(configuration);
				break;
			case KMefaImprimanta:
				break;
			case KPosnetThermal:
				if (!existingOrFileOnly)
					printer = new PosnetThermalPrinter(configuration);
				break;
			case KThermal:
				if (!existingOrFileOnly)
					printer = new ThermalPrinter(configuration);
				break;
			case KPrinterNone:
				break;
			case KTextA4:
				if (!existingOrFileOnly)
					printer = new TextPrinter(configuration);
				break;
			default:
				break;
		}

		// With the flag set, device types leave printer null in the switch, so this fallback gives
		// them a TextFilePrinter too.
		if (existingOrFileOnly && printer == null)
			printer = new TextFilePrinter(configuration);

		return printer;
	}
}
