/*
 * Turns a PrintBase printout into an A4 PDF held in memory, using iText, and then stamps a page
 * footer onto every page in a second pass. The constructor loads the iText license and binds an
 * iText Document and PdfWriter to a byte stream. It also builds a fixed set of fonts. export walks
 * the sections through exportSection, which calls exportRows; exportRows places plain rows into
 * paragraphs and table rows into PdfPTable cells, calling itself again for nested tables. Row
 * heights and spacer sizes depend on shared state carried from row to row and section to section:
 * mRowMaxFontSize, mLastMaxFontSize, mLastWasTable and mLastWasEmptyRow. The inherited
 * printer-code hooks return empty strings and only switch fonts and size tracking. After export,
 * getOutputStream or saveToFile hands out the stamped bytes.
 */
package pl.zallatia.android.wapromobile.printing.export;

import ZallaTia.Common.ApplicationContext;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.util.Log;

import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.UserRepository;
import pl.zallatia.android.wapromobile.utils.Conversion;

/**
 * A text exporter whose output is an iText document rather than lines; the hooks that a text
 * printer would turn into control strings here choose fonts and track sizes instead.
 */
public class PDFFileExporter extends TextFileExporter
{ 	
	/**
	 * Returned by every control-code hook and used as the text of spacer and empty cells.
	 */
	private static final String EMPTY_STRING = "";
	
	/**
	 * Fixed text drawn in the left footer cell of every page by getHeaderTable.
	 */
	private static final String PRINTED_TEXT = "Wydrukowano z programu WAPRO Mobile";
	/**
	 * Margins in PDF points for the A4 Document; the left and right values also give the footer
	 * table's width and x position, and the 46-point bottom margin leaves room for the footer
	 * drawn between y 26.2 and 40.
	 */
	private static final float PAGE_LEFT_MARGIN = 20;
	private static final float PAGE_RIGHT_MARGIN = 20;
	private static final float PAGE_TOP_MARGIN = 30;
	private static final float PAGE_BOTTOM_MARGIN = 46;	
	/**
	 * Multiplier from a row's largest font size to its line leading in getLeading; for example,
	 * 6.8 × 1.355 ≈ 9.21 points.
	 */
	private static final float ROW_HEIGHT_FACTOR = 1.355f;
	
	/**
	 * Bound to mDocument and mOutputStream in the constructor; export attaches the page-count
	 * event to it before opening the document.
	 */
	private PdfWriter mPdfWriter;
	
	/**
	 * Sixteen fonts per size, indexed by the style number that setFontOptions computes (bold 1,
	 * italic 2, underline 4, double 8); all 48 are created once by prepareFonts.
	 */
	private Font mFontSize10Regular;
	private Font mFontSize10Bold;
	private Font mFontSize10Italic;
	private Font mFontSize10BoldItalic;
	private Font mFontSize10Underline;
	private Font mFontSize10BoldUnderline;
	private Font mFontSize10ItalicUnderline;
	private Font mFontSize10BoldItalicUnderline;
	private Font mFontSize10DoubleWideRegular;
	private Font mFontSize10DoubleWideBold;
	private Font mFontSize10DoubleWideItalic;
	private Font mFontSize10DoubleWideBoldItalic;
	private Font mFontSize10DoubleWideUnderline;
	private Font mFontSize10DoubleWideBoldUnderline;
	private Font mFontSize10DoubleWideItalicUnderline;
	private Font mFontSize10DoubleWideBoldItalicUnderline;
	
	private Font mFontSize12Regular;
	private Font mFontSize12Bold;
	private Font mFontSize12Italic;
	private Font mFontSize12BoldItalic;
	private Font mFontSize12Underline;
	private Font mFontSize12BoldUnderline;
	private Font mFontSize12ItalicUnderline;
	private Font mFontSize12BoldItalicUnderline;
	private Font mFontSize12DoubleWideRegular;
	private Font mFontSize12DoubleWideBold;
	private Font mFontSize12DoubleWideItalic;
	private Font mFontSize12DoubleWideBoldItalic;
	private Font mFontSize12DoubleWideUnderline;
	private Font mFontSize12DoubleWideBoldUnderline;
	private Font mFontSize12DoubleWideItalicUnderline;
	private Font mFontSize12DoubleWideBoldItalicUnderline;
	
	private Font mFontSize17Regular;
	private Font mFontSize17Bold;
	private Font mFontSize17Italic;
	private Font mFontSize17BoldItalic;
	private Font mFontSize17Underline;
	private Font mFontSize17BoldUnderline;
	private Font mFontSize17ItalicUnderline;
	private Font mFontSize17BoldItalicUnderline;
	private Font mFontSize17DoubleWideRegular;
	private Font mFontSize17DoubleWideBold;
	private Font mFontSize17DoubleWideItalic;
	private Font mFontSize17DoubleWideBoldItalic;
	private Font mFontSize17DoubleWideUnderline;
	private Font mFontSize17DoubleWideBoldUnderline;
	private Font mFontSize17DoubleWideItalicUnderline;
	private Font mFontSize17DoubleWideBoldItalicUnderline;
	
	/**
	 * The table that the current PrintTable is filling; the border logic in exportRows reads its
	 * column count to find the last column of a row.
	 */
	private PdfPTable mPDfTable;
	
    /**
     * The single document for this exporter; it is opened and closed by export.
     */
    private Document mDocument;
    
    /**
     * Receives the PDF bytes from mPdfWriter; export swaps in a new stream that holds the stamped
     * copy.
     */
    private ByteArrayOutputStream mOutputStream;
	
	/**
	 * Point sizes for the three densities set by setFont10Cpi, setFont12Cpi and setFont17Cpi; the
	 * doubled values serve the double width or height styles, e.g. 9.6 × 2 = 19.2.
	 */
	private static final float SIZE_10_CPI = 11.5f;
	private static final float SIZE_12_CPI = 9.6f;
	private static final float SIZE_17_CPI = 6.8f;
	private static final float SIZE_10_CPI_DOUBLE = SIZE_10_CPI * 2f;
	private static final float SIZE_12_CPI_DOUBLE = SIZE_12_CPI * 2f;
	private static final float SIZE_17_CPI_DOUBLE = SIZE_17_CPI * 2f;
	
	/**
	 * RGB fills used only when mUseColors is true: the darker one for header and summary cells,
	 * the lighter one for shaded data cells.
	 */
	private static final BaseColor mHeaderBackgroundColor = new BaseColor(190, 205 ,255);
	private static final BaseColor mCellBackgroundColor = new BaseColor(235, 240 ,255);
	
	/**
	 * mRowMaxFontSize is the largest size met in the current row; setFont*Cpi and setFontOptions
	 * raise it, and getLeading resets it to 6.8. mLastMaxFontSize keeps the previous row's value
	 * for the leading offset and spacer heights.
	 */
	private float mRowMaxFontSize = SIZE_17_CPI;
	private float mLastMaxFontSize = SIZE_17_CPI;
	/**
	 * mCurrentFontSize decides which of the three font blocks setFontOptions picks from, and
	 * mCurrentFont is the font given to the next phrase.
	 */
	private float mCurrentFontSize = SIZE_17_CPI;
	private	float mLastLeading = 0;
	private Font mCurrentFont = null;
	
	/**
	 * Carried across rows and sections; they decide whether the spacer before a table or
	 * kept-together section is 0.1 point or half the last row's font size.
	 */
	private boolean mLastWasTable = false;
	private boolean mLastWasEmptyRow = false;
	/**
	 * With colours on, cells get background fills and thin left rules; with colours off, header
	 * and summary blocks get black box rules and checked rows get top rules.
	 */
	private boolean mUseColors = true;
    
	/**
	 * Prepares everything export needs: the license, the document, the writer bound to the
	 * in-memory stream, the registered fonts and the default 17 cpi regular font.
	 */
	public PDFFileExporter(PrintBase print, Context context)
	{
		super(print, context);
		
		try
	    {
			/* Set licence */
			AssetManager manager = null;
			// Loads the iText license key file from the app assets before any PDF object is made;
			// any exception here is printed and construction continues.
			ApplicationContext applicationContext = ApplicationContext.getInstance();
			int userId = applicationContext.getApplicationInfo().getUserId();
			UserRepository userRepository = new UserRepository(null);
			int iTextLicence = userRepository.getITextLicence(userId);
			if (iTextLicence == 1)
				manager = mContext.getAssets();
			else
				manager = mContext.getAssets();
			InputStream is = manager.open("licenses/old/itextkey.xml");
	        LicenseKey.loadLicenseFile(is);
	        is.close();
	    }
	    catch (Exception ex)
	    {
	        ex.printStackTrace();
	    }
		// Starting page metrics for the inherited fields; the setFont*Cpi methods later change
		// mPageWidthChar to 80, 96 or 136.
		mPageWidthChar = 96;
		mPageHeightChar = 81;
		mBreakPages = true;
		// A4 pages with the margin constants; nothing is written to a file at this point, because
		// all output goes into mOutputStream.
		mDocument = new Document(PageSize.A4, PAGE_LEFT_MARGIN, PAGE_RIGHT_MARGIN, PAGE_TOP_MARGIN, PAGE_BOTTOM_MARGIN);
		mOutputStream = new ByteArrayOutputStream();
        
        try
        {
            // From here on, whatever is added to mDocument is written as PDF bytes into
            // mOutputStream.
            mPdfWriter = PdfWriter.getInstance(mDocument, mOutputStream);
        } 
        catch (DocumentException e)
        {
			e.printStackTrace();
		}
        
        // The aliases must be registered before prepareFonts, which looks fonts up only by these
        // names.
        FontFactory.register("assets/fonts/Roboto-Regular.ttf", "RobotoRegular");
        FontFactory.register("assets/fonts/Roboto-Bold.ttf", "RobotoBold");
        
        prepareFonts();
        
        // Matches the 17 cpi regular state that export sets up again through setFont17Cpi.
        mCurrentFont = mFontSize17Regular;
	}
	
	private Date parseDate(String dateString, String formatString) throws ParseException
	{
	    DateFormat format = new SimpleDateFormat(formatString);
	    Date date = format.parse(dateString);
	    
	    return date;
	}
	
	/**
	 * Every font comes from the "RobotoRegular" alias with Identity-H encoding and embedding
	 * turned on. Bold, italic and underline are applied through iText style flags, and the double
	 * variants use the doubled point size.
	 */
	private void prepareFonts()
	{
		mFontSize10Regular = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI, Font.NORMAL);
		mFontSize10Bold = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI, Font.BOLD);
		mFontSize10Italic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI, Font.ITALIC);
		mFontSize10Underline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI, Font.UNDERLINE);
		mFontSize10BoldItalic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI, Font.BOLDITALIC);
		mFontSize10BoldUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI, Font.BOLD | Font.UNDERLINE);
		mFontSize10ItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI, Font.ITALIC | Font.UNDERLINE);
		mFontSize10BoldItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI, Font.BOLDITALIC | Font.UNDERLINE);
		mFontSize10DoubleWideRegular = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI_DOUBLE, Font.NORMAL);
		mFontSize10DoubleWideBold = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI_DOUBLE, Font.BOLD);
		mFontSize10DoubleWideItalic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI_DOUBLE, Font.ITALIC);
		mFontSize10DoubleWideBoldItalic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI_DOUBLE, Font.BOLDITALIC);
		mFontSize10DoubleWideUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI_DOUBLE, Font.UNDERLINE);
		mFontSize10DoubleWideBoldUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI_DOUBLE, Font.BOLD | Font.UNDERLINE);
		mFontSize10DoubleWideItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI_DOUBLE, Font.ITALIC | Font.UNDERLINE);
		mFontSize10DoubleWideBoldItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_10_CPI_DOUBLE, Font.BOLD | Font.ITALIC | Font.UNDERLINE);
		
		mFontSize12Regular = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI, Font.NORMAL);
		mFontSize12Bold = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI, Font.BOLD);
		mFontSize12Italic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI, Font.ITALIC);
		mFontSize12Underline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI, Font.UNDERLINE);
		mFontSize12BoldItalic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI, Font.BOLDITALIC);
		mFontSize12BoldUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI, Font.BOLD | Font.UNDERLINE);
		mFontSize12ItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI, Font.ITALIC | Font.UNDERLINE);
		mFontSize12BoldItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI, Font.BOLDITALIC | Font.UNDERLINE);
		mFontSize12DoubleWideRegular = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI_DOUBLE, Font.NORMAL);
		mFontSize12DoubleWideBold = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI_DOUBLE, Font.BOLD);
		mFontSize12DoubleWideItalic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI_DOUBLE, Font.ITALIC);
		mFontSize12DoubleWideBoldItalic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI_DOUBLE, Font.BOLDITALIC);
		mFontSize12DoubleWideUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI_DOUBLE, Font.UNDERLINE);
		mFontSize12DoubleWideBoldUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI_DOUBLE, Font.BOLD | Font.UNDERLINE);
		mFontSize12DoubleWideItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI_DOUBLE, Font.ITALIC | Font.UNDERLINE);
		mFontSize12DoubleWideBoldItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_12_CPI_DOUBLE, Font.BOLD | Font.ITALIC | Font.UNDERLINE);
		
		mFontSize17Regular = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI, Font.NORMAL);
		mFontSize17Bold = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI, Font.BOLD);
		mFontSize17Italic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI, Font.ITALIC);
		mFontSize17Underline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI, Font.UNDERLINE);
		mFontSize17BoldItalic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI, Font.BOLDITALIC);
		mFontSize17BoldUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI, Font.BOLD | Font.UNDERLINE);
		mFontSize17ItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI, Font.ITALIC | Font.UNDERLINE);
		mFontSize17BoldItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI, Font.BOLDITALIC | Font.UNDERLINE);
		mFontSize17DoubleWideRegular = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI_DOUBLE, Font.NORMAL);
		mFontSize17DoubleWideBold = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI_DOUBLE, Font.BOLD);
		mFontSize17DoubleWideItalic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI_DOUBLE, Font.ITALIC);
		mFontSize17DoubleWideBoldItalic = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI_DOUBLE, Font.BOLDITALIC);
		mFontSize17DoubleWideUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI_DOUBLE, Font.UNDERLINE);
		mFontSize17DoubleWideBoldUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI_DOUBLE, Font.BOLD | Font.UNDERLINE);
		mFontSize17DoubleWideItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI_DOUBLE, Font.ITALIC | Font.UNDERLINE);
		mFontSize17DoubleWideBoldItalicUnderline = FontFactory.getFont("RobotoRegular", BaseFont.IDENTITY_H, true, SIZE_17_CPI_DOUBLE, Font.BOLD | Font.ITALIC | Font.UNDERLINE);
	}
	
	/**
	 * Read by exportRows while cells are styled, so it must be set before export to have any
	 * effect.
	 */
	public void setUseColors(boolean useColors)
	{
		mUseColors = useColors;
	}
	
	/**
	 * Page breaks in the PDF come from iText's own page flow, so no form-feed text is needed.
	 */
	@Override
	protected String getFormFeed()
	{
		return EMPTY_STRING;
	}
	
	@Override
	protected String getNewLine()
	{
		return EMPTY_STRING;
	}
	
	/**
	 * Clears the inherited line list and returns it, so callers get an empty list; the printout
	 * itself is only in the PDF stream.
	 */
	@Override
	public List<String> getLines()
	{
		mLines.clear();
		return mLines;
	}
	
	@Override
	public List<byte[]> getBytes(int codePage) throws UnsupportedEncodingException
    {
	    List<byte[]> totalBytes = new ArrayList<byte[]>();
	    
		// Clearing happens before the loop, so the result is always an empty list; the PDF bytes
		// are read through getOutputStream or saveToFile.
		mLines.clear();
		
		for (String line : mLines)
		{
			byte[] bytes = Conversion.convertToCodePage(line, codePage);
            totalBytes.add(bytes);
		}
		
		return totalBytes;
    }
	
	/**
	 * Builds the whole PDF in one pass and then stamps a footer onto each page. The document is
	 * closed at the end and is never created again, so a second call cannot add content to it.
	 */
	@Override
	public void export()
	{
		Long exportStartTime = SystemClock.elapsedRealtime();
		
		StringBuilder logText = new StringBuilder();
		
		// Resets the size tracking to 17 cpi before the first row is measured.
		setFont17Cpi();
		
		// The event must be attached before open so that the end of every page, the first
		// included, advances mCurrentPageNumber.
		PdfPageEvent event = new PdfPageEvent();
		mPdfWriter.setPageEvent(event);
        // Otwieramy dokument
		mDocument.open();
        // Title, subject and author come from mPrint.
        addMetaData();
        
        // Sections are added in their print order; mBreakPages is true, as set by the constructor.
        for (PrintSection section : mPrint.getSections())
        {
        	exportSection(section, mBreakPages);
        }
        // Closing writes the last page, so mOutputStream now holds a complete PDF that the
        // stamping pass below can read.
        mDocument.close();
        
        Long exportEndTime = SystemClock.elapsedRealtime();
        
        logText.append("EXPORT_TO_PDF");
        logText.append(" (");
        logText.append(exportEndTime - exportStartTime);
        logText.append(" ms)");
        Log.i("EXPORT", logText.toString());
        
        PdfReader reader;
        PdfStamper stamper;
        
		try 
		{
			Long addingFooterStartTime = SystemClock.elapsedRealtime();
			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // A second pass is needed because the page total for the footer is known only once the
            // document is closed; the stamped copy goes into a new stream.
            reader = new PdfReader(mOutputStream.toByteArray());
            stamper = new PdfStamper(reader, outputStream);
            
            int pageNumber = reader.getNumberOfPages();
            
            // PdfReader and PdfStamper number pages from 1 up to the page count.
            for (int pageIndex = 1; pageIndex <= pageNumber; pageIndex++)
            {
            	PdfPTable headerTable = getHeaderTable(pageIndex, pageNumber);
            	// The y value is the top edge of the table, measured from the bottom of the page:
            	// 30 + 10 = 40 points, so the 13.8-point footer spans from 26.2 to 40 points,
            	// inside the 46-point bottom margin.
            	headerTable.writeSelectedRows(0, -1, PAGE_LEFT_MARGIN, PAGE_TOP_MARGIN + 10, stamper.getOverContent(pageIndex));
            }
            stamper.close();
            reader.close();
            
            // The stream is replaced only when stamping succeeds; if an exception is thrown,
            // mOutputStream keeps the unstamped PDF.
            mOutputStream = outputStream;
            
            Long addingFooterEndTime = SystemClock.elapsedRealtime();
            
            logText.setLength(0);
            logText.append("ADD_PAGE_FOOTER");
            logText.append(" (");
            logText.append(addingFooterEndTime - addingFooterStartTime);
            logText.append(" ms)");
            Log.i("EXPORT", logText.toString());
		} 
		catch (DocumentException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a two-cell row for absolute placement. The left cell holds PRINTED_TEXT; the right
	 * cell holds the print title and the page counter. Both cells have a thin black rule along
	 * their top edge.
	 */
	private PdfPTable getHeaderTable(int pageIndex, int pageNumber)
	{
		PdfPTable headerTable = new PdfPTable(2);
		
		try 
		{
			headerTable.setWidths(new float[]{30, 70});
			// A4 is 595 points wide, so the total width is 595 − 20 − 20 = 555, split 30:70 into
			// 166.5 and 388.5. A locked total width is required because writeSelectedRows draws
			// the table without laying it out in the document.
			headerTable.setTotalWidth(PageSize.A4.getWidth() - PAGE_LEFT_MARGIN - PAGE_RIGHT_MARGIN);
			headerTable.setLockedWidth(true);
			
			PdfPCell leftCell = new PdfPCell();
			// The fixed height keeps both cells at 13.8 points whatever their text, which the y
			// position in export depends on.
			leftCell.setFixedHeight(13.8f);
			leftCell.setBorder(PdfPCell.TOP);
			leftCell.setBorderWidthTop(0.1f);
			leftCell.setBorderColorTop(BaseColor.BLACK);
			leftCell.setVerticalAlignment(Element.ALIGN_MIDDLE);  
			leftCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			leftCell.addElement(new Paragraph(1f, PRINTED_TEXT, mFontSize17Regular));
			headerTable.addCell(leftCell);
			
			PdfPCell rightCell = new PdfPCell();
			rightCell.setFixedHeight(13.8f);
			rightCell.setBorder(PdfPCell.TOP);
			rightCell.setBorderWidthTop(0.1f);
			rightCell.setBorderColorTop(BaseColor.BLACK);
			rightCell.setVerticalAlignment(Element.ALIGN_MIDDLE);  
			rightCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			// For the third of seven pages, the result is the title, then three spaces, then
			// "Strona 3 z 7".
			String footerText = String.format("%s   Strona %d z %d", mPrint.getPrintTitle(), pageIndex, pageNumber);
			Paragraph paragraph = new Paragraph(1f, footerText, mFontSize17Regular);
			paragraph.setAlignment(Element.ALIGN_RIGHT);
			rightCell.addElement(paragraph);
			headerTable.addCell(rightCell);
		} 
		catch (DocumentException e1) 
		{
			e1.printStackTrace();
		}
		
		return headerTable;
	}
	
	/**
	 * Holds the stamped PDF only after export has finished; export replaces the stream object, so
	 * fetch it after the call.
	 */
	public ByteArrayOutputStream getOutputStream()
	{
		return mOutputStream;
	}
	
	/**
	 * Writes the current PDF bytes to fileName plus ".pdf"; call it after export, or the file gets
	 * whatever the stream held before.
	 */
	@Override
	public void saveToFile(String fileName, int printerId) throws IOException
	{
		Configuration.getDictionaryForPrintToTextFile();
		
		FileOutputStream fos = new FileOutputStream(fileName + ".pdf");
		fos.write(mOutputStream.toByteArray());
		fos.close();
	}
	
	/**
	 * Dodaje do generowanego pliku PDF atrybuty informujące o autorze, stronie
	 * tytułowej itp.
	 * 
	 */
	private void addMetaData()
	{
	    // Fills the PDF's information entries from mPrint; the keywords entry is left empty.
	    mDocument.addTitle(mPrint.getPrintTitle());
	    mDocument.addSubject(mPrint.getPrintSubject());
	    mDocument.addKeywords(EMPTY_STRING);
	    mDocument.addAuthor(mPrint.getPrintUserName());
	    mDocument.addCreator("WAPRO Mobile Android");
	}
	
	/**
	 * Lays out rows into element. For plain rows (tableRow false), element is a Paragraph or the
	 * single-column table that keeps a section together. For table rows, element must be a
	 * PdfPTable, because it is cast without a check. The last two counts give the size of the
	 * header and summary blocks that the black-rule borders frame.
	 */
	protected void exportRows(Element element, List<PrintRow> rows, boolean tableRow, boolean keepTogether,
			boolean printHeaderOnNewPage, int tableHeaderRowsCount, int tableFooterRowsCount)
	{
		// rowNumber drives the shading and rules of checked cells. The two block counters count
		// header and summary rows met so far; they are used only when colours are off.
		int rowNumber = 0;
		// Liczniki wierszy bloku nagłówka i podsumowania tabeli
		int headerBlockCellCount = 0;
		int footerBlockcellCount = 0;
		
		for (PrintRow row : rows)
		{
			// A row is printed on the first page, and on later pages unless it is marked for the
			// first page only. mCurrentPageNumber advances through PdfPageEvent.onEndPage, so it
			// counts the pages iText has already finished when the row is built.
			if (mCurrentPageNumber == 1 || (!row.isPrintOnlyOnFirstPage() && mCurrentPageNumber > 1))
			{
				mCurrentXPos = 0;
				
				// Extra rows do not advance rowNumber, so the alternate shading of TYPE_CELL_CHECKED
				// and the top rules stay in step with the data rows.
				if (!row.isExtraRow())
					rowNumber++;
					
	            // A row with no elements becomes a blank line or a blank table row; a row with
	            // elements is laid out element by element.
	            List<PrintElement> elements = row.getPrintElements();
	            
	            // All plain elements of one row share a single Paragraph, which getPDfRow creates
	            // when the first of them is met. For table rows the paragraph stays null, so the
	            // leading and height steps at the end are skipped.
	            Paragraph pDfRow = null;
	            boolean firstCell = true;
	            
	            // Jeśli wiersz nie ma elementów
	            if (elements.size() == 0)
	            {
	            	// The row's density and options are applied so that their sizes reach
	            	// mRowMaxFontSize, which sets the blank row's height in getLeading.
	            	setFontDensity(row.getFontDensity());
		            setFontOptions(row.getFontOptions());
	            	mLastWasEmptyRow = true;
	            	
	            	if (!tableRow)
	            	{
	            		mLastWasTable = false;
	            		// Inicjalizacja wiersza
	            		pDfRow = getPDfRow(null);
	            		Phrase rowElement = new Phrase(EMPTY_STRING, mFontSize17Regular);
	            		pDfRow.add(rowElement);
	            	}
	            	else
	            	{
	            		// Inside a table, a blank row is one borderless cell spanning every
	            		// column, mCurrentFontSize × 1.6 high; for example, 6.8 × 1.6 = 10.88
	            		// points.
	            		PdfPTable table = (PdfPTable)element;
	            		PdfPCell cell = new PdfPCell(new Phrase(EMPTY_STRING, mFontSize17Regular));
	            		cell.setColspan(table.getNumberOfColumns());
	            		cell.setBorder(PdfPCell.NO_BORDER);
	          		  	cell.setFixedHeight(mCurrentFontSize * 1.6f);
	          		  	table.addCell(cell);
	            	}
	            	
	            	// CPI17 and NORMAL restore the default font after each element, so
	            	// styles never leak into the next element.
	            	setFontDensity(PrintElement.CPI17);
	            	setFontOptions(PrintElement.NORMAL);
	            }
	            else
	            {
	            	mLastWasEmptyRow = false;
	            	// cellHeaderFound ensures a header or summary row is counted only once,
	            	// however many of its cells are seen; cellNumberInBlock is the 1-based
	            	// position of the current cell in the row.
	            	boolean cellHeaderFound = false;
	            	int cellNumberInBlock = 0;
	            	
		            for (PrintElement printElement : elements)
		            {
		            	// setFontOptions picks its font block from mCurrentFontSize, so the
		            	// density must be applied first.
		            	setFontDensity(printElement.getFontDensity());
		            	int fontOptions = printElement.getFontOptions();
		            	// Underline is removed inside tables because cell borders
		            	// already draw the rules.
		            	if (tableRow)
		            		fontOptions &= ~PrintElement.UNDERLINE;
		            	setFontOptions(fontOptions);
		            	
		            	if (printElement instanceof HorizontalLine)
			            {
		            		if (!tableRow)
		            		{
		            			mLastWasTable = false;
			            		// The inherited printHorizontalLine builds the text that is drawn,
			            		// in the font just selected, as part of the row's paragraph.
			            		String lineChar = printHorizontalLine(printElement);
								Phrase lineElement = new Phrase(lineChar, mCurrentFont);
								// Inicjalizacja wiersza
								pDfRow = getPDfRow(pDfRow);
			            		pDfRow.add(lineElement);
		            		}
		            		
		            		setFontDensity(PrintElement.CPI17);
			            	setFontOptions(PrintElement.NORMAL);
			            }
		            	else if (printElement instanceof PrintTable)
		            	{
		            		PrintTable printTable = (PrintTable)printElement;
		            		// Column widths are relative, and the table spans the full width of
		            		// its parent.
		            		mPDfTable = new PdfPTable(printTable.getColumsWidths());
		            		mPDfTable.setHeaderRows(printTable.getHeaderRows());
		            		mPDfTable.setSkipFirstHeader(printTable.isSkipFirstHeader());
		            		mPDfTable.setWidthPercentage(100);
		            		mPDfTable.setKeepTogether(printTable.isKeepTogether());
		            		// The default cell is 6.8 × 1.6 = 10.88 points high and has no border.
		            		mPDfTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
		            		mPDfTable.getDefaultCell().setFixedHeight(mFontSize17Regular.getSize() * 1.6f);
		            		
		            		if (!tableRow)
		            		{
		            			PdfPCell cell = new PdfPCell(new Phrase(EMPTY_STRING));
		            			cell.setColspan(printTable.getColumnsCount());
		            			cell.setBorder(PdfPCell.NO_BORDER);
		              		  	cell.setPaddingTop(0.1f);
		              		  	// A top spacer for a table at section level: 0.1 point if the
		              		  	// previous output was a table or a blank row, otherwise half the
		              		  	// last row's size, e.g. 11.5 × 0.5 = 5.75.
		              		  	cell.setFixedHeight(mLastWasTable || mLastWasEmptyRow ? 0.1f : mLastMaxFontSize * 0.5f);
		            			mPDfTable.addCell(cell);
		            			
		            			// The spacer is now the first row, so the header count is raised
		            			// by one; the repeated header block then still covers all of the
		            			// table's own header rows.
		            			mPDfTable.setHeaderRows(printTable.getHeaderRows() + 1);
		                	}
		            		// Lets the next table or kept-together section know that a table came
		            		// before it, so it can use the thin spacer.
		            		mLastWasTable = true;
		            		if (element instanceof Paragraph)
		            			((Paragraph)element).add(mPDfTable);
		            		else if (element instanceof PdfPTable)
		            			((PdfPTable)element).addCell(mPDfTable);
		            		
			            	// Fills the table by calling this method again in table mode, passing
			            	// this table's header and summary row counts for the border logic.
			            	exportRows(mPDfTable, printTable.getRows(), true, keepTogether, printHeaderOnNewPage,
			            			printTable.getHeaderRows(), printTable.getSummaryRows());
			            	
			            	// A 0.1-point closing row ends a table at section level with almost no
			            	// extra space.
			            	if (!tableRow)
		            		{
		            			PdfPCell cell = new PdfPCell(new Phrase(EMPTY_STRING));
		            			cell.setColspan(printTable.getColumnsCount());
		            			cell.setBorder(PdfPCell.NO_BORDER);
		              		  	cell.setPaddingTop(0.1f);
		              		  	cell.setFixedHeight(0.1f);
		            			mPDfTable.addCell(cell);
			            	}
			            	
			            	// After a nested table, the next header or summary cell in this row
			            	// counts as the first of its run again, and the header block count
			            	// starts over.
			            	firstCell = true;
		            		headerBlockCellCount = 0;
		            	}
		            	else
		            	{
		            		if (!tableRow)
			            		mLastWasTable = false;
		            		int alignment = Element.ALIGN_LEFT;
		                    // A null value is printed as an empty cell or phrase rather than
		                    // failing.
		                    String value = printElement.getValue();
		                    int columnAlign = printElement.getAlignText();
		                    
		                    if (value == null)
		                    	value = EMPTY_STRING;
		                    // Create a phrase for the cell text
		                    Phrase rowElement = new Phrase(value, mCurrentFont);
		                    
		                    if (tableRow)
		                    {
		                    	// Any other alignment falls back to left.
		                    	switch (columnAlign)
			                    {
			    					case PrintElement.ALIGN_CENTER:
			    						alignment = Element.ALIGN_CENTER;
			    					break;
			
			    					case PrintElement.ALIGN_RIGHT:
			    						alignment = Element.ALIGN_RIGHT;
			    					break;
			    				}
			                	// Counts every cell in the row, whatever its type; the border code
			                	// compares this count with the column count to spot the last
			                	// column.
			                	cellNumberInBlock++;
			                	int cellType = printElement.getElementType();
			                	// Inicjalizacja komórki
		                    	PdfPCell cell = new PdfPCell(rowElement);
		                    	// The leading is 1.2 × the font size with no fixed part. The small
		                    	// paddings, together with setUseDescender, keep the letters inside
		                    	// the cell.
		                    	cell.setLeading(0, 1.2f);
		                    	cell.setPaddingTop(0.5f);
		                    	cell.setPaddingBottom(1.5f);
		                    	cell.setUseDescender(true);
	                    		if (printElement.getColSpan() > 1)
	                    			cell.setColspan(printElement.getColSpan());
	                    		cell.setVerticalAlignment(Element.ALIGN_TOP);
		                    	cell.setHorizontalAlignment(alignment);
		                    	cell.setNoWrap(false);
		                    	// In colour mode each cell gets a 0.1-point left rule; the
		                    	// per-type code below colours it so that it shows only where it
		                    	// should.
		                    	if (mUseColors)
		                    	{
		                    		cell.setBorder(PdfPCell.LEFT);
		                    		cell.setBorderWidthLeft(0.1f);
		                    	}
			                    
		                    	// Wiersz nagłówek i nagłówek kolumny
			                    if (cellType == PrintElement.TYPE_COLUMN_HEADER || cellType == PrintElement.TYPE_COLUMN_SUMMARY)
			                    {
			                    	if (mUseColors)
			                    	{
			                    		// A header or summary cell whose separator is "|" gets a
			                    		// white left rule, which shows as a divider; otherwise the
			                    		// rule takes the fill colour and disappears.
			                    		cell.setBackgroundColor(mHeaderBackgroundColor);
			                    		boolean hasSeparator = printElement.hasSeparator();
			                    		if (hasSeparator && printElement.getSeparator() == "|")
			                    			cell.setBorderColorLeft(BaseColor.WHITE);
			                    		else
			                    			cell.setBorderColorLeft(mHeaderBackgroundColor);
			                    	}
			                    	else
			                    	{
			                    		// The first header or summary cell of a row advances the
			                    		// matching block counter once. This lets the code below
			                    		// tell the first, middle and last rows of a block apart.
			                    		boolean headerElement = cellType == PrintElement.TYPE_COLUMN_HEADER;
				                    	if (headerElement && firstCell && !cellHeaderFound)
				                    	{
				                    		headerBlockCellCount++;
				                    		cellHeaderFound = true;
				                    	}
				                    	if (!headerElement && firstCell && !cellHeaderFound)
				                    	{
				                    		footerBlockcellCount++;
				                    		cellHeaderFound = true;
				                    	}
				                    	
				                    	// Pierwszy wiersz bloku
				                    	if (headerElement && headerBlockCellCount == 1 || !headerElement && footerBlockcellCount == 1)
				                    	{
				                    		// Pierwszy wiersz jest jednocześnie ostatnim
				                    		if (headerElement && headerBlockCellCount == tableHeaderRowsCount
				                    				|| !headerElement && footerBlockcellCount == tableFooterRowsCount)
				                    		{
				                    			// Cells after the first: summary cells draw the
				                    			// right rule only in the last column, while header
				                    			// cells draw it on every cell, so that header
				                    			// columns are separated.
				                    			if (!firstCell)
				                    			{
				                    				if (!headerElement && cellNumberInBlock != mPDfTable.getNumberOfColumns())
				                        			{
				                    					cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM);
				                        			}
				                    				else
				                        			{
				                        				cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | PdfPCell.RIGHT);
				                        				cell.setBorderWidthRight(0.1f);
				                        				cell.setBorderColorRight(BaseColor.BLACK);
				                        			}
				                    				cell.setBorderWidthTop(0.1f);
				                    				cell.setBorderWidthBottom(0.1f);
				                        			cell.setBorderColorTop(BaseColor.BLACK);
				                        			cell.setBorderColorBottom(BaseColor.BLACK);
				                    			}
				                    			else
				                    			{
				                    				// The first cell opens the box with a left rule; a
				                    				// header cell, or the only cell of a one-column
				                    				// table, also closes it on the right.
				                    				if (headerElement || mPDfTable.getNumberOfColumns() == 1)
				                        			{
				                        				cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | PdfPCell.LEFT | PdfPCell.RIGHT);
					                        			cell.setBorderWidthRight(0.1f);
					                        			cell.setBorderColorRight(BaseColor.BLACK);
				                        			}
					                    			else
					                    				cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | PdfPCell.LEFT);
					                    			
					                    			cell.setBorderWidthLeft(0.1f);
					                    			cell.setBorderWidthTop(0.1f);
					                    			cell.setBorderWidthBottom(0.1f);
					                    			cell.setBorderColorLeft(BaseColor.BLACK);
					                    			cell.setBorderColorTop(BaseColor.BLACK);
					                    			cell.setBorderColorBottom(BaseColor.BLACK);
					                    			
					                    			firstCell = false;
				                    			}
				                    		}
				                    		else
				                    		{
				                    			// First row of a longer block: only top rules, plus
				                    			// the left and right sides as above, so the box
				                    			// stays open towards the rows below it.
				                    			if (!firstCell)
				                    			{
				                    				if (!headerElement && cellNumberInBlock != mPDfTable.getNumberOfColumns())
				                        			{
				                    					cell.setBorder(PdfPCell.TOP);
				                        			}
				                    				else
				                        			{
				                        				cell.setBorder(PdfPCell.TOP | PdfPCell.RIGHT);
				                        				cell.setBorderWidthRight(0.1f);
				                        				cell.setBorderColorRight(BaseColor.BLACK);
				                        			}
				                    				cell.setBorderWidthTop(0.1f);
				                        			cell.setBorderColorLeft(BaseColor.BLACK);
				                        			cell.setBorderColorTop(BaseColor.BLACK);
				                    			}
				                    			else
				                    			{
				                    				if (headerElement || mPDfTable.getNumberOfColumns() == 1)
				                        			{
				                        				cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT | PdfPCell.TOP);
				                        				cell.setBorderWidthRight(0.1f);
				                        				cell.setBorderColorRight(BaseColor.BLACK);
				                        			}
				                    				else
				                    				{
				                    					cell.setBorder(PdfPCell.LEFT | PdfPCell.TOP);
				                    				}
				                    				
				                    				cell.setBorderWidthLeft(0.1f);
				                    				cell.setBorderWidthTop(0.1f);
				                    				cell.setBorderColorLeft(BaseColor.BLACK);
				                    				cell.setBorderColorTop(BaseColor.BLACK);
				                    				
				                    				firstCell = false;
				                    			}
				                    		}
				                    	}
				                    	// Ostatni wiersz bloku
				                    	else if ((!headerElement || headerBlockCellCount >= tableHeaderRowsCount)
				                    			&& (headerElement || footerBlockcellCount >= tableFooterRowsCount))
				                    	{
				                    		if (firstCell)
				                    		{
				                    			if (headerElement || mPDfTable.getNumberOfColumns() == 1)
				                    			{
				                    				cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT | PdfPCell.BOTTOM);
				                    				cell.setBorderWidthRight(0.1f);
				                    				cell.setBorderColorRight(BaseColor.BLACK);
				                    			}
				                    			else
				                    			{
				                    				cell.setBorder(PdfPCell.LEFT | PdfPCell.BOTTOM);
				                    			}
				    	                    	
				    	                    	cell.setBorderWidthLeft(0.1f);
				                    			cell.setBorderWidthBottom(0.1f);
				    	                    	cell.setBorderColorLeft(BaseColor.BLACK);
				    	                    	cell.setBorderColorBottom(BaseColor.BLACK);
				    	                    	
				                    			firstCell = false;
				                    		}
				                    		else
				                    		{
				                    			if (!headerElement && cellNumberInBlock != mPDfTable.getNumberOfColumns())
				                    			{
				                    				cell.setBorder(PdfPCell.BOTTOM);
				                    			}
				                    			else
				                    			{
				                    				cell.setBorder(PdfPCell.BOTTOM | PdfPCell.RIGHT);
				                    				cell.setBorderWidthRight(0.1f);
				                    				cell.setBorderColorRight(BaseColor.BLACK);
				                    			}
				                    			cell.setBorderWidthBottom(0.1f);
				                    			cell.setBorderColorBottom(BaseColor.BLACK);
				                    		}
				                    	}
				                    	// Środkowe wiersze bloku
				                    	else if (!firstCell)
				                    	{
				                    		if (headerElement || cellNumberInBlock == mPDfTable.getNumberOfColumns())
				                    		{
				                    			cell.setBorder(PdfPCell.RIGHT);
				                    			cell.setBorderWidthRight(0.1f);
				                    			cell.setBorderColorRight(BaseColor.BLACK);
				                    		}
				                    	}
				                    	else
			                    		{
				                    		if (headerElement || mPDfTable.getNumberOfColumns() == 1)
				                    		{
				                    			cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT);
				                    			cell.setBorderWidthRight(0.1f);
				                    			cell.setBorderWidthLeft(0.1f);
				                    			cell.setBorderColorRight(BaseColor.BLACK);
				                    			cell.setBorderColorLeft(BaseColor.BLACK);
				                    		}
				                    		firstCell = false;
			                    		}
			                    	}
			                    }
			                    else if (cellType == PrintElement.TYPE_CELL || cellType == PrintElement.TYPE_CELL_COLOR || cellType == PrintElement.TYPE_CELL_CHECKED)
			                    {
			                    	// These are the data cells. The left border colour matches
			                    	// the background, so the thin rule is invisible unless it sits
			                    	// on white.
			                    	if (mUseColors)
	                    			{
			                    		// Typ 3 - tło zawsze, typ 4 - tło w co drugim wierszu
	                    				if (cellType == PrintElement.TYPE_CELL_COLOR || (cellType == PrintElement.TYPE_CELL_CHECKED && rowNumber % 2 == 0))
	                    				{
	                    					// Checked rows are shaded when rowNumber is even, so
	                    					// with data rows numbered 1, 2, 3, 4 the shading falls
	                    					// on rows 2 and 4; coloured cells are always shaded.
	                    					cell.setBackgroundColor(mCellBackgroundColor);
	                    					cell.setBorderColorLeft(mCellBackgroundColor);
	                    				}
	                    				else
		                    			{
		                    				cell.setBorderColorLeft(BaseColor.WHITE);
		                    			}
	                    			}
			                    	else if (cellType == PrintElement.TYPE_CELL_CHECKED && !row.isExtraRow() && rowNumber > 1)
		                    		{
		                    			// Without colours, checked rows are separated by a top
		                    			// rule instead of shading, from the second data row
		                    			// onwards; extra rows never get one.
		                    			cell.setBorder(PdfPCell.TOP);
		                    			cell.setBorderWidthTop(0.1f);
		                    			cell.setBorderColorTop(BaseColor.BLACK);
		                    		}
		                  	  		else
		                    		{
		                    			cell.setBorder(PdfPCell.NO_BORDER);
		                    		}
			                    	// A data cell ends a run of header or summary cells, so the
			                    	// next one is treated as the first of its run.
			                    	firstCell = true;
		                    	}
			                    else
			                    {
			                    	// Any other cell type is drawn without borders or fill.
			                    	cell.setBorder(PdfPCell.NO_BORDER);
			                    }
			                    
			                    ((PdfPTable)element).addCell(cell);
		                    }
		                    else
		                    {
		                    	// Inicjalizacja wiersza
		                    	pDfRow = getPDfRow(pDfRow);
		                    	pDfRow.add(rowElement);
		                    }
		                    setFontDensity(PrintElement.CPI17);
			            	setFontOptions(PrintElement.NORMAL);
		            	}
		            }
	            }
	            
	            // Computed for every row, table rows included, so the row's size is always used up
	            // and mRowMaxFontSize starts from 6.8 again for the next row.
	            float rowHeight = getLeading();
	            mLastLeading = rowHeight;
	            if (pDfRow != null)
	            {
	            	if (!tableRow)
		            {
		            	// The fixed leading with multiplier 0 gives this row exactly the computed
		            	// height; the newline makes the next row start on a new line.
		            	pDfRow.setLeading(rowHeight, 0);
		            	pDfRow.add(Chunk.NEWLINE);
		            	if (element instanceof Paragraph)
		            		((Paragraph)element).add(pDfRow);
		            	else if (element instanceof PdfPTable)
		            	{
		            		// When the section is wrapped in a single-column table, each plain row
		            		// goes into its own borderless cell.
		            		PdfPCell cell = new PdfPCell(pDfRow);
		            		cell.setBorder(PdfPCell.NO_BORDER);
		            		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		            		cell.setBorder(PdfPCell.NO_BORDER);
		            		cell.setPaddingTop(0.1f);
		              		// mLastMaxFontSize has just been set to this row's largest size by
		              		// getLeading, so the height is, for example, 6.8 × 1.7 = 11.56 points.
		              		cell.setFixedHeight(mLastMaxFontSize * 1.7f);
		            		cell.setNoWrap(false);
		            		((PdfPTable)element).addCell(cell);
		            	}
		            }
		            // Sumowanie ogólnej wielkości sekcji
		    		mCurrentSectionHeight += pDfRow.getTotalLeading();
	            }
			}
		}
	}
	
	/**
	 * Returns the given paragraph, or a new one with zero leading if it is null; the real leading
	 * is set once the whole row is known.
	 */
	private Paragraph getPDfRow(Paragraph pDfRow)
	{
		if (pDfRow == null)
			pDfRow = new Paragraph(0f);
		
		return pDfRow;
	}
	
	/**
	 * Adds one section to the document, either as flowing paragraphs or, when the section must
	 * stay together, inside a single-column table that iText tries to keep on one page. A section
	 * with no rows adds nothing, but mCurrentSectionHeight is still reset to 0.
	 */
	@Override
	protected void exportSection(PrintSection section, boolean breakPage)
	{
		List<PrintRow> rows = section.getRows();
		Element element;
		mCurrentSectionHeight = 0;
		boolean keepTogether = section.isKeepTogether();
		boolean printHeaderOnNewPage = section.isPrintHeaderOnNewPage();
		
		if (rows.size() > 0)
        {
			if (keepTogether)
			{
				// A single full-width column holds the whole section, so the keep-together flag
				// applies to all of its rows at once.
				element = new PdfPTable(new float[]{100f});
				((PdfPTable)element).setWidthPercentage(100);
				((PdfPTable)element).setKeepTogether(true);
				((PdfPTable)element).getDefaultCell().setNoWrap(false);
				PdfPCell cell = new PdfPCell(new Phrase(EMPTY_STRING));
			  	cell.setBorder(PdfPCell.NO_BORDER);
			  	cell.setPaddingTop(0.1f);
		  		// The top spacer is 0.1 point after a table, otherwise half the last row's size,
		  		// e.g. 6.8 × 0.5 = 3.4.
		  		cell.setFixedHeight(mLastWasTable ? 0.1f : mLastMaxFontSize * 0.5f);
				((PdfPTable)element).addCell(cell);
			}
			else
				element = new Paragraph(0f);
			// Section rows start outside any table, so there are no header or summary counts to
			// pass.
			exportRows(element, rows, false, keepTogether, printHeaderOnNewPage, 0, 0);
			
			try
            {
				// Elements are laid out on pages only here, when they are added to the open
				// document.
				mDocument.add(element);
				// Once true, mLastWasTable stays true; otherwise a kept-together section counts as
				// a table, because it was wrapped in one.
				if (!mLastWasTable)
					mLastWasTable = keepTogether;
			} 
            catch (DocumentException e) 
            {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Leading is the row's largest size × 1.355, plus 0.355 × the previous row's size when that
	 * row was larger. For 6.8 after 11.5: 9.214 + 4.0825 ≈ 13.30 points; for 11.5 after 6.8:
	 * 15.5825 points. It then stores this row's size and resets the maximum for the next row.
	 */
	private float getLeading()
	{
		float maxFontSize =  mRowMaxFontSize;
		float leadingOffset = mLastMaxFontSize > maxFontSize ? mLastMaxFontSize * (ROW_HEIGHT_FACTOR - 1) : 0f;
		float leading = (maxFontSize * ROW_HEIGHT_FACTOR) + leadingOffset;
		mLastMaxFontSize = maxFontSize;
		mRowMaxFontSize = SIZE_17_CPI;
		return leading;
	}
	
	/**
	 * Switches the following text to the 11.5-point fonts. It raises the row maximum but never
	 * lowers it, so a mixed row keeps its largest size.
	 */
	@Override
	protected String setFont10Cpi()
	{
		mPageWidthChar = 80;
		mCurrentFontSize = SIZE_10_CPI;
		
		if (mRowMaxFontSize < SIZE_10_CPI)
			mRowMaxFontSize = SIZE_10_CPI;
		
		return EMPTY_STRING;
	}
	
	/**
	 * Same as setFont10Cpi, but for the 9.6-point fonts and a width of 96.
	 */
	@Override
	protected String setFont12Cpi()
	{
		mPageWidthChar = 96;
		mCurrentFontSize = SIZE_12_CPI;
		
		if (mRowMaxFontSize < SIZE_12_CPI)
			mRowMaxFontSize = SIZE_12_CPI;
		
		return EMPTY_STRING;
	}
	
	/**
	 * Same as setFont10Cpi, but for the 6.8-point fonts and a width of 136; this is also the
	 * default state.
	 */
	@Override
	protected String setFont17Cpi()
	{
		mPageWidthChar = 136;
		mCurrentFontSize = SIZE_17_CPI;
		
		if (mRowMaxFontSize < SIZE_17_CPI)
			mRowMaxFontSize = SIZE_17_CPI;
		
		return EMPTY_STRING;
	}
	
	/**
	 * Leaves the size and font unchanged, so text at this density keeps the last size set.
	 */
	@Override
	protected String setFont20Cpi()
	{
		return EMPTY_STRING;
	}
	
	/**
	 * Bold, italic and underline are applied through the font chosen in setFontOptions, so these
	 * hooks emit nothing.
	 */
	@Override
	protected String setBold(boolean bold)
	{
		return EMPTY_STRING;
	}
	
	@Override
	protected String setItalic(boolean italic)
	{
		return EMPTY_STRING;
	}
	
	@Override
	protected String setUnderline(boolean underline)
	{
		return EMPTY_STRING;
	}
	
	/**
	 * Both double styles share one empty result, and setFontOptions treats them the same way.
	 */
	@Override
	protected String setDoubleWide(boolean doubleWide)
	{
		return setDoubleHeight(doubleWide);
	}
	
	/**
	 * Double height also needs no control text here.
	 */
	@Override
	protected String setDoubleHeight(boolean doubleHeight)
	{
		return EMPTY_STRING;
	}
	
	@Override
	protected String setFontOptions(int fontOptions)
	{
		// Styl: 1 - pogrubienie, 2 - kursywa, 4 - podkreślenie, 8 - podwójna szerokość
		int fontStyle = isFontOptionEnable(fontOptions, PrintElement.BOLD) ? 1 : 0;
		// For BOLD together with UNDERLINE at 9.6 points, the index is 1 + 4 = 5, which selects
		// mFontSize12BoldUnderline.
		if (isFontOptionEnable(fontOptions, PrintElement.ITALIC))
			fontStyle += 2;
		if (isFontOptionEnable(fontOptions, PrintElement.UNDERLINE))
			fontStyle += 4;
		// Double width and double height both map to the double-size font, so the style
		// index stays between 0 and 15.
		if (isFontOptionEnable(fontOptions, PrintElement.DOUBLE_WIDE) || isFontOptionEnable(fontOptions, PrintElement.DOUBLE_HEIGHT))
			fontStyle += 8;
		
		// The block is chosen by exact comparison with the constants, so any size other than 11.5
		// or 9.6 falls through to the 17 cpi fonts.
		if (mCurrentFontSize == SIZE_10_CPI)
		{
			switch (fontStyle)
			{
				case 0:
					mCurrentFont = mFontSize10Regular;
				break;
				case 1:
					mCurrentFont = mFontSize10Bold;
				break;
				case 2:
					mCurrentFont = mFontSize10Italic;
				break;
				case 3:
					mCurrentFont = mFontSize10BoldItalic;
				break;
				case 4:
					mCurrentFont = mFontSize10Underline;
				break;
				case 5:
					mCurrentFont = mFontSize10BoldUnderline;
				break;
				case 6:
					mCurrentFont = mFontSize10ItalicUnderline;
				break;
				case 7:
					mCurrentFont = mFontSize10BoldItalicUnderline;
				break;
				case 8:
					mCurrentFont = mFontSize10DoubleWideRegular;
				break;
				case 9:
					mCurrentFont = mFontSize10DoubleWideBold;
				break;
				case 10:
					mCurrentFont = mFontSize10DoubleWideItalic;
				break;
				case 11:
					mCurrentFont = mFontSize10DoubleWideBoldItalic;
				break;
				case 12:
					mCurrentFont = mFontSize10DoubleWideUnderline;
				break;
				case 13:
					mCurrentFont = mFontSize10DoubleWideBoldUnderline;
				break;
				case 14:
					mCurrentFont = mFontSize10DoubleWideItalicUnderline;
				break;
				case 15:
					mCurrentFont = mFontSize10DoubleWideBoldItalicUnderline;
				break;
			}
			// A double-size font raises the row maximum to the doubled size, e.g. 23 points at 10
			// cpi, so getLeading makes room for it.
			if (fontStyle >= 8 && mRowMaxFontSize < SIZE_10_CPI_DOUBLE)
				mRowMaxFontSize = SIZE_10_CPI_DOUBLE;
		}
		else if (mCurrentFontSize == SIZE_12_CPI)
		{
			switch (fontStyle)
			{
				case 0:
					mCurrentFont = mFontSize12Regular;
				break;
				case 1:
					mCurrentFont = mFontSize12Bold;
				break;
				case 2:
					mCurrentFont = mFontSize12Italic;
				break;
				case 3:
					mCurrentFont = mFontSize12BoldItalic;
				break;
				case 4:
					mCurrentFont = mFontSize12Underline;
				break;
				case 5:
					mCurrentFont = mFontSize12BoldUnderline;
				break;
				case 6:
					mCurrentFont = mFontSize12ItalicUnderline;
				break;
				case 7:
					mCurrentFont = mFontSize12BoldItalicUnderline;
				break;
				case 8:
					mCurrentFont = mFontSize12DoubleWideRegular;
				break;
				case 9:
					mCurrentFont = mFontSize12DoubleWideBold;
				break;
				case 10:
					mCurrentFont = mFontSize12DoubleWideItalic;
				break;
				case 11:
					mCurrentFont = mFontSize12DoubleWideBoldItalic;
				break;
				case 12:
					mCurrentFont = mFontSize12DoubleWideUnderline;
				break;
				case 13:
					mCurrentFont = mFontSize12DoubleWideBoldUnderline;
				break;
				case 14:
					mCurrentFont = mFontSize12DoubleWideItalicUnderline;
				break;
				case 15:
					mCurrentFont = mFontSize12DoubleWideBoldItalicUnderline;
				break;
			}
			if (fontStyle >= 8 && mRowMaxFontSize < SIZE_12_CPI_DOUBLE)
				mRowMaxFontSize = SIZE_12_CPI_DOUBLE;
		}
		else
		{
			switch (fontStyle)
			{
				case 0:
					mCurrentFont = mFontSize17Regular;
				break;
				case 1:
					mCurrentFont = mFontSize17Bold;
				break;
				case 2:
					mCurrentFont = mFontSize17Italic;
				break;
				case 3:
					mCurrentFont = mFontSize17BoldItalic;
				break;
				case 4:
					mCurrentFont = mFontSize17Underline;
				break;
				case 5:
					mCurrentFont = mFontSize17BoldUnderline;
				break;
				case 6:
					mCurrentFont = mFontSize17ItalicUnderline;
				break;
				case 7:
					mCurrentFont = mFontSize17BoldItalicUnderline;
				break;
				case 8:
					mCurrentFont = mFontSize17DoubleWideRegular;
				break;
				case 9:
					mCurrentFont = mFontSize17DoubleWideBold;
				break;
				case 10:
					mCurrentFont = mFontSize17DoubleWideItalic;
				break;
				case 11:
					mCurrentFont = mFontSize17DoubleWideBoldItalic;
				break;
				case 12:
					mCurrentFont = mFontSize17DoubleWideUnderline;
				break;
				case 13:
					mCurrentFont = mFontSize17DoubleWideBoldUnderline;
				break;
				case 14:
					mCurrentFont = mFontSize17DoubleWideItalicUnderline;
				break;
				case 15:
					mCurrentFont = mFontSize17DoubleWideBoldItalicUnderline;
				break;
			}
			if (fontStyle >= 8 && mRowMaxFontSize < SIZE_17_CPI_DOUBLE)
				mRowMaxFontSize = SIZE_17_CPI_DOUBLE;
		}
		
		// The chosen options are stored in the inherited field after the font has been picked.
		mFontOptions = fontOptions;
		return EMPTY_STRING;
	}
	
	/**
	 * An inner, non-static class so that it can advance the outer exporter's mCurrentPageNumber
	 * each time iText finishes a page.
	 */
	class PdfPageEvent extends PdfPageEventHelper
	{
	    @Override
	    public void onEndPage(PdfWriter writer, Document document)
	    {
	    	mCurrentPageNumber++;
	    }
	}
	
	/**
	 * Copies all pages of the listed PDF files, in list order, into one new file at result; each
	 * source page is imported unchanged through PdfCopy.
	 */
	public static void mergePDFFiles(String[] files, String result) throws DocumentException, IOException
    {
        Document document = new Document();
        // The output file is created at once and written as the pages are copied.
        PdfCopy copy = new PdfCopy(document, new FileOutputStream(result));
        document.open();
        PdfReader reader;
        int n;
        for (int i = 0; i < files.length; i++)
        {
            reader = new PdfReader(files[i]);
            n = reader.getNumberOfPages();
            // The pre-increment turns j from 0 to n − 1 into page numbers 1 to n, which is how
            // PdfReader numbers pages.
            for (int j = 0; j < n; )
            {
                copy.addPage(copy.getImportedPage(reader, ++j));
            }
            // Releases what the copy holds for this reader before the reader is closed and the
            // next file is opened.
            copy.freeReader(reader);
            reader.close();
        }
        // Closing the document finishes writing the merged file.
        document.close();

    }
}
