/*
 * Checks before mailing that the mail server is configured and that every selected data row has a
 * document type that may be mailed. Each failed check stores a user message, which getMessage
 * returns. setDataItem must be called before checkBeforeStart.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import ZallaTia.Data.DataRow;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.document.DocumentType;

public class MailValidate 
{
	private static final String MsgDocType = "Dokument %s nie może być wysłany mailem.";
	private static final String MsgMailConfigure = "Proszę skonfigurować serwer pocztowy w panelu konfiguracyjnym (zakładka E-mail).";
	
	private final String DocTypeKSu = "Sprzedaż usług";
	private final String DocTypeParagon = "Paragon";
	private final String DocTypeKw = "Kasa wyda";
	
	private String _message;
	
	protected MailSenderManager _mailManager = new MailSenderManager();
	private List<DataRow> _dataItems = null;
	
	public MailValidate()
	{
		
	}
	
	public boolean checkMailConfiguration() 
	{
		// Reads the preferences again through isConfigurated, so the result reflects the current
		// settings.
		if(!_mailManager.isConfigurated())
		{
			setMessage(MsgMailConfigure);
			return false;
		}else
			return true;
	}
	
	private boolean checkDocType() throws Exception 
	{
		boolean isSuccess = true;
		Integer type;
		
		for (DataRow dataItem : _dataItems) 
		{
			type = dataItem.getValueAsInt("Type");
			// Only the Faktura, Paragon, ZamowienieDost, ZamowienieOdb, Offer, Wz, Mw and Kp types
			// pass; any other type makes the whole check fail.
			if(type.compareTo(DocumentType.Faktura.getValue()) != 0 && 
			   type.compareTo(DocumentType.Paragon.getValue()) != 0 &&
			   type.compareTo(DocumentType.ZamowienieDost.getValue()) != 0 &&
			   type.compareTo(DocumentType.ZamowienieOdb.getValue()) != 0 &&
			   type.compareTo(DocumentType.Offer.getValue()) != 0 &&
			   type.compareTo(DocumentType.Wz.getValue()) != 0 &&
			   type.compareTo(DocumentType.Mw.getValue()) != 0 &&
			   type.compareTo(DocumentType.Kp.getValue()) != 0)
			{
				isSuccess = false;
				
				// Only Su and Kw get a quoted name; any other rejected type produces the message
				// with an empty name.
				String docName = "";
				
				if(type.compareTo(DocumentType.Su.getValue())==0)
				{
					docName = "'"+DocTypeKSu+"'";
				}else if(type.compareTo(DocumentType.Kw.getValue())==0)
					docName = "'"+DocTypeKw+"'";
				
				// The loop does not stop here, so with several rejected rows the stored message
				// describes the last one.
				setMessage(String.format(MsgDocType, docName));
			}
		}
		return isSuccess;
	}
	
	public boolean checkBeforeStart() throws Exception
	{
		return checkDocType();
	}
	
	public String getMessage() {
		return _message;
	}

	protected void setMessage(String message) {
		this._message = message;
	}
	
	public void setDataItem(List<DataRow> items)
	{
		this._dataItems = items;
	}
}
