/*
 * Writes crash reports to a text file. Each report is appended as one "field<TAB>value" line per
 * entry, followed by a blank line, so consecutive reports are separated by an empty line.
 * getCrashReportFile derives a file location from the configured database name, while send writes
 * to whatever file the constructor received. Write failures are logged and not thrown.
 */
package pl.zallatia.android.wapromobile.errorhandle;

import ZallaTia.Common.Logger;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import pl.zallatia.android.wapromobile.Configuration;

public class CrashReportSender implements ReportSender {
	
	private static String ReportFileName = "wapro_mobile_crash_log.txt";
	
	private final File ReportFile;

	/**
	 * Example: a database name "shop.sqlite" gives "shop_crash_log.txt" inside dirPath. replace
	 * removes every ".sqlite" occurrence in the name, not only a trailing one.
	 */
	public static File getCrashReportFile(String dirPath) {
		String fileName = Configuration.getDatabaseName();
		fileName = fileName.replace(".sqlite", "");
		fileName = fileName + "_crash_log.txt";
		
		return new File(dirPath, fileName);
	}
	
	public CrashReportSender(File reportFile) {
		ReportFile = reportFile;
	}
	
	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		try {
			// Opened in append mode (true), so earlier reports stay in the file.
			FileWriter fileWriter = new FileWriter(ReportFile, true);
			for (Map.Entry<ReportField, String> entry : report.entrySet()) {
				ReportField field = entry.getKey();
				String value = entry.getValue();
				
				fileWriter.append(field.toString())
					.append("\t")
					.append(value)
					.append("\n");
			}
			fileWriter.append("\n");
			
			fileWriter.close();
		}
		catch (Exception exception) {
			Logger.logMessage(Logger.LogType.Error, "Cannot open report file to write!");
		}		
	}
}
