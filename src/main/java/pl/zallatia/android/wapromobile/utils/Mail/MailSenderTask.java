/*
 * Mails each selected document with its printout attached, in a background task that posts Start,
 * Progress and a final Success or Error message to a Handler. Documents go out one by one through
 * a shared MailSenderManager, with the document number as the subject. A failure for one document
 * is recorded and the loop moves on, so the final Error text lists every failure, numbered in
 * order. The temporary mail folder is deleted in finally, whatever the outcome. The list and
 * handler must be set before execute.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import pl.zallatia.android.wapromobile.utils.HandlerMessage;

public class MailSenderTask extends AsyncTask<Void, Void, Void> 
{
	
	protected MailSenderManager _mailManager = new MailSenderManager();
	
	protected final static String MsgSendingSuccess = "Wysyłanie zakończone powodzeniem.";
	protected final static String MsgStartSending = "Rozpoczęcie wysyłania.";
	protected final static String MsgSendingProgress = "Dokument %s z %s";
	protected final static String MsgCannotSending = "Nie udało się wysłać dokumentu. Sprawdź konfigurację poczty.";
	protected final static String MsgCannotSendingShort = "Wystąpił błąd podczas wysyłania dokumentu %s.";
	
	private List<DocumentCube> _listCheckedDocuments = null;
	
	private Handler _handler;
	/**
	 * Starts at 1 and is advanced by addMsgError, so the error entries within this task are
	 * numbered 1, 2, 3 in order.
	 */
	private int errorCount = 1;
	private static final String errorExtension = "\n\nSzczegóły błędu:\n ";
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		try
		{		
			sendMessage(HandlerMessage.Start, MsgStartSending);
			
			boolean isSuccess = true;
			String errorString = "";
			int iterator = 0;
			String message;
			for(DocumentCube pozycja : _listCheckedDocuments)
			{
				iterator++;
				
				// Fills the progress text with the 1-based position and the list size; for
				// example, the third of five documents gives 3 and 5.
				message = String.format(MsgSendingProgress,String.valueOf(iterator),String.valueOf(_listCheckedDocuments.size()));
				sendMessage(HandlerMessage.Progress, message);
				
				try
				{	
					List<String> attachments = new ArrayList<String>();
					// Attaches the path plus the extension recorded by setMailFileNamePath;
					// without that call the plain path is attached.
					attachments.add(pozycja.getFilePathWithExtension());
					
					// A false return from SendMail counts as a failure, just as an exception does.
					if(!_mailManager.SendMail(pozycja.getMails(), pozycja.getNumber(), attachments))
					{
						isSuccess = false;
						errorString = addMsgError(errorString, MsgCannotSending);
					}
				}
				catch (UnsupportedEncodingException ex)
				{
					isSuccess = false;
					errorString = addMsgError(errorString, MsgCannotSending + errorExtension + ex.toString());
				} 
				catch (MessagingException me) 
				{
					isSuccess = false;
					// Takes the detail text from the chained next exception when there is one, and
					// otherwise from the MessagingException itself.
					Exception cause = me.getNextException() != null ? me.getNextException() : me;
					errorString = addMsgError(errorString, String.format(MsgCannotSendingShort, pozycja.getNumber()) + errorExtension + cause.getMessage());
				}
				catch (Exception ex)
				{
					isSuccess = false;
					errorString = addMsgError(errorString, MsgCannotSending);
				};
			}

			if(isSuccess)
			{
				sendMessage(HandlerMessage.Success, MsgSendingSuccess);
			}else
			{
				sendMessage(HandlerMessage.Error, errorString);
			}
		}catch(Exception e)
		{
			// Exceptions outside the per-document handling, such as a null document list, go to
			// ExceptionHandler, and then no Success or Error message is posted.
			ExceptionHandler.handleException(e);
		}
		finally
		{
			MailSenderManager.deleteMailTemp();
		}
		
		return null;
	}
	
	private String addMsgError(String errorString, String newMsg) {
		// For example, the first failure appends "1: " plus the text plus two line breaks, and the
		// second appends the same with "2: ".
		errorString += errorCount+": "+newMsg+"\n\n";
		errorCount++;
		
		return errorString;
	}

	private void sendMessage(HandlerMessage handlerMessage, String text)
	{
        Message msg = _handler.obtainMessage(handlerMessage.getValue());
        Bundle b = new Bundle();
        b.putString("TEXT", text);
        msg.setData(b);
        _handler.sendMessage(msg);		
	}

	public void setListCheckedDocuments(List<DocumentCube> listCheckedDocuments) 
	{
		this._listCheckedDocuments = listCheckedDocuments;
	}
	
	public Handler getHandler() {
		return _handler;
	}

	public void setHandler(Handler handler) {
		this._handler = handler;
	}
}
