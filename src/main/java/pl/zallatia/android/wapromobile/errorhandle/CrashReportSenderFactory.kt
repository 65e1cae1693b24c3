/*
 * Builds ACRA's crash report sender, always enabled, and records the crash file it writes to in a
 * static field so other code can read it through crashFile; that value stays null until create has
 * run.
 */
package pl.zallatia.android.wapromobile.errorhandle

import android.content.Context
import java.io.File
import org.acra.config.CoreConfiguration
import org.acra.sender.ReportSender
import org.acra.sender.ReportSenderFactory

class CrashReportSenderFactory : ReportSenderFactory {
    override fun create(context: Context, config: CoreConfiguration): ReportSender {
        // Falls back to an empty base path when external storage is unavailable.
        val baseDir = context.getExternalFilesDir(null)?.absolutePath ?: ""
        _crashFile = CrashReportSender.getCrashReportFile(baseDir)
        return CrashReportSender(_crashFile!!)
    }

    override fun enabled(config: CoreConfiguration): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        val crashFile: File?
            get() {
                return _crashFile
            }

        @JvmField
        var _crashFile: File? = null
    }
}
