package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

/**
 * Klasa do obsługi wydruków kasy fiskalnej.
 *
 */
public class PrintOptionsFiscalDoc extends PrintOptionsBase {

    public PrintOptionsFiscalDoc(Context context) {
        super(context, "WAPROMOBILE_PREFS_PRINT_FISKAL");
    }

    /**
     * Copy-count limits do not apply here, so any value passes.
     */
    @Override
    public boolean Validate() {
        return true;
    }

    // Ustawienia drukarki fiskalnej nie są zapisywane
    @Override
    public void Save() {
    }
}
