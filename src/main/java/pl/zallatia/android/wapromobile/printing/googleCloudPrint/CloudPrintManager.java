/*
 * Shows a progress dialog, starts a CloudPrintPdfTask for the chosen documents, then updates or
 * closes the dialog as the task's messages arrive. The task posts to _messageHandler. Start and
 * Progress replace the dialog text, Error shows the text as a long toast and closes the dialog,
 * and Success closes it. run must be called from the UI thread, since it creates the dialog that
 * the handler later changes.
 */
package pl.zallatia.android.wapromobile.printing.googleCloudPrint;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;

public class CloudPrintManager {

	private static final CharSequence MsgSending = "Przygotowanie pliku...";

	private ProgressDialog _progressBar;
	private Context _context;
	private PrintOptionsBase _printoutOptions;
	private PrinterConfiguration _printerConfig;
	private List<DocumentCube> _docList;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs this manager, and messages are handled there.
	 */
	private Handler _messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (HandlerMessage.getType(msg.what)) {
			case Start:
				_progressBar.setMessage(msg.getData().getString("TEXT"));
				break;
			case Progress:
				_progressBar.setMessage(msg.getData().getString("TEXT"));
				break;
			case Error:
				try {
					Toast.makeText(_context, msg.getData().getString("TEXT"), Toast.LENGTH_LONG).show();
					_progressBar.dismiss();
					_progressBar = null;
				} catch (Exception ex) {
					_progressBar.dismiss();
					_progressBar = null;
					ExceptionHandler.handleException(ex);
				}
				break;

			case Success:
				_progressBar.dismiss();
				_progressBar = null;
				break;
			}
		}
	};

	public CloudPrintManager(Context context, 
			PrintOptionsBase printoutOptions, 
			PrinterConfiguration cfg, 
			List<DocumentCube> docList) {
		this._context = context;
		this._printoutOptions = printoutOptions;
		this._printerConfig = cfg;
		this._docList = docList;
	}
	
	public void run() {
		runTask();
	}

	private void runTask() {

		try {

			// The dialog is shown before the task starts so that the task's first message finds
			// it; the user cannot cancel it.
			_progressBar = ProgressDialog.show(_context, MsgSending, "", false, false);

			CloudPrintPdfTask pdfTask = null;

			pdfTask = new CloudPrintPdfTask(_printoutOptions, _printerConfig, _docList);

			try {
				pdfTask.setHandler(_messageHandler);
				pdfTask.execute();
			} catch (Exception ex) {
				// If starting the task throws, no message will arrive, so the task is cancelled
				// and the dialog closed here.
				pdfTask.cancel(true);
				_progressBar.dismiss();
				_progressBar = null;
			}

		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

}
