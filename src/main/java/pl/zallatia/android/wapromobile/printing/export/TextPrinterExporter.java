/*
 * Renders the same layout for a text printer: bold and italic hooks emit the sequences held in the
 * byte tables, rows end with the CRLF table, and page breaks use the FORM_FEED table. The page
 * height is set to 92 rows, though paging stays off by default, and export appends a form feed
 * after all content. getBytes and saveToFile repeat the inherited steps: each entry is converted
 * to the given code page and written back to back to a .txt file.
 */
package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class TextPrinterExporter extends TextFileExporter  {

    /**
     * Each hook turns its table into a string using the platform default charset, and getBytes
     * later converts that string to the requested code page.
     */
    private final static byte[] CPI10 = new byte[]{};
    private final static byte[] CPI12 = new byte[]{};
    private final static byte[] CPI17 = new byte[]{};
    private final static byte[] CPI20 = new byte[]{};
    private final static byte[] BOLD_ON = new byte[]{0x1B,0x45};
    private final static byte[] BOLD_OFF = new byte[]{0x1B,0x46};
    private final static byte[] ITALIC_ON = new byte[]{0x1B,0x34};
    private final static byte[] ITALIC_OFF = new byte[]{0x1B,0x35};
    private final static byte[] UNDERLINE_ON = new byte[]{};
    private final static byte[] UNDERLINE_OFF = new byte[]{};
    private final static byte[] DOUBLE_WIDTH_ON = new byte[]{};
    private final static byte[] DOUBLE_WIDTH_OFF = new byte[]{};
    private final static byte[] CRLF = new byte[]{0x0D, 0x0A};
    private final static byte[] FORM_FEED = new byte[]{0x0C};

    /**
     * Calls reset itself so a fresh exporter already holds its lead-in entries; export calls reset
     * again before rendering.
     */
    public TextPrinterExporter(PrintBase rowBase, Context context) {
        super(rowBase,context);
        this.mPageWidthChar = 136;
        this.mPageHeightChar = 92;
        this.mBreakPages = false;
        this.reset();
    }
    @Override
    public void export(){
        // The closing form feed comes after the final newline and any A4 padding added by the base
        // export.
        super.export();
        this.mLines.add(this.getFormFeed());
    }
    @Override
    public List<String> getLines(){
        return this.mLines;
    }
    @Override
    public List<byte[]> getBytes(int codePage) throws UnsupportedEncodingException {
        List<byte[]> lstBytes = new ArrayList<>();
        for (String line:this.mLines){
            byte[] asByte255 = Conversion.convertToCodePage(line,codePage);
            lstBytes.add(asByte255);
        }
        return lstBytes;
    }
    @Override
    protected void reset() {
        super.reset();
        // Three CPI10 entries lead the output, and they are added again at the start of every
        // export.
        this.mLines.add(new String(CPI10));
        this.mLines.add(new String(CPI10));
        this.mLines.add(new String(CPI10));
    }
    @Override
    public void saveToFile(String filePath, int codePage) throws Exception{
        Configuration.getDictionaryForPrintToTextFile();
        File file = new File(filePath+".txt");
        FileOutputStream fos = new FileOutputStream(file);
        FileChannel fileChannel = fos.getChannel();
        List<byte[]> lstBytes = this.getBytes(codePage);
        for(byte[] line:lstBytes){
            ByteBuffer buffer = ByteBuffer.wrap(line);
            fileChannel.write(buffer);
        }
        fileChannel.close();
        fos.close();
    }
    @Override
    protected String getNewLine(){
        return new String(CRLF);
    }
    @Override
    protected String setFont10Cpi(){
        return new String(CPI10);
    }
    @Override
    protected String setFont12Cpi(){
        return new String(CPI12);
    }
    @Override
    protected String setFont17Cpi(){
        return new String(CPI17);
    }
    @Override
    protected String setFont20Cpi(){
        return new String(CPI20);
    }
    @Override
    protected String setBold(boolean isBold){
        return new String(isBold ? BOLD_ON : BOLD_OFF);
    }
    @Override
    protected String setItalic(boolean isItalic){
        return new String(isItalic ? ITALIC_ON : ITALIC_OFF);
    }
    @Override
    protected String setUnderline(boolean isUnderline){
        return new String(isUnderline ? UNDERLINE_ON : UNDERLINE_OFF);
    }
    @Override
    protected String setDoubleWide(boolean isDoubleWide){
        return new String(isDoubleWide ? DOUBLE_WIDTH_ON : DOUBLE_WIDTH_OFF);
    }
    @Override
    protected String setDoubleHeight(boolean isDoubleHeight){
        return new String(isDoubleHeight ? "" : "");
    }
    @Override
    protected String getFormFeed(){
        return new String(FORM_FEED);
    }
}
