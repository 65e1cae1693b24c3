/*
 * Adds nothing of its own: all export behaviour comes from TextFileExporter, built with the print
 * and context.
 */
package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

/**
 * Eksportuje PrintBase do formatu wydruku tekstowego Posnet
 */
public class PosnetExporter extends TextFileExporter {
    public PosnetExporter(PrintBase pPrint, Context pContext) {
        super(pPrint, pContext);
    }
}
