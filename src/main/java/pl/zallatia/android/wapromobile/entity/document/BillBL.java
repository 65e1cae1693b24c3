/*
 * Keeps a bill in step with the document it settles and turns the document's current payment into
 * cash financial documents. The Document constructor either creates an income bill or reuses the
 * document's existing one, then overwrites its number, dates, gross and currency amounts and works
 * out the paid flag. updateFinancialDocument later reads that bill and the document together. It
 * creates or updates a Kp or Kw document and adds the current payment to the recorded payments.
 * The static totals sum the amount still to pay over one customer's stored bills.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Exception.LibraryException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocDetailRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class BillBL
{
	/**
	 * The bill being worked on; it stays null only after the no-argument constructor.
	 */
	private Bill _bill = null;
	/**
	 * Set only by the Document constructor; updateFinancialDocument reads it on every path, so
	 * instances built from a Bill alone cannot use that method.
	 */
	private Document _baseDocument = null;

	private boolean _selected = false;

	public BillBL() throws Exception
	{
	}

	public BillBL(Document baseDocument) throws Exception
	{
		this.setSelected(false);
		_baseDocument = baseDocument;
		// A document without a bill gets a new income bill tied to its payer, document id, current
		// user and creation date; an existing bill keeps those values.
		if ( baseDocument.getBill()==null)
		{
			_bill = new Bill();
			_bill.setType(BillType.KBillTypeIncome.getValue());
			_bill.setPayerId(baseDocument.getPayerId());
			_bill.setDocumentId(baseDocument.getDocumentId());
			_bill.setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());
			Date createDate = Cloner.clone(baseDocument.getCreateDate());
			_bill.setCreateDate(createDate);
		}
		else
			_bill = baseDocument.getBill();

		// These fields are refreshed from the document on both paths, so later edits to the
		// document carry over to the bill.
		_bill.setNumber(baseDocument.getNumber());
		Date issueDate = Cloner.clone(baseDocument.getIssueDate());
		_bill.setIssueDate(issueDate);
		Date paymentDate = Cloner.clone(baseDocument.getPaymentDate());
		_bill.setPaymentDate(paymentDate);
		BigDecimal worthGross  = Cloner.clone(baseDocument.getWorthGross());
		_bill.setWorthGross(worthGross);
		BigDecimal currPayAmount = Cloner.clone(baseDocument.getCurrentPayAmount());
		_bill.setCurrPayAmount(currPayAmount);
		BigDecimal currencyWorthGross  = Cloner.clone(baseDocument.getCurrencyWorthGross());
		_bill.setCurrencyWorthGross(currencyWorthGross);
		BigDecimal currentPayCurrencyAmount = Cloner.clone(baseDocument.getCurrentPayCurrencyAmount());
		_bill.setCurrentPayCurrencyAmount(currentPayCurrencyAmount);
		// For a new bill, currency payments are seeded from the same current-pay currency amount
		// as the line above, not from a separate payments field. An existing bill keeps its own.
		if ( baseDocument.getBill()==null)
			_bill.setCurrencyWorthPayments(Cloner.clone(baseDocument.getCurrentPayCurrencyAmount()));

		String currencySymbol = Cloner.clone(baseDocument.getCurrencySymbol());
		_bill.setCurrencySymbol(currencySymbol);
		BigDecimal currencyConverter = Cloner.clone(baseDocument.getCurrencyConverter());
		_bill.setCurrencyConverter(currencyConverter);

		// The bill counts as paid when the gross worth minus recorded payments plus the current
		// payment, each step passed through SysUtils.zaokr with 2, is under 0.01 in absolute
		// value; a final difference of 0.005 or -0.005 marks it paid, and 0.01 does not.
		double bwP = _bill.getWorthPayments().doubleValue();
		double bcPA = _bill.getCurrPayAmount().doubleValue();
		double bwPA = SysUtils.zaokr(bwP + bcPA, 2);
		double bwPG = SysUtils.zaokr(_bill.getWorthGross().doubleValue() - bwPA, 2);
		boolean isPaid = Math.abs(bwPG) < 0.01;
		_bill.setisPaid(isPaid);
	}

	/**
	 * Wraps a bill with no source document, which is enough for selection, counts and the totals.
	 */
	public BillBL(Bill bill) throws Exception
	{
		_bill = bill;
	}

	public Bill getBill()
	{
		return _bill;
	}

	public boolean isSelected()
	{
		return _selected;
	}

	public void setSelected(boolean isSelected)
	{
		_selected = isSelected;
	}

	/**
	 * Counts stored financial documents of the given type linked to this bill's id, opening a new
	 * repository on each call.
	 */
	public int getFinancialDocumentsCount(DocumentType financialDocumentType) throws Exception
	{
		FinancialDocumentRepository documentRepository = new FinancialDocumentRepository(null);
		return documentRepository.getFinancialDocumentsCount(financialDocumentType, _bill.getBillId());
	}

	public int getFinancialDocumentId() throws Exception
	{
		FinancialDocDetailRepository documentRepository = new FinancialDocDetailRepository(null);
		return documentRepository.getFinancialDocumentId(_bill.getBillId());
	}

	static public BigDecimal[] totalReceivables(Integer customerId) throws LibraryException, Exception
	{
		BigDecimal[] values = countTotal(customerId, BillType.KBillTypeIncome);
		return values;
	}

	static public BigDecimal[] totalLiabilities(Integer customerId) throws LibraryException, Exception
	{
		BigDecimal[] values = countTotal(customerId, BillType.KBillTypeOutcome );
		return values;
	}


	/**
	 * Sums WorthToPay over every stored bill of the customer and type, and separately over those
	 * whose payment date is before the moment of the check. Bills of 100 due yesterday and 50 due
	 * tomorrow give {150, 100}; no bills give {0, 0}. Index 0 holds the total and index 1 the
	 * overdue part, both built from the double sums.
	 */
	private static BigDecimal[] countTotal(Integer customerId, BillType billType) throws LibraryException, Exception
	{
		double valueTotal = 0.0;
		double valueOverDue = 0.0;
		BillRepository billRepository = new BillRepository(null);
		List<Bill> billsTotalToPay = billRepository.getBillList(customerId, billType);
		double worthToPay = 0.0;
		for (Bill bill : billsTotalToPay)
		{
			worthToPay = bill.WorthToPay();
			valueTotal += worthToPay;
			Date from = new Date();
			if ( bill.getPaymentDate().before(from))
				valueOverDue += bill.WorthToPay();
		}
		return(new BigDecimal[]{new BigDecimal(valueTotal), new BigDecimal(valueOverDue)});
	}

	/**
	 * Records the document's current payment as a cash financial document; the status picks
	 * between a first save and an edit.
	 */
	public void updateFinancialDocument(DocumentStatus documentStatus) throws Exception
	{

		// On a first save a Kp is made only for a positive current payment, and the amount goes to
		// the document's payments but not to the bill's own.
		if ( documentStatus ==  DocumentStatus.KDocumentNotExists)
		{
			if (_bill.getCurrPayAmount().doubleValue() > 0.0)
			{
				FinancialDocumentBL financialDocumentBL;
				Date documentDate = Cloner.clone(_baseDocument.getCreateDate());
				financialDocumentBL =  new FinancialDocumentBL(_baseDocument.getCustomerId(), DocumentType.Kp, documentDate);
				financialDocumentBL.setIsCreateVisit(false);
				financialDocumentBL.setCurrencySymbol(_baseDocument.getCurrencySymbol());
				financialDocumentBL.setCurrencyConverter(_baseDocument.getCurrencyConverter());

				financialDocumentBL.setCurrencyAmount(_baseDocument.getCurrentPayCurrencyAmount());
				List<Bill> billsToPay = new ArrayList<Bill>();
				billsToPay.add(_bill);
				boolean isKZ = false;
				// The new document covers just this one bill, with isKZ passed as false.
				FinancialDocument financialDocument = financialDocumentBL.createFinancialDocument(billsToPay, isKZ);
				_bill.addFinancialDocument(financialDocument);
				BigDecimal payAmount = Cloner.clone(_bill.getCurrPayAmount());
				_baseDocument.AddPayment(payAmount);
			}
		}
		else
		{
			// On an edit only documents paid by cash are handled. The branch depends on how many
			// Kp documents are stored for the bill; any count other than 0 or 1 leaves everything
			// untouched.
			if ( _baseDocument.isPaidByCash() )
			{
				double worthToPay = SysUtils.zaokr(_bill.WorthToPay(), 2);
				int count = getFinancialDocumentsCount(DocumentType.Kp);
				// With one stored Kp, something still to pay and a financial document held in
				// memory, the first document is updated from the bill and becomes the only linked
				// one. The current payment is then added to both the bill and the document.
				if ( count == 1 )
				{
					if ( Math.abs(worthToPay) >= 0.01 )
					{
						List<FinancialDocument> financialDocumentList = _bill.getFinancialDocument();
						if ( financialDocumentList.size() > 0)
						{
							FinancialDocumentBL financialDocumentBL = (FinancialDocumentBL) financialDocumentList.get(0);
							financialDocumentBL.updateFinancialDocument(_bill);
							_bill.clearFinancialDocumentList();
							_bill.addFinancialDocument(financialDocumentBL);
							BigDecimal payment1 = Cloner.clone(_bill.getCurrPayAmount());
							_bill.AddPayment(payment1);
							BigDecimal payment2 = Cloner.clone(_bill.getCurrPayAmount());
							_baseDocument.AddPayment(payment2);
						}
					}
				}
				else if ( count == 0 )
				{
					// With no stored Kp and a positive gross, a Kp is created only if the bill
					// allows automatic creation, and payments are added only when something
					// remains to pay.
					if ( _baseDocument.getWorthGross() .doubleValue() > 0.0)
					{
						if ( _bill.isAutomaticCreateNewKP() )
						{
							FinancialDocumentBL financialDocumentBL;
							financialDocumentBL =  new FinancialDocumentBL(_baseDocument.getCustomerId(), DocumentType.Kp, _baseDocument.getCreateDate());
							financialDocumentBL.setIsCreateVisit(false);
							financialDocumentBL.setCurrencySymbol(_baseDocument.getCurrencySymbol());
							financialDocumentBL.setCurrencyConverter(_baseDocument.getCurrencyConverter());

							financialDocumentBL.setCurrencyAmount(_baseDocument.getCurrentPayCurrencyAmount());
							List<Bill> billsToPay = new ArrayList<Bill>();
							billsToPay.add(_bill);
							boolean isKZ = false;
							FinancialDocument financialDocument = financialDocumentBL.createFinancialDocument(billsToPay, isKZ);
							_bill.addFinancialDocument(financialDocument);

							if ( Math.abs(worthToPay) >= 0.01 )
							{
								BigDecimal payment1 = Cloner.clone(_bill.getCurrPayAmount());
								_bill.AddPayment(payment1);
								BigDecimal payment2 = Cloner.clone(_bill.getCurrPayAmount());
								_baseDocument.AddPayment(payment2);
							}
						}
					}
					else if ( Math.abs(worthToPay) >= 0.01 )
					{
						// With a zero or negative gross and a nonzero remainder, the sign picks
						// the kind: a remainder of 12.50 gives a Kp and -12.50 gives a Kw.
						FinancialDocumentBL  financialDocumentBL = new FinancialDocumentBL(_baseDocument.getCustomerId(), worthToPay > 0.0 ? DocumentType.Kp : DocumentType.Kw, _baseDocument.getCreateDate());
						financialDocumentBL.setIsCreateVisit(false);
						financialDocumentBL.setCurrencySymbol(_baseDocument.getCurrencySymbol());
						financialDocumentBL.setCurrencyConverter(_baseDocument.getCurrencyConverter());

						financialDocumentBL.setCurrencyAmount(_baseDocument.getCurrentPayCurrencyAmount());
						List<Bill> billsToPay = new ArrayList<Bill>();
						billsToPay.add(_bill);
						boolean isKZ = false;
						FinancialDocument financialDocument = financialDocumentBL.createFinancialDocument(billsToPay, isKZ);

						_bill.addFinancialDocument(financialDocument);
						BigDecimal payment1 = Cloner.clone(_bill.getCurrPayAmount());
						_bill.AddPayment(payment1);
						BigDecimal payment2 = Cloner.clone(_bill.getCurrPayAmount());
						_baseDocument.AddPayment(payment2);
					}
				}
			}
		}
	}
}
