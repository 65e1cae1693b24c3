/*
 * Renders the layout for a thermal printer whose usable width depends on font density.
 * setFontDensity changes mPageWidthChar between 41 and 83 columns as density changes, so
 * percentage and PAGE_WIDTH elements laid out by exportRows resize with it. The exporter starts at
 * 83 columns, keeps paging off, and can pad output to 56 entries when built for A4 length. Bold
 * and italic use the byte-table codes, rows end with CRLF, no form feed is written, and the class
 * serves as a ThermalPrinterExporter.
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
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class ThermalPrinterExporter80sign extends TextFileExporter implements ThermalPrinterExporter {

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


    /**
     * isPrintLengthA4 turns on export's padding to mPageA4Length entries; reset is called here so
     * the lead-in entries exist before export.
     */
    public ThermalPrinterExporter80sign(PrintBase rowBase, Context context, boolean isPrintLengthA4) {
        super(rowBase,context);
        this.mPageWidthChar = 83;
        this.mBreakPages = false;
        this.mIsPrintLengthA4 = isPrintLengthA4;
        this.mPageA4Length = 56; //for 80 signs
        this.reset();
    }

    @Override
    protected void reset() {
        // Two CPI10 entries lead the output, and they count toward the 56-entry A4 padding.
        super.reset();
        this.mLines.add(new String(CPI10));
        this.mLines.add(new String(CPI10));
    }

    @Override
    protected String setFontDensity(int fontDens){
        String strCPI = new String("");
        if (this.mFontDensity!=fontDens) {
            this.mFontDensity = fontDens;
            switch (fontDens) {
                case PrintElement.CPI10:
                    strCPI = this.setFont10Cpi();
                    this.mPageWidthChar = 41;
                    break;
                case PrintElement.CPI12:
                    strCPI = this.setFont12Cpi();
                    this.mPageWidthChar = 52;
                    break;
                case PrintElement.CPI17:
                    strCPI = this.setFont17Cpi();
                    this.mPageWidthChar = 69;
                    break;
                case PrintElement.CPI20:
                    strCPI = this.setFont20Cpi();
                    this.mPageWidthChar = 83;
                    break;
                // Unknown densities fall back to the 20 cpi code with an 80-column width.
                default:
                    strCPI = this.setFont20Cpi();
                    this.mPageWidthChar = 80;
                    break;
            }
        }
        return strCPI;
    }
    @Override
    public List<String> getLines(){
        return this.mLines;
    }
    @Override
    public List<byte[]> getBytes(int codePage) throws UnsupportedEncodingException {
        List<byte[]> lstBytes = new ArrayList<>();
        for (String line:this.mLines){
            byte[] asByte255 = Conversion.convertToCodePage(line, codePage);
            lstBytes.add(asByte255);
        }
        return lstBytes;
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
        return new String("");
    }
}
