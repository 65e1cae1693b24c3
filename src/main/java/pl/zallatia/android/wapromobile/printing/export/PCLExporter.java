/*
 * Declares what a PCL exporter offers callers: job settings (code page, duplex, copies) set before
 * export, then the result read as strings, as bytes in a chosen code page, or saved to a file.
 */
package pl.zallatia.android.wapromobile.printing.export;

import java.io.UnsupportedEncodingException;
import java.util.List;

public interface PCLExporter
{
    public void setCodePage(int pCodePage);

    public void setDuplex(boolean pValue);

    public void setNumberOfCopies(int pNum);

    public void export();

    public void saveToFile(String pFileDirectory, int pWhichCodePage) throws Exception;

    public List<String> getLines();

    public List<byte[]> getBytes(int pWhichCodePage) throws UnsupportedEncodingException;

    public boolean canPrintMultipleCopies();
}
