/*
 * Holds one document chosen for mailing: its id, type, number, optional customer and price form,
 * recipient addresses and the file path its printout goes to. The path is derived from the number,
 * since setNumber computes a write path. setMailFileNamePath switches the path to the mail folder
 * and records an extension, which getFilePathWithExtension appends.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;

public class DocumentCube 
{
	private PriceForm _priceForm;
	
	private Integer _documentId = null;
	
	private Integer _documentType = null;
	
	private Integer _customerId = null;
	
	private String _number = null;
	
	private String[] _mails = null;

	private String _filePath = null;
	
	private String _fileExtension = null;

	public DocumentCube(Integer id, Integer type, String numer, Integer customerId, PriceForm priceForm)
	{
		this._documentId = id;
		this._documentType = type;
		this._customerId = customerId;
		this._priceForm = priceForm;
		// Goes through setNumber rather than a direct assignment so the file path is computed from
		// the number during construction.
		setNumber(numer);
	}
	
	public DocumentCube(Integer id, Integer type, String numer, Integer customerId)
	{
		this(id,type,numer,customerId, null);
	}

	public DocumentCube(Integer id, Integer type, String numer)
	{
		this(id,type,numer,null, null);
	}
	
	
	public Integer getDocumentId() {
		return _documentId;
	}

	public void setDocumentId(Integer id) {
		this._documentId = id;
	}

	public Integer getDocumentType() {
		return _documentType;
	}

	public void setDocumentType(Integer type) {
		this._documentType = type;
	}
	
	public Integer getCustomerId() {
		return _customerId;
	}

	public void setCustomerId(Integer customerId) {
		this._customerId = customerId;
	}

	public String getNumber() {
		return _number;
	}

	public void setNumber(String _number) {
		this._number = _number;
		// Any later number change overwrites the path, including one set by setFilePath or
		// setMailFileNamePath, but leaves the stored extension unchanged.
		handleNumber();
	}
	
	public String getFilePath() {
		return _filePath;
	}

	public String getExtension()
	{
		return _fileExtension;
	}
	public PriceForm getPriceForm() {
		return _priceForm;
	}
	private void handleNumber()
	{
		_filePath = Configuration.getFullPathForFileToWrite(this._number);

	}
	
	public String getFilePathWithExtension()
	{
		// With no extension set, as before setMailFileNamePath, the plain path is returned; after
		// setMailFileNamePath(".pdf") the result is the mail path followed by ".pdf".
		if (_fileExtension == null)
		{
			return _filePath;
		}
		else
		{
			return _filePath + _fileExtension;
		}
	}

	public void setFilePath(String _filePath) {
		this._filePath = _filePath;
	}
	
	public void setMailFileNamePath(String extension)
	{
		// Built from the current number, so the number must already be set, which every
		// constructor guarantees.
		_filePath = Configuration.getFullPathForFileToSendMail(this._number);
		_fileExtension = extension;
	}
	
	public String[] getMails() {
		return _mails;
	}

	public void setMails(String[] _mails) {
		this._mails = _mails;
	}
	
}
