/*
 * Turns each selected document into a PDF file in the background. onPostExecute then joins the
 * files into one, reads it into memory and opens the cloud print window with it. Progress and
 * errors go to the handler given to setHandler, which must be called before execute. The
 * cancelPrintJob flag links the two phases: onPostExecute sends the PDF only when the background
 * loop left the flag false.
 */
package pl.zallatia.android.wapromobile.printing.googleCloudPrint;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.itextpdf.text.DocumentException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.printing.DocumentPrintFactory;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterFactory;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.export.PDFFileExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printer.IPrinter;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;

public class CloudPrintPdfTask extends AsyncTask<Object, Object, Object> {
	/**
	 * Starts as true, so an empty document list produces no PDF and no message.
	 */
	private boolean cancelPrintJob = true;

	private final static String msgPreparePdfProgress = "Dokument %s z %s";
	private final static String msgErrorWriteToFile = "B\u0142\u0105d zapisu do pliku.";
	private final static String msgDefaultErrorPreparePdf = "Przygotowanie pliku PDF nie powiod\u0142o si\u0119.\n";
	private static final String msgSuccessPreparePdf = "Przygotowanie pliku zako\u0144czone powodzeniem.";

	private Handler _handler;

	private PrintOptionsBase _printoutOptions;
	private PrinterConfiguration _printerConfig;
	private List<DocumentCube> _listDocuments;

	/**
	 * One PDF path per document, filled by position; the constructor fixes its length to the list
	 * size.
	 */
	private String[] files;

	public CloudPrintPdfTask(PrintOptionsBase printoutOptions, PrinterConfiguration printerConfig, List<DocumentCube> doc) {
		this._printoutOptions = printoutOptions;
		this._printerConfig = printerConfig;
		this._listDocuments = doc;
		files = new String[doc.size()];
		// Switches the shared options to PDF file output for every document this task prints.
		_printoutOptions.setPrinterType(PrinterType.KPdfFilePrintout);
	}

	public void setHandler(Handler _handler) {
		this._handler = _handler;
	}

	@Override
	protected Object doInBackground(Object... params) {

		try {
			int docCounter = 0;
			int docCount;
			// One printer is built for the whole batch, and its page size is passed to each
			// document's print builder.
			IPrinter printer = PrinterFactory.getPrinter(_printerConfig, _printoutOptions.isPrintToFile());

			for (DocumentCube doc : _listDocuments) {

				PrintBase documentPrint = DocumentPrintFactory.getDocumentPrint(doc.getDocumentId(), doc.getDocumentType(), _printoutOptions, printer.getPageSize());

				docCounter++;
				docCount = _listDocuments.size();
				sendMessage(HandlerMessage.Progress, String.format(msgPreparePdfProgress, docCounter, docCount));
				try {

					// The flag takes each print's result, so after the loop it is false only if
					// every document printed.
					cancelPrintJob = (!printer.print(documentPrint, _printoutOptions, doc.getFilePath()));
					// The stored name is the document's file path with ".pdf" appended, e.g.
					// "doc1" becomes "doc1.pdf", and onPostExecute opens these names.
					files[docCounter - 1] = doc.getFilePath() + ".pdf";

				} catch (FileNotFoundException ex) {
					sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf + msgErrorWriteToFile);
					cancelPrintJob = true;
					return null;
				}

				// The first failed document ends the loop and leaves cancelPrintJob true, so
				// onPostExecute does nothing.
				if (cancelPrintJob) {
					sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
					break;
				}
			}

		} catch (Exception ex) {
			sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
			cancelPrintJob = true;
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread after doInBackground; a true flag means an error message was
		// already sent.
		if (!cancelPrintJob) {

			try {
				String fileName = Configuration.getFullPathForFileToWrite("temp_printout.pdf");

				// Two or more files are merged into temp_printout.pdf in the configured write
				// location; a single document's file is used as is.
				if (files.length > 1) {
					PDFFileExporter.mergePDFFiles(files, fileName);
				} else {
					fileName = files[0];
				}

				Log.d("PRINTING", "fileName=\"" + fileName + "\"");
				File tmpFileToPrint = new File(fileName);
				InputStream inputStream = new FileInputStream(tmpFileToPrint);
				byte[] barr = null;
				try {
					// The buffer is sized from available(), the byte count the stream reports for
					// the file.
					barr = new byte[inputStream.available()];

					while (inputStream.read(barr) != -1) {
					}
				} catch (Exception e) {
					System.out.println("Got exception while is -> bytearr conversion: " + e);
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				// copy the read bytes into the output stream
				bos.write(barr);

				// close the streams
				bos.close();
				inputStream.close();

				// Success is sent, and then the cloud print window is opened with the in-memory
				// PDF.
				sendMessage(HandlerMessage.Success, msgSuccessPreparePdf);
				runCloudPrintActivity(bos);
			} catch (DocumentException e1) {
				sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
				e1.printStackTrace();
			} catch (IOException e1) {
				sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf);
				e1.printStackTrace();
			}

		}

		super.onPostExecute(result);
	}

	/**
	 * Wysyłanie wiadomości
	 * 
	 * @param type
	 *            - Start, Progress, Success, Error
	 */
	private void sendMessage(HandlerMessage type, String text) {
		Message msg = _handler.obtainMessage(type.getValue());
		Bundle b = new Bundle();
		b.putString("TEXT", text);
		msg.setData(b);
		_handler.sendMessage(msg);
	}

	private void runCloudPrintActivity(ByteArrayOutputStream bos) {

		// Puts the PDF bytes, a fixed title and the "application/pdf" type into Parameter entity
		// data under the PrinterOptions window key, then starts the GoogleCloudPrint window.
		WaproMobileApplication wm = Application.getInstance().getApplication();
		EntityData cloudPrintData = new EntityData();
		Entity ent = new Entity(EntityType.Parameter.getValue());
		cloudPrintData.setValue(ent, "FileToPrint", bos);
		cloudPrintData.setValue(ent, "Title", "Dokument z androida");
		cloudPrintData.setValue(ent, "Type", "application/pdf");
		wm.addContainerData(WindowType.PrinterOptions.getValue(), cloudPrintData);

		wm.startActivity(WindowType.GoogleCloudPrint);

	}
}
