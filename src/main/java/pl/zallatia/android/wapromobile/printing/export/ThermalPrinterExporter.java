package pl.zallatia.android.wapromobile.printing.export;

import java.io.UnsupportedEncodingException;
import java.util.List;

public interface ThermalPrinterExporter {

    List<String> getLines();
    List<byte[]> getBytes(int codePage) throws UnsupportedEncodingException;
    void export();
    void saveToFile(String filePath, int codePage) throws Exception;
}
