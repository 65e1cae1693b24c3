/*
 * Renders each selected document to a PDF file in a background task and reports the outcome to a
 * Handler. The caller must set the handler, printer configuration, print options and document list
 * before execute. doInBackground forces the configuration to the PDF-file printer type, builds one
 * printer and copies that type into the options. It then points each document's path at the mail
 * folder and prints it. A FileNotFoundException stops the loop and produces an Error message, and
 * otherwise the finally block sends Success with empty text.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.util.List;

import pl.zallatia.android.wapromobile.printing.DocumentPrintFactory;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterFactory;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printer.IPrinter;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;

public class CreateAttachmentTask extends AsyncTask<Void, Void, Void>
{
	/**
	 * Sent as the Error text when a printout file cannot be opened for writing.
	 */
	private static final String messageCannotWriteFile = "Nie udało się zapisać wydruku do pliku.";
	
	private List<DocumentCube> _listCheckedDocuments = null;
	
	private Handler _handler;
	private PrinterConfiguration _printerConfig;
	private PrintOptionsBase _options;
	@Override
	protected Void doInBackground(Void... params) {
		boolean isFailure = false;
		String messageFailure = "";
		try
		{
			// Set before PrinterFactory.getPrinter so that the factory builds the PDF-file
			// printer, whatever type the passed configuration held.
			_printerConfig.setPrinterType(PrinterType.KPdfFilePrintout.getValue());
			IPrinter printer = PrinterFactory.getPrinter(_printerConfig, _options.isPrintToFile());
			_options.setPrinterType(PrinterType.getType(_printerConfig.getPrinterType()));
			for(DocumentCube pozycja : _listCheckedDocuments)
			{
				// Must run before getFilePath below: it replaces the document's path with one in
				// the mail folder and records the ".pdf" extension that MailSenderTask later
				// appends when attaching.
				pozycja.setMailFileNamePath(".pdf");
				
            	PrintBase print = DocumentPrintFactory.getDocumentPrint(pozycja.getDocumentId(), pozycja.getDocumentType(), _options);
            	try
            	{
            		printer.print(print, _options, pozycja.getFilePath());
            	}
            	catch(FileNotFoundException ex)
            	{
            		isFailure = true;
            		messageFailure = messageCannotWriteFile;
            		// The remaining documents are skipped once one file cannot be written, so at
            		// most one failure text is reported.
            		break;
            	}
			}
		}
		catch(Exception e)
		{
			// pozostałe błędy nie są zgłaszane jako niepowodzenie
		}
		finally
		{
			// In finally, so a message is posted on every path out of the try block, with Error
			// only for the write failure above.
			if (isFailure)
				sendMessage(HandlerMessage.Error, messageFailure);
			else
				sendMessage(HandlerMessage.Success, "");
		}
		
		return null;
	}

	private void sendMessage(HandlerMessage handlerMessage, String text)
	{
        // The message's what field carries the enum value, and the text travels in a Bundle under
        // the key "TEXT".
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
	
	public void setPrinterConfig(PrinterConfiguration printerConfig)
	{
		_printerConfig = printerConfig;
	}
	
	public void setPrintOptions(PrintOptionsBase options)
	{
		_options = options;
	}

}
