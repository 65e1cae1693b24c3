/*
 * Prints a stored trade document on a fiscal printer, using one of two printer drivers chosen by
 * the protocol given to the constructor. print loads the document and its lines into fields, then
 * picks a path by document type and protocol: receipts go to the thermal driver or the POSNET
 * driver, and invoices go only to the POSNET driver. Each path builds a VAT-rate-to-printer-code
 * map from a parameter, creates and initialises the driver, and sends the header, the lines and
 * the closing data in a fixed order. The path stops at the first step that returns false and then
 * cancels the open transaction if a driver exists. Failures return false and leave a Polish text
 * in message, which is read through getMessage.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ValueFormatter;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterProtocol;
import pl.zallatia.android.wapromobile.printing.fiskalPrinter.FiscalPrinter;
import pl.zallatia.android.wapromobile.printing.fiskalPrinter.FiscalPrinterPosnetProtocol;
import pl.zallatia.android.wapromobile.printing.fiskalPrinter.ReceiptPrintError;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * Keeps the per-print state in fields: the document, its lines, the tax map and the driver. Each
 * print call overwrites them, so the private steps only work after print has loaded a document.
 */
public class FiscalDocumentPrint
{
	//#region Constants

	private static final String MSG_COMUNICATION_ERROR = "Błąd komunikacji z drukarką fiskalną";
	private static final String MSG_ERROR_DEVICE = "Błąd mechanizmu drukującego";
	private static final String MSG_EMPTY_VAT = "Brak definicji stawek VAT dla drukarki fiskalnej";
	private static final String MSG_EMPTY_CODE_VAT = "Brak definicji kodu dla stawki VAT = %s";
	private static final String MSG_ERROR_HEADER = "Błąd transmisji nagłówka";
	private static final String MSG_ERROR_IN_POS = "Błąd w %d pozycji (%s).";
	private static final String MSG_ERROR_STOPKA = "Błąd transmisji stopki";
	private static final String MSG_NO_PAPER = "Brak papieru";
	private static final String MSG_NOT_DETAILS="Brak pozycji na paragonie";
	private static final String MSG_ONLY_INVOICE="Dla danego typu drukarki można drukowac tylko faktury.";

	private static final String TEXT_PAYMENT_FORM = "Sposób zapłaty";
	/**
	 * Filled with %d, so the payment term passed in must be an integral type, or String.format
	 * throws IllegalFormatConversionException.
	 */
	private static final String TEXT_PAYMENT_DATE = "Termin: %d dni upływa";

	private static final String CRLF_STRING = "\r\n";

	//#endregion Constants


	private PrinterConfiguration _printerConfig = null;
	private Document _document = null;
	private List<DocumentDetail> _docDetails = null;
	
	/**
	 * initPrinter creates only the driver that matches _protocol, so on any given path only one of
	 * these two fields is used.
	 */
	private FiscalPrinter _printer = null;
	private FiscalPrinterPosnetProtocol _printerPosnet = null;
	
	private IConnection _connection;
	private PrinterProtocol _protocol;

	/**
	 * Maps VAT rate text to the printer's tax code, for example "23" to "A". prepareTaxCodes
	 * rebuilds it at the start of every printing path.
	 */
	private HashMap<String, String> m_taxCodes;

	/**
	 * Set only on failure paths, so it is meaningful after a method has returned false.
	 */
	private String message;


    /**
     * The protocol is fixed for the life of the instance. It decides both which driver initPrinter
     * creates and which document types print can handle.
     */
    public FiscalDocumentPrint(IConnection connection, PrinterProtocol protocol)
    {
        _connection = connection;
        _protocol = protocol;
        m_taxCodes = new HashMap<String, String>();
    }

	//#region Initialization

    private boolean initPrinter() {
        if (_printerConfig == null) {
            _printerConfig = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(), true);
        }

        if (_printerConfig != null) {
            _printerConfig.loadPreferences();
        }

        int codePage = _printerConfig.getCodePage();
        if (_protocol == PrinterProtocol.None) // check protocol NONE
        {
            return false;
        } else if (_protocol == PrinterProtocol.THERMAL) {
            _printer = new FiscalPrinter(_connection, codePage);
            return _printer.init();
        } else if (_protocol == PrinterProtocol.POSNET) {
            _printerPosnet = new FiscalPrinterPosnetProtocol(_connection, codePage);
            return _printerPosnet.init();
        } else {
            return false;
        }

    }

    private void setMessage(String msg) {
        message = msg;
    }

    public String getMessage() {
        return message;
    }


    /**
     * Pobieranie dokumentu do obiektów cache
     *
     * @param documentId Identyfikator dokumentu
     * @return false, jeśli nie udało się pobrać dokument, true - operacja wykonana
     */
    private boolean getDocument(Integer documentId) throws Exception {
        boolean result = true;
        // A document that is not found in the trade-document context returns false and leaves
        // message unchanged.
        _document = Document.find(documentId, DocumentContextType.TradeDocument);

        if (_document == null) {
            result = false;
        }

        if (result) {
            _docDetails = _document.getDocumentDetailsList();
            // A document with no lines also fails, and this case sets MSG_NOT_DETAILS.
            if (_docDetails.size() <= 0) {
                result = false;
            }
            if (!result) {
                setMessage(MSG_NOT_DETAILS);
            }
        }

        return result;
    }


    //#endregion Initialization

    private boolean prepareTaxCodes() throws Exception {
        boolean retValue = true;
        String[] taxCodes;
        // Cleared first so that codes from a previous print on this instance cannot survive into
        // this one.
        m_taxCodes.clear();

        String taxCodesPar = ParameterManager.getString(ParameterType.FiscalPrinterTaxRates).trim();

        if (taxCodesPar.length() > 0) {
            taxCodes = taxCodesPar.split(";");
            for (String rateDesc: taxCodes) {
                String[] descs = rateDesc .split(",");
                m_taxCodes.put(descs[0], descs[1]);
            }
        }

        if (m_taxCodes.size() <= 0) {
            retValue = false;
        }

        return retValue;
    }
    
	private String GetTaxCode(String taxRate)
	{
		// "\0" marks a rate that has no code. Callers test for it with ==, which matches because
		// result is then this same interned literal object. If the rate is found, the stored code
		// is returned instead.
		String result = "\0";
		if (m_taxCodes.containsKey(taxRate)) {
			result = m_taxCodes.get(taxRate);
		}
		else {
			// Second lookup normalises the rate through an int, so a stored "08" finds a key
			// written as "8". A rate that is not a whole number skips this lookup.
			try {
				String alternate = String.format("%d", Integer.parseInt(taxRate));
				if (m_taxCodes.containsKey(alternate)) {
					result = m_taxCodes.get(alternate);
				}
			} catch (NumberFormatException e) {
				// brak kodu dla stawki
			}
		}
		return result;
	}

	/**
	 * Drukowanie paragonu lub faktury
	 * 
	 * @param documentId Identyfikator dokumentu
	 * @return true, jeśli drukowanie wykonano pomyślnie, false - wystąpił błąd
	 * @throws Exception
	 */
	public boolean print(Integer documentId) throws Exception
	{
		// When the document or its lines cannot be loaded, no printer path is chosen and the
		// result stays false.
		boolean result = getDocument(documentId);
		if (result)
		{
			DocumentType documentType = DocumentType.getType(_document.getType());
			

			switch (documentType)
			{
				// Invoices print only over POSNET. The thermal protocol returns false here without
				// setting a message.
				case Faktura:
				{
					if ( _protocol == PrinterProtocol.POSNET) {
						result = printInvoicePosnet();
					} else {
						result = false;
					}
				}
				break;
				// Receipts use the thermal or the POSNET driver. For any other protocol neither
				// branch runs, and result stays true from getDocument.
				case Paragon:
				{
					if ( _protocol == PrinterProtocol.THERMAL) {
						result = printReceipt(documentId);
					}
					else if (_protocol == PrinterProtocol.POSNET) {
						result = printReceiptPosnet();
					}
				}
				break;

				default:
				{
					// Every other document type is refused with MSG_ONLY_INVOICE.
					result = false;
					setMessage(MSG_ONLY_INVOICE);
				}
				break;
			}

		}

		return result;
	}

    /**
     * Sends a POSNET receipt in this order: tax map, driver init, header, lines, buyer NIP,
     * payment form, transaction end, additional info lines, and the closing endAddInfo call. Each
     * step runs only if all earlier ones succeeded.
     */
    private boolean printReceiptPosnet() throws Exception {
        boolean result = true;
        try {
            if (!prepareTaxCodes()) {
                result = false;
                setMessage(MSG_EMPTY_VAT);
            }

            if (result) {
                result = initPrinter();
            }

            if (result) {
                result = printReceiptHeaderPosnet();
            }

            if (result) {
                result = printLinesDataPosnet();
            }

            if (result) {
                result = printBuyerNipDataPosnet();
            }

            if (result) {
                result = printPaymentFormDataPosnet();
            }

            if (result) {
                result = printTransactionEndPosnet();
            }

            if (result) {
                result = printAdditionalInfoPosnet();
            }

            if (result)
            {
                // A false from this final driver call also counts as failure and leads to the
                // cancel below.
                result = _printerPosnet.endAddInfo();
            }

            // A step that returned false leaves the receipt open on the device, so it is cancelled
            // here. The null check covers a failure in prepareTaxCodes on a fresh instance, before
            // any driver was created.
            if (!result && _printerPosnet != null) {
                _printerPosnet.printTransactionCancel();
            }
        }

        catch(Exception e) {
            // _printerPosnet is still null here if the failure came before initPrinter created it;
            // then there is nothing to cancel and e is rethrown as it is.
            if (_printerPosnet != null)
                _printerPosnet.printTransactionCancel();
            throw e;
        }

        return result;


    }

    /**
     * Sends a POSNET invoice: header, buyer data, invoice number, lines, payment form and due date
     * as free text, and transaction end. Unlike the receipt path, it has no additional info or
     * endAddInfo step. Failure and exception handling match printReceiptPosnet.
     */
    private boolean printInvoicePosnet() throws Exception {
        boolean result = true;
        try {
            if (!prepareTaxCodes()) {
                result = false;
                setMessage(MSG_EMPTY_VAT);
            }

            if (result) {
                result = initPrinter();
            }

            if (result) {
                result = printInvoiceHeaderPosnet();
            }

            if (result) {
                result = printInvoiceBuyerDataPosnet();
            }

            if (result) {
                result = printInvoiceNumberDataPosnet();
            }

            if (result) {
                result = printLinesDataPosnet();
            }

            if (result) {
                result = printPaymentFormDateFV();
            }

            if (result) {
                result = printTransactionEndPosnet();
            }

            if (!result && _printerPosnet != null) {
                _printerPosnet.printTransactionCancel();
            }
        }

        catch(Exception e) {
            // The transaction is cancelled before rethrowing, so an exception in any step does not
            // leave an invoice open on the device.
            if (_printerPosnet != null)
                _printerPosnet.printTransactionCancel();
            throw e;
        }

        return result;
    }

    /**
     * Reads the configured number of invoice copies, creating the configuration if this method
     * runs before initPrinter.
     */
    private boolean printInvoiceHeaderPosnet() throws UnsupportedEncodingException, InterruptedException {
        boolean result = true;

        if (_printerConfig == null) {
            _printerConfig = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(), true);
        }

        Integer copies = 1;
        // The configured count includes the original, so one is subtracted. A setting of 3 sends
        // 2. Results outside 0..9 fall back to 0: a setting of 0 gives -1, and a setting of 11
        // gives 10, and both become 0.
        copies = _printerConfig.getPrintCopyFaktura().intValue() - copies;
        if ( (copies < 0) || (copies > 9) ) {
            copies = 0;
        }

        Integer isOriginal = 0;
        Integer isNet = 1;

        // The header is sent with an empty number. The real document number goes out later through
        // printInvoiceNumberDataPosnet.
        String number = "";

        Integer logicalPaperOut = 0;
        // Every POSNET step follows the same pattern: on false it stores a fixed Polish text plus
        // the driver's error message on a new line, and returns false.
        result = _printerPosnet.printInvoiceHeader(number, copies, isNet, isOriginal, logicalPaperOut);

        if (!result) {
            setMessage("Błąd transmisji nagłówka faktury" + "\n" + _printerPosnet.getErrorMessage());
            return result;
        }

        return result;

    }

    private boolean printReceiptHeaderPosnet() throws UnsupportedEncodingException, InterruptedException {
        boolean result = true;

        Integer isVAT = 1;
        Integer isLogo = 0;

        result = _printerPosnet.printReceiptHeader(isVAT, isLogo);

        if (!result) {
            setMessage("Błąd transmisji nagłówka paragonu" + "\n" + _printerPosnet.getErrorMessage());
            return result;
        }

        return result;

    }

    /**
     * Builds the buyer block from the customer record. Null parts become empty strings, and the
     * other parts are trimmed.
     */
    private boolean printInvoiceBuyerDataPosnet() throws UnsupportedEncodingException, InterruptedException {
        boolean result = true;

        Customer customer = _document.getCustomer();
        String nazwa = customer.getFullName();
        // The name falls back from the full name, to the short name, to the literal "BRAK DANYCH",
        // so the printer never receives an empty name.
        nazwa = (nazwa == null ? "" : customer.getFullName().trim());

        if (nazwa.isEmpty()) {
            nazwa = (customer.getName() == null) ? "" : customer.getName().trim();
        }

        if (nazwa.isEmpty()) {
            nazwa = "BRAK DANYCH";
        }

        String nip = "";

        if (customer.getNip() != null) {
            nip = customer.getNip().trim();
        }

        String adres = "";
        adres += customer.getStreet() == null ? "" : customer.getStreet().trim();
        adres += " ";
        adres += (customer.getLocumNumber() == null) ? "" : customer.getLocumNumber().trim();
        adres += customer.getPostalCode() == null ? "" : customer.getPostalCode().trim();
        adres += " ";
        adres += customer.getCity() == null ? "" : customer.getCity().trim();

        // Where the buyer block is printed comes from the printer configuration. It is passed to
        // the driver together with -1.
        Integer position = _printerConfig.getPositionBuyer();
        result = _printerPosnet.printBuyerData(nazwa, nip, adres, position, -1);

        if (!result) {
            setMessage("Błąd transmisji danych nabywcy" + "\n" + _printerPosnet.getErrorMessage());
            return result;
        }

        return result;

    }

    private boolean printInvoiceNumberDataPosnet() throws UnsupportedEncodingException, InterruptedException {
        boolean result = true;

        Integer position = _printerConfig.getPositionNumber();
        // The number is sent exactly as stored on the document, without any shortening.
        String number = _document.getNumber();

        result = _printerPosnet.printNumberData(number, position, -1);

        if (!result) {
            setMessage("Błąd transmisji numeru faktury" + "\n" + _printerPosnet.getErrorMessage());
            return result;
        }

        return result;


    }

    private boolean printTransactionEndPosnet() throws UnsupportedEncodingException, InterruptedException {
        boolean result = true;

        double billAmount;
        double paragonAmount = 0.00;

        // The amount paid is used when it is positive; otherwise the document's gross worth is
        // used. For example, payments of 0 and a gross of 123.45 give 123.45.
        // printPaymentFormDataPosnet uses the same rule, so the payment sent matches the total
        // closed here.
        if (_document.getWorthPayments().doubleValue() > 0) {
            billAmount = _document.getWorthPayments().doubleValue();
        } else {
            billAmount = _document.getWorthGross().doubleValue();
        }

        DocumentType documentType = DocumentType.getType(_document.getType());
        // Only receipts pass the bill amount as the second value. Invoices keep 0.00.
        if (documentType == DocumentType.Paragon) {
            paragonAmount = billAmount;
        }

        result = _printerPosnet.printTransactionEnd(billAmount, paragonAmount);

        if (!result) {
            setMessage("Błąd podczas zakończenia transakcji" + "\n" + _printerPosnet.getErrorMessage());
            return result;
        }

        return result;

    }

    private boolean printAdditionalInfoPosnet() throws UnsupportedEncodingException, InterruptedException {

        boolean result = true;

        String docNumber = _document.getNumber();

        // The document number is cut to 40 characters and then prefixed with "#", so the line can
        // be up to 41 characters.
        if (docNumber.length() > 40) {
            docNumber = docNumber.substring(0, 40);
        }

        String linia = String.format("#%s", docNumber);
        // Builds the due-date line. A term of 14 gives "Termin: 14 dni upływa " followed by the
        // payment date as formatted by Conversion.DateToStr.
        String infoLG = String.format(TEXT_PAYMENT_DATE, _document.getPaymentTerm()) + " " + Conversion.DateToStr(_document.getPaymentDate());

        // A failure here sets the message but does not return, so the number line below is still
        // attempted. If both lines fail, the second message replaces the first.
        result = _printerPosnet.printAdditionalInfo("25", infoLG);

        if (!result) {
            setMessage("Błąd podczas transakcji" + "\n" + _printerPosnet.getErrorMessage());
        }

        // numer dokumentu drukowany również po błędzie poprzedniego wiersza
        if (!_printerPosnet.printAdditionalInfo("25", linia)) {
            setMessage("Błąd podczas transakcji" + "\n" + _printerPosnet.getErrorMessage());
            result = false;
        }

        return result;

    }

    private boolean printBuyerNipDataPosnet() throws UnsupportedEncodingException, InterruptedException {
        boolean result = true;

        Customer customer = _document.getCustomer();

        String nip = "";

        if (customer.getNip() != null) {
            nip = customer.getNip().trim();
        }

        // A NIP that is missing or blank after trimming is not sent at all, and the step succeeds.
        if (nip.length() > 0) {
            result = _printerPosnet.printBuyerNipData(nip);
            if (!result) {
                setMessage("Błąd transmisji numeru NIP nabywcy" + "\n" + _printerPosnet.getErrorMessage());
                return result;
            }
        }

        return result;
    }

    /**
     * Sends each document line to the POSNET driver and stops at the first line that fails. Names
     * are cut to 40 characters. A rate with no code in m_taxCodes ends the loop with
     * MSG_EMPTY_CODE_VAT, and a driver failure returns at once with a message that includes the
     * line position.
     */
    private boolean printLinesDataPosnet() throws Exception {
        boolean result = true;

        int quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        DocumentDetail currentDetail;
        BigDecimal quantity;
        BigDecimal worth;
        BigDecimal convertion;
        BigDecimal unitWorth;

        MeasureUnit measureUnit;
        String unitName;

        int listSize = _docDetails.size();

        for (int i = 0; result && (i < listSize); i++) {
            currentDetail = _docDetails.get(i);
            String productName = currentDetail.getProductWarehouse().getProduct().getName();

            if (productName.length() > 40) {
                productName = productName.substring(0, 40);
            }

            convertion = currentDetail.getConversionRate();
            // Converts the stored quantity into the line's unit by dividing by the conversion rate
            // at 34-digit precision. For example, 24 units with a rate of 12 give 2. A zero rate
            // makes divide throw ArithmeticException.
            quantity = currentDetail.getQuantity().divide(convertion, MathContext.DECIMAL128);
            String quantityString = Conversion.trimTrailingZeros(DocumentMath.roundToText(quantity, quantityDecPlaces));

            measureUnit = MeasureUnit.find(currentDetail.getUnitId());
            String unit = "";

            if (measureUnit != null) {
                unitName = measureUnit.getName();
                unit = unitName.substring(0, unitName.length() > 4 ? 4 : unitName.length());
                if (!quantityString.contains(".")) {
                    quantityString = quantityString + ".";
                }
                unit = String.format("%s %s", quantityString, unit);

                if (unit.length() > 16) {
                    unit = unit.substring(0, 16);
                }
            }

            String taxCode = GetTaxCode(currentDetail.getTaxCode());

            // The marker returned by GetTaxCode for a missing rate, compared by reference.
            if (taxCode == "\0") {
                result = false;
                setMessage(String.format(MSG_EMPTY_CODE_VAT, currentDetail.getTaxCode()));
            } else {
                worth = currentDetail.getWorthGrossAllDiscounts();
                unitWorth = currentDetail.getGrossPriceAllDiscounts();

                // The driver receives the unit gross price after all discounts and the converted
                // quantity, both as doubles.
                result = _printerPosnet.printLineData(productName, taxCode, unitWorth.doubleValue(), quantity.doubleValue());

                if (!result) {
                    // i + 1 reports the line's position counting from one.
                    setMessage(String.format(MSG_ERROR_IN_POS, i + 1, productName) + "\n" + _printerPosnet.getErrorMessage());
                    return result;
                }
            }

        }

        return result;

    }

    /**
     * Prints the payment form name and the due date as two free-text lines. The payment form is
     * looked up in the cached dictionary by the document's form id. The date is formatted as
     * yyyy-MM-dd in the default locale. If the first line fails, the second is not sent.
     */
    public boolean printPaymentFormDateFV() throws UnsupportedEncodingException, InterruptedException {
        boolean result = true;

        CachedDictionaryManager cacheManager = CachedDictionaryManager.getInstance();
        PaymentForm payment = (PaymentForm)cacheManager.getDictionaryElement(EntityType.PaymentForm, _document.getPaymentFormId());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault() );
        String dateStr = dateFormat.format(_document.getPaymentDate());

        result = _printerPosnet.printFreeData("Forma płatności: " + payment.getName());
        if (!result) {
            setMessage("Błąd transmisji formy płatności" + "\n" + _printerPosnet.getErrorMessage());
            return result;
        }

        result = _printerPosnet.printFreeData("Termin płatności: " + dateStr);
        if (!result) {
            setMessage("Błąd transmisji daty płatności" + "\n" + _printerPosnet.getErrorMessage());
        }

        return result;

    }

    private boolean printPaymentFormDataPosnet() throws UnsupportedEncodingException, InterruptedException {
        boolean result = true;

        CachedDictionaryManager cacheManager = CachedDictionaryManager.getInstance();
        PaymentForm payment = (PaymentForm)cacheManager.getDictionaryElement(EntityType.PaymentForm, _document.getPaymentFormId());

        double billAmount;

        if (_document.getWorthPayments().doubleValue() > 0) {
            billAmount = _document.getWorthPayments().doubleValue();
        } else {
            billAmount = _document.getWorthGross().doubleValue();
        }

        // The payment form is sent with the same paid-or-gross amount as
        // printTransactionEndPosnet.
        Integer logicalPaperOut = 0;

        result = _printerPosnet.printPaymentFormData(billAmount, payment.getName(), logicalPaperOut);

        if (!result) {
            setMessage("Błąd transmisji formy płatności" + "\n" + _printerPosnet.getErrorMessage());
            return result;
        }

        return result;


    }

	
	/**
	 * Drukowanie paragonu
	 * 
	 * @param documentId Identyfikator dokumentu
	 * @return true, jeśli drukowanie wykonano pomyślnie, false - wystąpił błąd
	 * @throws Exception
	 */
	private boolean printReceipt(Integer documentId) throws Exception
	{
		// Thermal receipt path: tax map, driver init, header, lines, then the receipt-style
		// finish. documentId is not read; the lines come from the fields loaded by getDocument.
		boolean result = true;

		result = prepareTaxCodes();
		if (!result) {
			result = false;
			setMessage(MSG_EMPTY_VAT);
		}

		if (result)
		{
			result = initPrinter();
		}

		if (result)
		{
			if (!_printer.printReceiptHeader('0', '0', null, null, null))
			{
				result = false;
				setMessage(MSG_ERROR_HEADER);
			}
		}

		if (result)
		{
			result = printLines();
		}

		if (result)
		{
			result = printTransactionFinish(true);
		}

		// Any failure after the driver exists cancels the open receipt through TrsExitCancel.
		if (!result && _printer != null)
		{
			_printer.TrsExitCancel();
		}

		return result;
	}
	
	/**
	 * Drukowanie faktury
	 * 
	 * @param documentId Identyfikator dokumentu
	 * @return true, jeśli drukowanie wykonano pomyślnie, false - wystąpił błąd
	 * @throws Exception
	 */
	public boolean printInvoice(Integer documentId) throws Exception
	{
		// Uses _document and _docDetails left by the last print call, because this method does not
		// load documentId itself. It sends a thermal invoice: header with buyer lines, then
		// positions, then the invoice-style finish.
		boolean result = true;

		result = prepareTaxCodes();
		if (!result) {
			result = false;
			setMessage(MSG_EMPTY_VAT);
		}

		if (result)
		{
			result = initPrinter();
		}

		if (result)
		{
			Customer customer = _document.getCustomer();
			// Three buyer lines: the name, then street with premises number, then postal code with
			// city.
			String[] nabywca = new String[3];
			nabywca[0] = customer.getFullName();
			nabywca[0] = (nabywca[0] == null ? "" : customer.getFullName().trim());
			
			nabywca[1] = (customer.getStreet() == null ? "" : customer.getStreet().trim());
			nabywca[1] += " ";
			nabywca[1] += (customer.getLocumNumber() == null ? "" : customer.getLocumNumber().trim());
			
			nabywca[2] = (customer.getPostalCode() == null ? "" : customer.getPostalCode().trim());
			nabywca[2] += " ";
			nabywca[2] += (customer.getCity() == null ? "" : customer.getCity().trim());
			
			// A name longer than 40 characters is split at the last space within its first 39
			// characters. The rest moves to the front of line two, followed by ", ". If that space
			// is at index 30, line one keeps characters 0–29 and the text after the space starts
			// line two. With no space at all, the split falls at index 39.
			if (nabywca[0].length() > 40)
			{
				int indexSpace = nabywca[0].substring(0, 39).lastIndexOf(" ");
				if (indexSpace == -1)
					indexSpace = 39;
				String tempName = nabywca[0].substring(indexSpace + 1);
				nabywca[0] = nabywca[0].substring(0, indexSpace);
				nabywca[1] = tempName + ", " + nabywca[1];
			}
			// Line two is wrapped into line three the same way. Line three is not shortened.
			if (nabywca[1].length() > 40)
			{
				int indexSpace = nabywca[1].substring(0, 39).lastIndexOf(" ");
				if (indexSpace == -1)
					indexSpace = 39;
				String tempName = nabywca[1].substring(indexSpace + 1);
				nabywca[1] = nabywca[1].substring(0, indexSpace);
				nabywca[2] = tempName + ", " + nabywca[2];
			}
			
			String nip = "NIP: " + (customer.getNip() == null ? "" : customer.getNip().trim());
			String termindPlatnosci = ValueFormatter.formatDateValue(_document.getPaymentDate(), "DS");
			// The ValueFormatter "DS" date has its dots replaced by dashes before it is sent.
			termindPlatnosci = termindPlatnosci.replace(".", "-");
			PaymentForm paymentForm =
				(PaymentForm)CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, _document
						.getPaymentFormId());
			// Every "FV " is removed from the document number, so "FV 12/A" is sent as "12/A".
			if (!_printer.printInvoicetHeader(2, 0, 0, 0, 0, 0, _document.getNumber().replace("FV ", ""), nabywca, nip,
					termindPlatnosci, paymentForm.getName(), "", "", ""))
			{
				result = false;
				setMessage(MSG_ERROR_HEADER);
				_printer.TrsExitCancel();
			}
		}		
		
		if (result)
		{
			result = printLines();
		}

		if (result)
		{
			result = printTransactionFinish(false);
		}

		if (!result && _printer != null)
		{
			_printer.TrsExitCancel();
		}

		return result;
	}
	
	/**
	 * Sends each document line to the thermal driver as a numbered position and stops at the first
	 * failure. It derives the quantity and the tax code the same way as printLinesDataPosnet, but
	 * sends a combined quantity-and-unit text, the gross unit price and the gross line worth.
	 */
	private boolean printLines() throws Exception
	{
		boolean result = true;

		int quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

		int listSize = _docDetails.size();

		int i = 0;
		BigDecimal quantity;
		BigDecimal worth;
		BigDecimal convertion;
		BigDecimal unitWorth;
		DocumentDetail currentDetail;
		MeasureUnit unit;
		String unitName;
		while (result && (i < listSize))
		{
			currentDetail = _docDetails.get(i);
			String productName = currentDetail.getProductWarehouse().getProduct().getName();
			if (productName.length() > 40)
				productName = productName.substring(0, 40);
			
			convertion = currentDetail.getConversionRate();
			quantity = currentDetail.getQuantity().divide(convertion, MathContext.DECIMAL128);
			String ilosc = Conversion.trimTrailingZeros(DocumentMath.roundToText(quantity, quantityDecPlaces));

			unit = MeasureUnit.find(currentDetail.getUnitId());
			String jednostka;
			if (unit != null)
			{
				unitName = unit.getName();
				// The unit name is cut to four characters. A "." is added to whole quantities, and
				// the text is capped at 16 characters. A rounded quantity "2" with the unit
				// "sztuki" becomes "2. sztu". When the unit is not found, an empty text is sent.
				jednostka = unitName.substring(0, unitName.length() > 4 ? 4 : unitName.length());
				if (!ilosc.contains("."))
					ilosc += ".";
				jednostka = String.format("%s %s", ilosc, jednostka);
				if (jednostka.length() > 16)
				{
					jednostka = jednostka.substring(0, 16);
				}
			}
			else
			{
				jednostka = "";
			}

			String taxCode = GetTaxCode(currentDetail.getTaxCode());
			
			if (taxCode == "\0") {
				result = false;
				setMessage(String.format(MSG_EMPTY_CODE_VAT, currentDetail.getTaxCode()));
			}
			else {
				worth = currentDetail.getWorthGrossAllDiscounts();
				unitWorth = currentDetail.getGrossPriceAllDiscounts();

				// Only the first character of the tax code is sent, so codes longer than one
				// character are shortened here.
				result = _printer.printReceiptPosition(i + 1, '0', productName, jednostka, taxCode.charAt(0), unitWorth
						.doubleValue(), worth.doubleValue(), 0);
				if (!result)
				{
					// The driver's last error sets a specific message when it is known. Otherwise
					// the generic position message is used.
					if (!showLastError(_printer))
					{
						setMessage(String.format(MSG_ERROR_IN_POS, i + 1, productName));								
					}
				}
			}
				
			i++;
		}

		return result;
	}

	/**
	 * Closes the thermal transaction. Both amounts are the document's gross worth. A receipt also
	 * sends the "#" number line, the payment form line and the due-date line; an invoice sends
	 * only the amounts.
	 */
	private boolean printTransactionFinish(boolean isParagon) throws Exception
	{
		boolean result = true;

		BigDecimal billAmount = _document.getWorthGross();
		BigDecimal paragonAmount = _document.getWorthGross();
		
		// The NIP is passed to TrsExit as stored, without trimming.
		String nip = (_document.getCustomer().getNip() == null) ? "" : _document.getCustomer().getNip();
		
		// The transaction type depends on whether the buyer has a NIP; a null NIP counts as none.
		int paragonTransType = (nip.length() > 0) ? 52 : 51;
		
		if (isParagon)
		{
			String docNumber = _document.getNumber();
			if (docNumber.length() > 40)
				docNumber = docNumber.substring(0, 40);
			String linia = String.format("#%s", docNumber);
			String infoLG = TEXT_PAYMENT_FORM + " ";
			PaymentForm paymentForm = PaymentForm.find(_document.getPaymentFormId());
			// When the payment form is not found, the line keeps only the "Sposób zapłaty "
			// prefix.
			if (paymentForm != null)
				infoLG += paymentForm.getName();

			String infoTermin = String.format(TEXT_PAYMENT_DATE, _document.getPaymentTerm()) + " ";
			infoTermin += Conversion.DateToStr( _document.getPaymentDate() );

			result = _printer.TrsExit('0', (char)paragonTransType, '0' , '0' , '0', "\0", linia, nip, infoLG, infoTermin, billAmount.doubleValue(), paragonAmount
					.doubleValue(), 0);
		}
		else
		{
			result = _printer.TrsExit('0' , "\0", billAmount.doubleValue(), paragonAmount.doubleValue());
		}


		// An error code without its own text, or no error code at all, falls back to
		// MSG_ERROR_STOPKA.
		if (!result)
		{
			if (!showLastError(_printer))
			{
				setMessage(MSG_ERROR_STOPKA);
			}
		}

		return result;
	}

	

	//#region Helpers

	private boolean showLastError(FiscalPrinter bercaPrinter) throws InterruptedException
	{
		// Maps three driver errors to their messages. It returns true for any error other than
		// KNoError, including errors with no mapped text. In that case callers skip their own
		// message, and message keeps its earlier value.
		ReceiptPrintError lastError = bercaPrinter.GetLastError();
		if (lastError == ReceiptPrintError.ErrPaperOut)
			setMessage(MSG_NO_PAPER);
		else if (lastError == ReceiptPrintError.ErrPrintingMechanism)
			setMessage(MSG_ERROR_DEVICE);
		else if (lastError == ReceiptPrintError.ErrCommunication)
			setMessage(MSG_COMUNICATION_ERROR);


		return lastError != ReceiptPrintError.KNoError;
	}

	//#endregion
}
