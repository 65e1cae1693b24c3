/*
 * Chooses and builds the printable form of a stored document from its type and the target paper
 * width. The type id is resolved through DocumentType.getType, and each group of related types
 * maps to one family of print classes. Within a family the page size picks the full, 80-sign or
 * 59-sign variant, and printing to a file always takes the full variant whatever the width. The
 * chosen object is filled by create with the document id before it is returned, so callers get
 * either a loaded print or null.
 */
package pl.zallatia.android.wapromobile.printing;

import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.prints.FinancialDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.FinancialDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.FinancialDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.OfferDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.OfferDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.OfferDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.OrderDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.OrderDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.OrderDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.ProformaInvoiceDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.ProformaInvoiceDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.ProformaInvoiceDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.TradeDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.TradeDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.TradeDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.WarehouseDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.WarehouseDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.WarehouseDocumentPrint80sign;

public class  DocumentPrintFactory {

	/**
	 * Defaults the page size to Page136Sign, so this overload only produces the full-width
	 * variants.
	 */
	public static PrintBase getDocumentPrint(Integer documentId,  Integer documentTypeId, PrintOptionsBase printOptions) throws Exception{
		return getDocumentPrint(documentId, documentTypeId, printOptions, PageSize.Page136Sign);
	}
	
	public static PrintBase getDocumentPrint(Integer documentId,  Integer documentTypeId, PrintOptionsBase printOptions, PageSize pageSize) throws Exception{
		// Read once before the switch; when true it overrides pageSize for every document family.
		boolean printToFile = printOptions.isPrintToFile();
		
		PrintBase printDocument = null;
		
		// A type with no case below, or a page size that no branch matches, leaves printDocument
		// null.
		switch (DocumentType.getType(documentTypeId)) {
			case Faktura:
				// Faktura and Paragon share the trade print classes and differ only in the boolean
				// passed to the constructor, which is false here and true for Paragon.
				if(pageSize == PageSize.Page136Sign || printToFile){
					printDocument = new TradeDocumentPrint(printOptions, false);
				}else if(pageSize == PageSize.Page80Sign){
					printDocument = new TradeDocumentPrint80sign(printOptions, false);
				}else if(pageSize == PageSize.Page59Sign){
					printDocument = new TradeDocumentPrint59sign(printOptions, false);
				}
				
				break;
			case Paragon:
				if(pageSize == PageSize.Page136Sign || printToFile){
					printDocument = new TradeDocumentPrint(printOptions, true);
				}else if(pageSize == PageSize.Page80Sign){
					printDocument = new TradeDocumentPrint80sign(printOptions, true);
				}else if(pageSize == PageSize.Page59Sign){
					printDocument = new TradeDocumentPrint59sign(printOptions, true);
				}
				
				break;
				
			// Both order types use the same print classes, with no extra flag.
			case ZamowienieDost:
			case ZamowienieOdb:
				if(pageSize == PageSize.Page136Sign || printToFile){
					printDocument = new OrderDocumentPrint(printOptions);
				}else if(pageSize == PageSize.Page80Sign){
					printDocument = new OrderDocumentPrint80sign(printOptions);
				}else if(pageSize == PageSize.Page59Sign){
					printDocument = new OrderDocumentPrint59sign(printOptions);
				}
				
				break;
				
			// Kp and Kw share the financial print classes.
			case Kp:
			case Kw:
				if(pageSize == PageSize.Page136Sign || printToFile){
					printDocument = new FinancialDocumentPrint(printOptions);
				}else if(pageSize == PageSize.Page80Sign){
					printDocument = new FinancialDocumentPrint80sign(printOptions);
				}else if(pageSize == PageSize.Page59Sign){
					printDocument = new FinancialDocumentPrint59sign(printOptions);
				}
				
				break;
				
			// All the warehouse document types listed here share one family of print classes.
			case Su:
			case Wz:
			case Mw:
			case RW:
			case PW:
			case PZ:
			case REM:
				if(pageSize == PageSize.Page136Sign || printToFile){
					printDocument = new WarehouseDocumentPrint(printOptions);
				}else if(pageSize == PageSize.Page80Sign){
					printDocument = new WarehouseDocumentPrint80sign(printOptions);
				}else if(pageSize == PageSize.Page59Sign){
					printDocument = new WarehouseDocumentPrint59sign(printOptions);
				}
				
				break;
			case Offer:
				if(pageSize == PageSize.Page136Sign || printToFile){
					printDocument = new OfferDocumentPrint(printOptions);
				}else if(pageSize == PageSize.Page80Sign){
					printDocument = new OfferDocumentPrint80sign(printOptions);
				}else if(pageSize == PageSize.Page59Sign){
					printDocument = new OfferDocumentPrint59sign(printOptions);
				}

				break;
			case ProformaInvoice:
				if(pageSize == PageSize.Page136Sign || printToFile){
					printDocument = new ProformaInvoiceDocumentPrint(printOptions);
				}else if(pageSize == PageSize.Page80Sign){
					printDocument = new ProformaInvoiceDocumentPrint80sign(printOptions);
				}else if(pageSize == PageSize.Page59Sign){
					printDocument = new ProformaInvoiceDocumentPrint59sign(printOptions);
				}

				break;
		}
		// create runs only on a constructed print, so a null result means nothing was built or
		// loaded; any exception from a constructor or from create propagates to the caller.
		if(printDocument != null){
			printDocument.create(documentId);
		}
		return printDocument;
	}
}
