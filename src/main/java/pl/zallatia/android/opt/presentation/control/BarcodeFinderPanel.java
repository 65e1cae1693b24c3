/*
 * A hidden horizontal strip that lets the user step through the items matching a scanned barcode.
 * handleBarcodeScanned turns the scan into a code, extracting a serial number from QR codes, and
 * has the get-items listener fill the shared id list. It then shows the strip with the first match
 * selected and a position counter; with exactly one match the strip closes again at once, and with
 * none a toast and a beep follow. The up and down keys move a wrapping index over the list and
 * report each new id to the mark listener. The cancel image or hide() closes the strip, notifies
 * the close listener and empties the list.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Controls.BarcodeScanner.Util.QRCodeUtils;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.HorizontalSpacer;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Keyboard.Key;
import ZallaTia.Controls.Keyboard.OnKeyClickListener;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.RowPanel;
import ZallaTia.Controls.Spacer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.presentation.shared.OnScannedCode;
import pl.zallatia.android.opt.presentation.shared.OnScannedCodeNotFound;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public class BarcodeFinderPanel extends RowPanel {

	private BarcodeFinderGetItemsListener mGetItemsListener;
	
	/**
	 * Ids of matching items, filled in place by the get-items listener; cleared before each scan
	 * and when the panel closes.
	 */
	private List<Integer> mItemsIdsList = new ArrayList<>();
	

	/**
	 * Receives the resolved code on every scan, whether or not any item matches.
	 */
	private OnScannedCode mScannedCode;
	

	private OnScannedCodeNotFound mScannedCodeNotFound;

	/**
	 * Receives the first match of a scan and each id reached by stepping; its boolean results are
	 * ignored here.
	 */
	private BarcodeFinderMarkItemListener mSelectedListener;

	private ImageView mSelectedItemCancelButton;

	private Label mSelectedItemTextView;

	private Key mSelectedItemDownButton;

	private Key mSelectedItemUpButton;
	/**
	 * Bieżąca pozycja na liście
	 */
	private int mCurrentItemIndex;
	/**
	 * Ilość pozycji na liście znalezionych
	 */
	private int mItemsSize;
	
		
	/**
	 * Komunikat o braku elementu o zeskanowanym kodzie.
	 */
	private static final String BARCODE_NOT_FOUND_MESSAGE = "Nie znaleziono elementu o zeskanowanym kodzie.";
	/**
	 * Padding panelu
	 */
	private static final int PANEL_PADDING = DisplayMeasure.getInstance().scalePixelLength(6);
	/**
	 * Szerokość przycisków panelu
	 */
	private static final int SELECTED_ITEM_BUTTON_WIDTH = DisplayMeasure.getInstance().scalePixelLength(64);
	/**
	 * Wysokość przycisków panelu
	 */
	private static final int SELECTED_ITEM_BUTTON_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(32);
	/**
	 * Wysokość linii oddzielającej elementy
	 */
	private static final int SELECTED_ITEM_SPACER_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(32);
	/**
	 * Szerokość przycisku zamykającego panel
	 */
	private static final int SELECTED_ITEM_SPACER_WIDTH = DisplayMeasure.getInstance().scalePixelLength(40);

	/**
	 * Colour of the counter label text.
	 */
	private static final Integer SELECTED_TEXT_COLOR = Color.BLACK;
	/**
	 * Szerokość liniii oddzielającej elementy panelu
	 */
	private static final int SPACER_WIDTH = DisplayMeasure.getInstance().scalePixelLength(2);
	/**
	 * Tekst licznika znalezionych pozycji.
	 */
	private final static String FOUNDED_TEXT = "znalezionych";
	/**
	 * Tekst błędu oznaczający, że nie ustawiono wzoru dla kodów QR.
	 */

	private static final String QR_CODE_PATTERN_MISSING_ERROR_MESSAGE = "Nie ustawiono wzoru dla kodów QR.";
	/**
	 * Pole tekstowe oznaczające tag dla wartości seryjnej zeskanowanego kodu.
	 */
	private static final String SERIAL_NUMBER_TAG = "SerialNumber";
	/**
	 * Kolor tła panelu.
	 */
	private static final int PANEL_BACKGROUND_COLOR = Color.WHITE;
	/**
	 * Tło dolnego panelu.
	 */
	private static final int BOTTOM_PANEL_BACKGROUND = Color.WHITE;

	AppConfigurationPref _appConfig = null;
	
	/**
	 * Wzorzec do parsowania zeskanowanego kodu.
	 */
	private String mBarCodeScannerPattern;

	/**
	 * Called each time a scan finds at least one match and the panel is made visible.
	 */
	private BarcodeFinderOpenListener mOpenListener;
	
	/**
	 * Called once per close, and only when the panel was visible.
	 */
	private BarcodeFinderCloseListener mCloseListener;
	

	/**
	 * Must be set to a non-empty pattern before a QR code is scanned, or handleBarcodeScanned
	 * throws.
	 */
	public void setBarCodeScannerPattern(String mBarCodeScannerPattern) {
		this.mBarCodeScannerPattern = mBarCodeScannerPattern;
	}

	public void setOnScannedCode(final OnScannedCode mScannedCode) {
		this.mScannedCode = mScannedCode;
	}

	public void setScannedCodeNotFound(
			final OnScannedCodeNotFound mScannedCodeNotFound) {
		this.mScannedCodeNotFound = mScannedCodeNotFound;
	}

	public void setSelectedListener(
			BarcodeFinderMarkItemListener mSelectedListener) {
		this.mSelectedListener = mSelectedListener;
	}
	
	public void setGetItemsListener(BarcodeFinderGetItemsListener listener)
	{
		mGetItemsListener = listener;
	}
	
	public void setCloseListener(BarcodeFinderCloseListener listener)
	{
		mCloseListener = listener;
	}
	
	public void setOpenListener(BarcodeFinderOpenListener listener)
	{
		mOpenListener = listener;
	}

	/**
	 * Cancel image click; any exception is passed to ExceptionHandler instead of propagating out
	 * of the click.
	 */
	private View.OnClickListener mSelectedItemCancelButtonClicked = new View.OnClickListener() {
		public void onClick(final View v) {
			try {
				handleSelectedItemCancelClicked();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * The up key steps backwards through the matches; the key id passed in is not used.
	 */
	private OnKeyClickListener mSelectedItemUpButtonClicked = new OnKeyClickListener() {
		public void keyClicked(int keyId) {
			try {
				handleSelectedItemChangedClicked(false);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * The down key steps forward, wrapping from the last match to the first.
	 */
	private OnKeyClickListener mSelectedItemDownButtonClicked = new OnKeyClickListener() {
		public void keyClicked(int keyId) {
			try {
				handleSelectedItemChangedClicked(true);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};
	
	private Context mContext;
	
	/**
	 * Builds the child views; the panel starts hidden with no item selected (index -1).
	 */
	public BarcodeFinderPanel(Context context) {		
		super(context);
		mContext = context;
		initialize();
	}	

	/**
	 * Result code 1 reads the BarcodeId string from the intent extras and handles it as a scan of
	 * unknown format, so no QR parsing happens; data must then carry extras. The return value is
	 * true only for result code 3, so result 1 returns false even after the scan was handled.
	 */
	public boolean handleBarcodeScannerClosed(final int result, Intent data) 
			throws Exception{		
		boolean barcodeScanned = result == 3;
		if (result == 1) {
			Bundle extras = data.getExtras();
			String barcodeId = extras.getString("BarcodeId");
			handleBarcodeScanned(barcodeId, null);
		}
		return barcodeScanned;
	}
	
	/**
	 * Closes the strip without rethrowing: library exceptions go straight to ExceptionHandler, and
	 * any other exception is logged with its message first.
	 */
	public void hide()
	{
		try 
		{
			hideSelectedItemPanel();
		} catch (LibraryException libEx) {
			ExceptionHandler.handleException(libEx);
		} catch (Exception ex) {
			Logger.logMessage(Logger.LogType.Error, "BarcodeFinderPanel/hide()... " + ex.getMessage());
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Right padding is IndexPanel.IndexPanelWidth rather than PANEL_PADDING. The panel is
	 * clickable, so taps on its empty area are consumed by it instead of reaching the views
	 * beneath.
	 */
	private void initializeView()
	{
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(PANEL_PADDING, PANEL_PADDING, IndexPanel.IndexPanelWidth, PANEL_PADDING);
		setVisibility(View.GONE);
		setBackgroundColor(PANEL_BACKGROUND_COLOR);
		setClickable(true);
		
		setFirstLineColor(Color.WHITE);
		showSecondLine(false);			
		
		
		// Key ids 1 and 0 are passed to the buttons, but the listeners ignore them; the direction
		// comes from which listener is attached.
		this.mSelectedItemUpButton = createSelectedItemButton(mContext, R.drawable.ico_step_up, 1, mSelectedItemUpButtonClicked);
        this.mSelectedItemDownButton = createSelectedItemButton(mContext, R.drawable.ico_step_down, 0, mSelectedItemDownButtonClicked);
        this.mSelectedItemTextView = createSelectedTextView(mContext);
        HorizontalSpacer selectedItemSpacer = createHorizontalSpacer(mContext);
        this.mSelectedItemCancelButton = createSelectedItemCancelButton(mContext);
        
        
		// Child order fixes the layout: up, thin spacer, down, counter label (weight 1, so it
		// takes the remaining width), divider, cancel.
		addView(mSelectedItemUpButton);
		addView(Spacer.getHSpacer(mContext, SPACER_WIDTH));
		addView(mSelectedItemDownButton);
		addView(mSelectedItemTextView);
		addView(selectedItemSpacer);
		addView(mSelectedItemCancelButton);
	}
	
	private void initialize() {
		initializeView();		
		mCurrentItemIndex = -1;
	}	

	public boolean handleBarcodeScanned(String value, BarcodeFormat format) throws Exception {		
		String code = null;		
		// Only QR_CODE scans go through the pattern; other formats and a null format use the raw
		// value as the code.
		if(format != null && format.equals(BarcodeFormat.QR_CODE))
			code = getSerialNumberFromQRCode(value);	
		else
			code = value;
		
		if (mScannedCode != null)
			mScannedCode.scannedCode(code);
		
		// Resets the selection and empties the shared list before the get-items listener refills
		// it, so ids from an earlier scan do not carry over.
		mCurrentItemIndex = -1;
		if (mItemsIdsList != null)
			mItemsIdsList.clear();
		if (mGetItemsListener != null)
			mGetItemsListener.getItems(code, mItemsIdsList);
		
		boolean result = false;
		
		// mItemsSize caches the count for stepping and for the counter; it is not updated when the
		// list is later cleared.
		mItemsSize = (mItemsIdsList == null ? 0 : mItemsIdsList.size());
		// Example with three matches: the strip becomes visible, index 0 is reported through
		// userSelectOption, the label reads 1/3 with the counter text, and true is returned.
		if (mItemsSize > 0) {
			mCurrentItemIndex = 0;
			setVisibility(View.VISIBLE);
			if (mOpenListener != null)
				mOpenListener.onOpen();
			if (mSelectedListener != null && mItemsIdsList != null)
				mSelectedListener.userSelectOption(mItemsIdsList.get(mCurrentItemIndex), true, code);
			updateSelectedItemText();
			result = true;
		}
				
		// With exactly one match, that item was already reported above, so the strip is hidden at
		// once, which also notifies the close listener and clears the list. With none, a long
		// toast names the raw scanned value rather than the extracted code and a 400 ms
		// notification beep plays. The visibility is then left unchanged and false is returned.
		if (mItemsSize == 1) {
			hide();
		} else if (mItemsSize == 0) { 
			Toast.makeText(mContext, "Brak kodu kreskowego " + value + " w bazie danych.", Toast.LENGTH_LONG).show();
			ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 400);
		}

		return result;
	}

	/**
	 * Down (next) moves forward and wraps from the last index to 0, e.g. with three matches 2
	 * becomes 0; up moves back and wraps from 0 to the last, so 0 becomes 2. With no matches,
	 * either direction ends at -1, which skips the listener but still rewrites the counter as 0/0.
	 */
	protected void handleSelectedItemChangedClicked(final boolean next)
			throws Exception {
		if (next) 
		{
			if (mCurrentItemIndex < mItemsSize - 1)
				mCurrentItemIndex++;
			else
				mCurrentItemIndex = mItemsSize > 0 ? 0 : -1;
		} 
		else
		{
			if (mCurrentItemIndex > 0)
				mCurrentItemIndex--;
			else
				mCurrentItemIndex = mItemsSize - 1;
		}

		if (mSelectedListener != null && mItemsIdsList != null && mCurrentItemIndex > -1) {
			int itemId = mItemsIdsList.get(mCurrentItemIndex);
			mSelectedListener.handleSelectedItemChanged(itemId, next);
		}
		
		updateSelectedItemText();
	}

	protected void handleSelectedItemCancelClicked() throws LibraryException {
		hideSelectedItemPanel();
	}
	
	/**
	 * Throws LibraryException when no pattern is set; a code that does not match the pattern is
	 * returned unchanged, otherwise the value under the SerialNumber tag is returned.
	 */
	private String getSerialNumberFromQRCode(final String value)
			throws Exception 
	{
		
		if ((mBarCodeScannerPattern == null) || (mBarCodeScannerPattern.length() == 0)) 
		{
			throw new LibraryException(QR_CODE_PATTERN_MISSING_ERROR_MESSAGE);
		}

		String tempValue = value;

		if (QRCodeUtils.isCodeCorrect(tempValue, mBarCodeScannerPattern)) {
			tempValue = QRCodeUtils.getValueByTag(tempValue, mBarCodeScannerPattern, SERIAL_NUMBER_TAG);
		}

		return tempValue;
	}	

	/**
	 * Shows a short toast with a fixed first line and the value on the second, using the
	 * application context.
	 */
	private void notifyCodeNotFound(final String value) 
	{
		final String message = "NIEZNALEZIONO\n" + value;
		Toast toast = Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Divider that is 2 raw pixels wide, unscaled unlike SPACER_WIDTH, with a scaled height.
	 */
	private HorizontalSpacer createHorizontalSpacer(Context context)
	{
 		HorizontalSpacer divider=new HorizontalSpacer(context, Color.rgb(27, 51, 91), Color.rgb(0, 1, 4));
 		divider.setLayoutParams(new LinearLayout.LayoutParams(2, SELECTED_ITEM_SPACER_HEIGHT));
 		
 		return divider;
	}
	
	/**
	 * Fixed-size cancel image, centred without scaling, whose clicks close the strip.
	 */
	private ImageView createSelectedItemCancelButton(Context context)
	{
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(SELECTED_ITEM_SPACER_WIDTH, SELECTED_ITEM_SPACER_HEIGHT));		
		imageView.setImageResource(R.drawable.ico_cancel);
		imageView.setClickable(true);
		imageView.setOnClickListener(mSelectedItemCancelButtonClicked);
		
		return imageView;		
	}
	
	private Label createSelectedTextView(Context context)
	{
		Label selectedItemTextView = new Label(context);
		selectedItemTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		selectedItemTextView.setPadding(PANEL_PADDING, 0, PANEL_PADDING, 0);
		selectedItemTextView.setTextSize(12);
		selectedItemTextView.setTypeface(Typeface.BOLD);
		selectedItemTextView.setTextColor(SELECTED_TEXT_COLOR);
	
		return selectedItemTextView;
	}
	
	/**
	 * Builds an image key of fixed scaled size that calls the given listener.
	 */
	private Key createSelectedItemButton(Context context, int imageResourceId, int keyId,
			OnKeyClickListener clickListener)
	{
		Key button = new Key(context, keyId, Key.KeyView.Image, Key.KeyType.Custom , Key.KeyBackgroundStyle.Seconary);
		button.setLayoutParams(new LinearLayout.LayoutParams(SELECTED_ITEM_BUTTON_WIDTH, SELECTED_ITEM_BUTTON_HEIGHT));
		button.setImage(imageResourceId);
		button.setOnKeyClickListener(clickListener);
		
		return button;
	}
	
	/**
	 * Shows the 1-based position over the cached count, e.g. index 1 of 3 gives "2/3" followed by
	 * the counter text; with no selection the position shows as 0.
	 */
	private void updateSelectedItemText()
	{
	
			int articleEntryNumber = mCurrentItemIndex + 1;
			int documentEntriesCount = mItemsSize;
	
			mSelectedItemTextView.setText(articleEntryNumber + "/" + documentEntriesCount + " " + FOUNDED_TEXT);
		
	}
	
	/**
	 * Acts only while the strip is not GONE, so repeated calls notify the close listener once per
	 * opening. mItemsSize and mCurrentItemIndex are left as they are until the next scan resets
	 * them.
	 */
	private void hideSelectedItemPanel() throws LibraryException {
		if (getVisibility() != View.GONE) {
			setVisibility(View.GONE);
			if (mCloseListener != null)
				mCloseListener.onClose();
			mItemsIdsList.clear();
		}
	}	
}
