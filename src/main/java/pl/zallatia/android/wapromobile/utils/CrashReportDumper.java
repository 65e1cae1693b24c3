/*
 * Copies a crash report file into the directory from Configuration.getDirectoryForReport under the
 * same name, deletes the original, and shows the outcome as a long Toast after passing the text
 * through Dictionary.translate. A FileNotFoundException, raised when either file cannot be opened,
 * gives a no-recent-errors notice. Any other IO failure gives an access error. In both cases the
 * original is kept.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import pl.zallatia.android.wapromobile.Configuration;

public class CrashReportDumper {

	public static void dumpCrashReport(Context context, File crashReportFile){
		String message = null;
		
		try{
            File dstFile = new File(Configuration.getDirectoryForReport(), crashReportFile.getName());
			FileInputStream inStream = new FileInputStream(crashReportFile);
			FileChannel inChannel = inStream.getChannel();
			FileOutputStream outStream = new FileOutputStream(dstFile);
			FileChannel outChannel = outStream.getChannel();
			// The source is deleted only after this transfer and the closes succeed, so a failed
			// copy leaves the report in place.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			inChannel.close();
			outChannel.close(); 
			inStream.close();
			outStream.close();
			message = Dictionary.getInstance().translate("", "Plik raportu o b\u0142\u0119dach skopiowany " + dstFile.getAbsolutePath(), ContextType.UserMessage);
			crashReportFile.delete();
		}
		catch(FileNotFoundException ex){
			message = Dictionary.getInstance().translate("", "Brak ostatnio wygenerowanych b\u0142\u0119d\u00f3w.\nPlik raportu nie zostanie utworzony.", ContextType.UserMessage);
		}
		catch(IOException ex){
			message = Dictionary.getInstance().translate("", "Brak dost\u0119pu do plik\u00f3w!", ContextType.UserMessage);
		}
		
		if (message != null){
			Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}
}
