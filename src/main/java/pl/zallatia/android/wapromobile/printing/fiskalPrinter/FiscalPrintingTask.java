/*
 * Prints a batch of checked documents on a fiscal printer in the background, one after another,
 * and reports each step to a Handler. Each report is a message whose what is a HandlerMessage
 * value and whose Bundle holds the text under "TEXT". After building the task with a protocol, the
 * caller must call setListCheckedDocuments, setHandler and setConnection before execute, because
 * doInBackground reads all three. After each successful print the document's print count is
 * updated in the database. A failed print, a FileNotFoundException or an invoice on the THERMAL
 * protocol ends the batch with an Error message in place of Success.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.PrinterProtocol;
import pl.zallatia.android.wapromobile.printing.prints.FiscalDocumentPrint;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

public class FiscalPrintingTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Filled with the 1-based position and the total, e.g. the second of three documents gives
	 * "Dokument 2 z 3".
	 */
	private static final String MsgSendingProgress = "Dokument %s z %s";
	private static final String msgStartPrint = "Rozpocz\u0119cie drukowania...";
	private static final String msgDefaultErrorPrint = "Drukowanie nie powiod\u0142o si\u0119.\n";
	private static final String msgErrorUpdateDataBase = "Problem z zapisem do bazy.";
	private static final String msgSuccessPrint = "Drukowanie zako\u0144czone powodzeniem.";
	private static final String MSG_ONLY_POSNET = "Do wydruk\u00f3w faktur niezb\u0119dny jest protok\u00f3\u0142 Posnet";

	private List<DocumentCube> _listCheckedDocuments = null;
	private Handler _handler = null;
	private IConnection _connection = null;
	private PrinterProtocol _protocol;

	public FiscalPrintingTask(PrinterProtocol protocol) {
		_protocol = protocol;
	}

	@Override
	protected Object doInBackground(Object... params) {
		sendMessage(HandlerMessage.Start, msgStartPrint);

		try {
			FiscalDocumentPrint documentPrint = new FiscalDocumentPrint(_connection, _protocol);

			// printCounter is incremented before printing, so it holds the 1-based number of the
			// document being handled.
			int printCounter = 0;
			boolean errorOccurred = false;
			int documentCount = _listCheckedDocuments.size();

			for (DocumentCube ce : _listCheckedDocuments) {
				printCounter++;
				sendMessage(HandlerMessage.Progress, String.format(MsgSendingProgress, printCounter, documentCount));

				try {

					// Invoices are refused on the THERMAL protocol; the whole batch stops
					// here and no success message is sent.
					if (ce.getDocumentType().intValue() == DocumentType.Faktura.getValue() && _protocol.getValue() == PrinterProtocol.THERMAL.getValue()) {
						sendMessage(HandlerMessage.Error, MSG_ONLY_POSNET);
						return null;
					}

					// print returns false on failure; the flag then holds the latest outcome and
					// decides both the break below and whether Success is sent at the end.
					errorOccurred = !documentPrint.print(ce.getDocumentId());

				} catch (FileNotFoundException ex) {
					sendMessage(HandlerMessage.Error, msgDefaultErrorPrint);
					return null;
				}

				if (errorOccurred) {
					String msg = "";

					// The printer's own message, if any, is appended to the generic error text.
					if (documentPrint.getMessage() != null)
						msg = documentPrint.getMessage();

					sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msg);
					break;
				} else {
					// A database failure here only sends an Error message; the loop goes on and
					// Success is still sent at the end.
					AfterPrintSuccess(ce.getDocumentId());
					// Pauses five seconds between documents but not after the last, so three
					// documents give two pauses.
					if (printCounter < documentCount) {
						Thread.sleep(5000);
					}
				}

			}

			if (!errorOccurred) {
				sendMessage(HandlerMessage.Success, msgSuccessPrint);
			}

		} catch (Exception ex) {
			// Any other exception, an interrupted sleep included, ends the batch with its message
			// appended to the generic error text.
			sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + ex.getMessage());
			ex.printStackTrace();
		}
		return null;

	}

	/**
	 * Metoda wywoływana po poprawnym wydruku dokumentu.
	 */
	private void AfterPrintSuccess(Integer docId) {
		// Looks up the printed document by id; a document that is not found is skipped without a
		// message.
		try {
			Document doc = Document.find(docId);
			if (doc != null)
				doc.UpdatePrintCount();

		} catch (Exception e) {
			sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorUpdateDataBase);
			e.printStackTrace();
		}
	}

	/**
	 * Wysyłanie wiadomości
	 * 
	 * @param type
	 *            - Start, Progress, Success, Error
	 */
	private void sendMessage(HandlerMessage type, String text) {
		// The message code is the HandlerMessage value, so the receiver can map it back to the
		// message type.
		Message msg = _handler.obtainMessage(type.getValue());
		Bundle b = new Bundle();
		b.putString("TEXT", text);
		msg.setData(b);
		_handler.sendMessage(msg);
	}

	public void setListCheckedDocuments(List<DocumentCube> _listCheckedDocuments) {
		this._listCheckedDocuments = _listCheckedDocuments;
	}

	public void setHandler(Handler _handler) {
		this._handler = _handler;
	}

	public void setConnection(IConnection _connection) {
		this._connection = _connection;
	}

}
