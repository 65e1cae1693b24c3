/*
 * Shows an editing dialog for a document header taken from the application's container data: its
 * worth, header discount and how that discount combines with line discounts, net or gross price
 * calculation and, for ZamowienieOdb documents only, reservation mode and priority. onCreate must
 * run getDocument first, because setupUI, enableControls and updateDocumentInfo all read
 * _document, and the last two also need controls that setupUI creates. The controls are tied to
 * document properties through a Binding and through WizardHelper combos. A value-change listener
 * on the document redraws the worth label. The starting values are recorded up front so that
 * Cancel and Back can restore them through revertOldValue.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Section;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.Style;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;

import java.math.BigDecimal;
import java.math.MathContext;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ContainerDialogActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentPriority;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.HdrDiscountMode;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class DocumentHeaderOptionsActivity extends ContainerDialogActivity {
	/**
	 * Header being edited; stays null when the container data or its first Document entity is
	 * absent, and setupUI then throws, which the catch in onCreate passes to ExceptionHandler.
	 */
	private Document _document = null;

	/**
	 * Each size is scaled once through DisplayMeasure when the class loads; the raw arguments,
	 * such as 78 by 32 for the discount box, are unscaled units.
	 */
	private static final int _editFieldWidth = DisplayMeasure.getInstance().scalePixelLength(78);
	private static final int _editFieldHeight = DisplayMeasure.getInstance().scalePixelLength(32);
	private static final int _buttonHeight = DisplayMeasure.getInstance().scalePixelLength(32);
	private static final float DefaultLabelSize = 12;
	private static final int EditLeftPadding = DisplayMeasure.getInstance().scalePixelLength(7);
	private static final int EditTopPadding = DisplayMeasure.getInstance().scalePixelLength(7);
	private static final int EditRightPadding = DisplayMeasure.getInstance().scalePixelLength(7);
	private static final int EditBottomPadding = DisplayMeasure.getInstance().scalePixelLength(7);
	private static final int InnerPanelLeftPadding = DisplayMeasure.getInstance().scalePixelLength(8);
	private static final int InnerPanelTopPadding = DisplayMeasure.getInstance().scalePixelLength(3);
	private static final int InnerPanelRightPadding = DisplayMeasure.getInstance().scalePixelLength(8);
	private static final int InnerPanelBottomPadding = DisplayMeasure.getInstance().scalePixelLength(0);
	private static final int DefaultLabelColor = Color.rgb(0x66, 0x66, 0x66);
	/**
	 * Texts for section headers, labels and combo entries; setupUI places them into name arrays
	 * whose positions match the value arrays.
	 */
	private static final String SectionWorthName = "Warto\u015b\u0107";
	private static final String SectionPriceFormName = "Obliczanie cen";
	private static final String SectionDiscountName = "Rabat";
	private static final String SectionReservationName = "Rezerwacje";
	private static final String DiscountLabel = "Rabat/Narzut %";
	private static final String ZmienNaWszystkichPozycjach = "Zmie\u0144 na wszystkich pozycjach";
	private static final String ZmienGdyObecnyZerowy = "Zamie\u0144 na pozycji gdy rabat = 0%";
	private static final String KumulujZObecnym = "Kumuluj z rabatem na pozycji";
	private static final String DiscountModeLabel = "\u0141\u0105czenie rabat\u00f3w";
	private static final String PriceFormLabel = "Obliczanie cen wg";
	private static final String AutoreservationLabel = "Rezerwacja";
	private static final String AutoreservationHand = "R\u0119czna";
	private static final String AutoreservationAutomatic = "Automatyczna";
	private static final String PriorityLabel = "Priorytet rezerwacji";
	private static final String PriorityBig = "Wysoki";
	private static final String PriorityMedium = "\u015aredni";
	private static final String PriorityLow = "Niski";
	private static final String GrossText = "Brutto";
	private static final String NetText = "Netto";

	/**
	 * Kept as fields because enableControls, updateDocumentInfo and the click listeners reach them
	 * after setupUI; the two reservation combos stay null unless the document type is
	 * ZamowienieOdb.
	 */
	private ComboBox _discountModeCombo;
	private ComboBox _priceFormModeCombo;
	private ComboBox _reservationCombo;
	private ComboBox _reservationPriorityCombo;
	private Label _worthLabel;
	private NumericTextBox _discountEdit;
	/**
	 * True when the document's state was EntityState.New on entry; it gates both recording and
	 * restoring the price form and whether the price form combo is enabled.
	 */
	private boolean isNewDocument;
	/**
	 * Header values at the moment the dialog opened, read only by revertOldValue; _oldPriceForm is
	 * set only for new documents and stays null otherwise.
	 */
	private BigDecimal _oldDiscount;
	private Integer _oldDiscountMode;
	private Integer _oldPriority;
	private Integer _oldAutoReservation;
	private Integer _oldPriceForm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowTitle("Nag\u0142\u00f3wek dokumentu");
		setActionButtonText("Zapisz");
		setCancelButtonText("Anuluj");
		// Cancel restores the recorded header values through revertOldValue.
		setCancelButtonListener(_cancelClickListener);

		// The order matters: getDocument loads and records the document, setupUI builds every
		// control, and only then are controls enabled and the worth text drawn. The first
		// exception skips the remaining steps and goes to ExceptionHandler.
		try {
			getDocument();
			setupUI();
			enableControls();
			updateDocumentInfo();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Reads the EntityData stored under the DocumentHeaderOptions window key and takes its first
	 * Document entity; if either is missing, nothing is recorded and no listener is attached.
	 */
	private void getDocument() {
		EntityData data = (EntityData) (
				(WaproMobileApplication) this.getApplication())
				.getContainerData(WindowType.DocumentHeaderOptions.getValue());
		if (data != null) {
			_document = (Document) data.getFirstElement(new Entity(EntityType.Document.getValue()));
			if (_document != null) {
				isNewDocument = _document.getState() == EntityState.New;
				// Values are recorded before the listener is attached and before any control
				// exists that could edit the document.
				getOldValue();
				// _onValueChange is already assigned at this point, because field initializers run
				// during construction, before onCreate.
				_document.setOnValueChange(_onValueChange);
			}
		}
	}

	/**
	 * Stores what Cloner.clone returns for each editable header field. The price form is recorded
	 * only for new documents, since only they can edit it, and revertOldValue restores it under
	 * the same condition.
	 */
	private void getOldValue() {
		_oldDiscount = Cloner.clone(_document.getDiscount());
		_oldDiscountMode = Cloner.clone(_document.getDiscountMode());
		_oldAutoReservation = Cloner.clone(_document.getAutoReservation());
		_oldPriority = Cloner.clone(_document.getPriority());
		if (isNewDocument) _oldPriceForm = Cloner.clone(_document.getPriceForm());
	}

	/**
	 * The price form stays locked for existing documents and for Paragon documents; for example, a
	 * new Paragon gets false because !isParagon is false. The null check is needed because the
	 * reservation combo exists only for ZamowienieOdb documents.
	 */
	private void enableControls() {
		DocumentType docType = DocumentType.getType(_document.getType());
		boolean isParagon = docType == DocumentType.Paragon;

		_priceFormModeCombo.setEnabled(isNewDocument && !isParagon);
		if (_reservationCombo != null)
			_reservationCombo.setEnabled(true);
	}

	/**
	 * Builds the view tree inside the dialog content, which must be a ScrollView for the casts to
	 * succeed. A vertical root layout holds the worth section, then the discount section (left out
	 * for some types), the price form section and, for ZamowienieOdb, the reservation section, in
	 * that order.
	 */
	private void setupUI() throws Exception {
		 (  (ScrollView)this.getContent()  ).setPadding(0, 0, 0, 0);

		LinearLayout rootLL = new LinearLayout(this);
		rootLL.setOrientation(LinearLayout.VERTICAL);

		// Width fills the scroll view and height wraps the content, so the ScrollView can scroll
		// once the sections grow taller than the screen.
		ViewGroup.LayoutParams rootLLlayoutParams = new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLL.setLayoutParams(rootLLlayoutParams);
		rootLL.setPadding(0, 0, 0, 0);

		(  (ScrollView)this.getContent()  ).addView(rootLL);

		// One instance shared by the three caption labels of the discount and price form sections.
		ViewGroup.LayoutParams matchparams = new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Fixed size used only by the discount edit box.
		ViewGroup.LayoutParams editFieldParams = new ViewGroup.LayoutParams(
				_editFieldWidth, _editFieldHeight);

		Section worthSection = new Section(this);
		worthSection.setOrientation(LinearLayout.VERTICAL);
		worthSection.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		worthSection.setHeaderStyle(BackgroundStyle.WaproGray);
		worthSection.setHeaderText(SectionWorthName);
		rootLL.addView(worthSection);

		Panel panelLine1 = new Panel(this);
		panelLine1.setOrientation(LinearLayout.VERTICAL);
		panelLine1.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The scaled left-padding value of 8 units is applied to all four sides.
		panelLine1.setPadding(InnerPanelLeftPadding, InnerPanelLeftPadding,
				InnerPanelLeftPadding, InnerPanelLeftPadding);
		panelLine1.setGravity(Gravity.CENTER_HORIZONTAL);
		worthSection.addControl(panelLine1, new ControlLayoutInfo(0, null));

		Panel panelLine11 = new Panel(this);
		panelLine11.setOrientation(LinearLayout.VERTICAL);
		panelLine11.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A yellow inner panel with 3-pixel padding surrounds the worth label, which
		// updateDocumentInfo fills.
		panelLine11.setBackground(BackgroundFactory.createBackgroundDrawable(
				this, BackgroundStyle.YellowBackground, 0));
		panelLine11.setPadding(3, 3, 3, 3);
		panelLine1.addControl(panelLine11, new ControlLayoutInfo(0, null));

		_worthLabel = new Label(this);
		_worthLabel.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		_worthLabel.setGravity(Gravity.CENTER);
		panelLine11.addView(_worthLabel);

		// The ChangeDiscountByHand parameter decides whether the discount edit, its minus and plus
		// buttons and the discount mode combo are enabled. When it is false the discount section
		// is still shown, but it cannot be changed.
		Boolean checkChangeDiscount = ParameterManager.getBoolean(ParameterType.ChangeDiscountByHand);

		// The discount controls are built and bound even for types 11-19; only attaching this
		// section to the root layout is skipped for them.
		Section PriceRabatPanel = new Section(this);
		PriceRabatPanel.setOrientation(LinearLayout.VERTICAL);
		PriceRabatPanel.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		PriceRabatPanel.setHeaderStyle(BackgroundStyle.WaproGray);
		PriceRabatPanel.setHeaderText(SectionDiscountName);

		// Document types 11-19 have no discount section
		if (!(_document.getType() >= 11 && _document.getType() <= 19))
			rootLL.addView(PriceRabatPanel);

		Panel panelLine3 = new Panel(this);
		panelLine3.setOrientation(LinearLayout.VERTICAL);
		panelLine3.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		panelLine3.setGravity(Gravity.CENTER_HORIZONTAL);
		panelLine3.setPadding(3, 3, 3, 10);
		PriceRabatPanel.addControl(panelLine3, new ControlLayoutInfo(0, null));

		Panel panelLine31 = new Panel(this);
		panelLine31.setOrientation(LinearLayout.VERTICAL);
		panelLine31.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		panelLine31.setPadding(InnerPanelLeftPadding, InnerPanelTopPadding,
				InnerPanelRightPadding, InnerPanelBottomPadding);
		panelLine3.addView(panelLine31);

		Label discountTitleLabel = new Label(this);
		discountTitleLabel.setLayoutParams(matchparams);
		discountTitleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		discountTitleLabel.setText(DiscountLabel);
		discountTitleLabel.setTextSize(DefaultLabelSize);
		discountTitleLabel.setTextColor(DefaultLabelColor);
		panelLine31.addView(discountTitleLabel);

		// Horizontal framed strip holding the minus button, the edit box and the plus button, in
		// that order.
		Panel discountPM = new Panel(this);
		discountPM.setOrientation(LinearLayout.HORIZONTAL);
		discountPM.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		discountPM.setPadding(1, 1, 1, 1);
		discountPM.setBackground(BackgroundFactory.createBackgroundDrawable(
				this, BackgroundStyle.Frame, 0));
		panelLine31.addView(discountPM);

		AppCompatButton decreaseDiscount = new AppCompatButton(this);
		decreaseDiscount.setOnClickListener(_decreaseDiscountListener);
		decreaseDiscount.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		decreaseDiscount.setPadding(0, 0, 0, 0);
		decreaseDiscount.setTextSize(20.5f);
		decreaseDiscount.setText("-");
		decreaseDiscount.setEnabled(checkChangeDiscount);
		discountPM.addView(decreaseDiscount);

		_discountEdit = new NumericTextBox(this);
		_discountEdit.setIsDecimal(true);
		_discountEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		_discountEdit.setStyle(Style.Mini);
		_discountEdit.setLayoutParams(editFieldParams);
		_discountEdit.setPadding(EditLeftPadding, EditTopPadding,
				EditRightPadding, EditBottomPadding);
		_discountEdit.setOnClickListener(_discountClickListener);
		_discountEdit.setSelectAllOnFocus(false);
		_discountEdit.setEnabled(checkChangeDiscount);
		// Ties the document's Discount property to the edit's BigDecimalValue. The plus and minus
		// listeners change only the edit's value, so any effect they have on the document goes
		// through this binding.
		Binding discountBinding = new Binding(_document, _discountEdit,
				"Discount", "BigDecimalValue");
		_discountEdit.addBinding(discountBinding);
		discountPM.addView(_discountEdit);

		AppCompatButton increaseDiscount = new AppCompatButton(this);
		increaseDiscount.setOnClickListener(_increaseDiscountListener);
		increaseDiscount.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		increaseDiscount.setPadding(0, 0, 0, 0);
		increaseDiscount.setTextSize(20.5f);
		increaseDiscount.setText("+");
		increaseDiscount.setEnabled(checkChangeDiscount);
		discountPM.addView(increaseDiscount);

		Panel panelLine32 = new Panel(this);
		panelLine32.setOrientation(LinearLayout.VERTICAL);
		panelLine32.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		panelLine32.setPadding(InnerPanelLeftPadding, InnerPanelTopPadding,
				InnerPanelRightPadding, InnerPanelBottomPadding);
		panelLine3.addView(panelLine32);

		Label discountModelabel = new Label(this);
		discountModelabel.setLayoutParams(matchparams);
		discountModelabel.setGravity(Gravity.CENTER_HORIZONTAL);
		discountModelabel.setText(DiscountModeLabel);
		discountModelabel.setTextSize(DefaultLabelSize);
		discountModelabel.setTextColor(DefaultLabelColor);
		panelLine32.addView(discountModelabel);

		// Names and values are parallel arrays: entry i shows discountModeNames[i] and stores
		// discountModeValues[i] into DiscountMode. For example, picking the third entry stores the
		// value of HdrDiscountMode.KKumulujZObecnym.
		String[] discountModeNames = new String[3];
		discountModeNames[0] = ZmienNaWszystkichPozycjach;
		discountModeNames[1] = ZmienGdyObecnyZerowy;
		discountModeNames[2] = KumulujZObecnym;

		Integer[] discountModeValues = new Integer[3];
		discountModeValues[0] = HdrDiscountMode.KZmienNaWszystkichPozycjach.getValue();
		discountModeValues[1] = HdrDiscountMode.KZmienGdyObecnyZerowy.getValue();
		discountModeValues[2] = HdrDiscountMode.KKumulujZObecnym.getValue();

		// Called with a null parent, and the combo is attached to panelLine32 below. The
		// reservation combos pass panelLine5 instead and are not added to it in this method.
		_discountModeCombo = WizardHelper.addComboBoxControl(this, null, 10,
				_document, "DiscountMode", DiscountModeLabel,
				discountModeNames, discountModeValues, true);

		_discountModeCombo.setBackgroundStyle(ComboBoxStyle.Button);
		_discountModeCombo.setEnableClear(false);
		_discountModeCombo.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		_discountModeCombo.setEnabled(checkChangeDiscount);
		panelLine32.addView(_discountModeCombo);

		Section PriceFormPanel = new Section(this);
		PriceFormPanel.setOrientation(LinearLayout.VERTICAL);
		PriceFormPanel.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		PriceFormPanel.setHeaderStyle(BackgroundStyle.WaproGray);
		PriceFormPanel.setHeaderText(SectionPriceFormName);
		// This section is always attached; whether its combo can be used is decided afterwards in
		// enableControls.
		rootLL.addView(PriceFormPanel);

		Panel panelLine4 = new Panel(this);
		panelLine4.setOrientation(LinearLayout.VERTICAL);
		panelLine4.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		panelLine4.setGravity(Gravity.CENTER_HORIZONTAL);
		panelLine4.setPadding(3, 3, 3, 10);
		PriceFormPanel.addControl(panelLine4, new ControlLayoutInfo(0, null));

		Panel panelLine41 = new Panel(this);
		panelLine41.setOrientation(LinearLayout.VERTICAL);
		panelLine41.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		panelLine41.setPadding(InnerPanelLeftPadding, InnerPanelTopPadding,
				InnerPanelRightPadding, InnerPanelBottomPadding);
		panelLine4.addView(panelLine41);

		Label priceFormlabel = new Label(this);
		priceFormlabel.setLayoutParams(matchparams);
		priceFormlabel.setGravity(Gravity.CENTER_HORIZONTAL);
		priceFormlabel.setText(PriceFormLabel);
		priceFormlabel.setTextSize(DefaultLabelSize);
		priceFormlabel.setTextColor(DefaultLabelColor);
		panelLine41.addView(priceFormlabel);

		// Index 0 is net and index 1 is gross; they map to the PriceForm.KNetto and KBrutto values
		// stored in the document's PriceForm.
		String[] priceFormNames = new String[2];
		priceFormNames[0] = NetText;
		priceFormNames[1] = GrossText;

		Integer[] priceFormValues = new Integer[2];
		priceFormValues[0] = PriceForm.KNetto.getValue();
		priceFormValues[1] = PriceForm.KBrutto.getValue();

		_priceFormModeCombo = WizardHelper.addComboBoxControl(this, null, 10,
				_document, "PriceForm", PriceFormLabel, priceFormNames,
				priceFormValues, true);

		_priceFormModeCombo.setEnableClear(false);
		_priceFormModeCombo.setBackgroundStyle(ComboBoxStyle.Button);
		_priceFormModeCombo.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		panelLine41.addView(_priceFormModeCombo);

		// Reservation controls exist only for ZamowienieOdb documents; for every other type both
		// reservation combo fields stay null.
		if (_document.getType() == DocumentType.ZamowienieOdb.getValue()) {
			Section ReservationSection = new Section(this);
			ReservationSection.setOrientation(LinearLayout.VERTICAL);
			ReservationSection.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ReservationSection.setHeaderStyle(BackgroundStyle.WaproGray);
			ReservationSection.setHeaderText(SectionReservationName);
			rootLL.addView(ReservationSection);

			Panel panelLine5 = new Panel(this);
			panelLine5.setOrientation(LinearLayout.VERTICAL);
			panelLine5.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			panelLine5.setGravity(Gravity.CENTER_HORIZONTAL);
			panelLine5.setPadding(3, 3, 3, 10);
			ReservationSection.addControl(panelLine5,
					new ControlLayoutInfo(0, null));

			String[] autoreservationNames = new String[2];
			autoreservationNames[0] = AutoreservationAutomatic;
			autoreservationNames[1] = AutoreservationHand;

			// Automatic stores 1 in AutoReservation and manual stores 0; the automatic entry is
			// listed first.
			Integer[] autoreservationValues = new Integer[2];
			autoreservationValues[0] = 1;
			autoreservationValues[1] = 0;

			_reservationCombo = WizardHelper.addComboBoxControl(this, panelLine5, 11,
					_document, "AutoReservation", AutoreservationLabel,
					autoreservationNames, autoreservationValues, false);

			_reservationCombo.setBackgroundStyle(ComboBoxStyle.Button);
			_reservationCombo.setEnableClear(false);

			String[] reservationPriorityNames = new String[3];
			reservationPriorityNames[0] = PriorityBig;
			reservationPriorityNames[1] = PriorityMedium;
			reservationPriorityNames[2] = PriorityLow;

			// Listed as high, medium, low, each mapped to its DocumentPriority value and stored in
			// Priority.
			Integer[] reservationPriorityValues = new Integer[3];
			reservationPriorityValues[0] = DocumentPriority.KPriorityHigh
					.getValue();
			reservationPriorityValues[1] = DocumentPriority.KPriorityMedium
					.getValue();
			reservationPriorityValues[2] = DocumentPriority.KPriorityLow
					.getValue();

			_reservationPriorityCombo = WizardHelper.addComboBoxControl(this,
					panelLine5, 12, _document, "Priority", PriorityLabel,
					reservationPriorityNames, reservationPriorityValues, false);

			_reservationPriorityCombo.setBackgroundStyle(ComboBoxStyle.Button);
			_reservationPriorityCombo.setEnableClear(false);
		}
	}

	/**
	 * Rebuilds the whole worth text on each call: a heading line, then the net and gross worth
	 * together on a second line. Each amount is rounded to 2 decimals by DocumentMath.roundToText
	 * and shown in bold between a plain caption and a currency suffix. The method runs once from
	 * onCreate and again on every document change, so it needs the _worthLabel that setupUI
	 * creates.
	 */
	private void updateDocumentInfo() throws Exception {
		Integer blackColor = Color.BLACK;
		Float textSize = 12.0f;
		Integer normalStyle = Typeface.NORMAL;

		SpannableString valueStr = SpannableTextUtils.createFormatedText(
				"Warto\u015b\u0107 dokumentu\n", blackColor, textSize, normalStyle);
		SpannableString netStr = SpannableTextUtils.createFormatedText(
				"Netto: ", blackColor, textSize, normalStyle);
		SpannableString netValueStr = SpannableTextUtils.createFormatedText(
				DocumentMath.roundToText(_document.getWorthNet(), 2, true),
				blackColor, textSize, Typeface.BOLD);
		SpannableString netCurrencyStr = SpannableTextUtils.createFormatedText(
				" zł", blackColor, 12.0f, Typeface.NORMAL);
		SpannableString grossStr = SpannableTextUtils.createFormatedText(
				"   Brutto: ", blackColor, textSize, normalStyle);
		SpannableString grossValueStr = SpannableTextUtils
				.createFormatedText(
						DocumentMath.roundToText(_document.getWorthGross(), 2,
								true), blackColor, textSize, Typeface.BOLD);
		SpannableString grossCurrencyStr = SpannableTextUtils
				.createFormatedText(" zł", blackColor, 12.0f, Typeface.NORMAL);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(valueStr);
		ssb.append(netStr);
		ssb.append(netValueStr);
		ssb.append(netCurrencyStr);
		ssb.append(grossStr);
		ssb.append(grossValueStr);
		ssb.append(grossCurrencyStr);
		_worthLabel.setTextValue(ssb);
	}

	/**
	 * Subtracts 1 using MathContext.DECIMAL128 (34 significant digits), so 2.5 becomes 1.5 and 0
	 * becomes -1; no lower limit is applied here. A null current value throws a
	 * NullPointerException, which the catch passes to ExceptionHandler.
	 */
	private View.OnClickListener _decreaseDiscountListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				BigDecimal curValue = _discountEdit.getBigDecimalValue();
				BigDecimal changeValue = curValue.subtract(BigDecimal.ONE,
						MathContext.DECIMAL128);
				_discountEdit.setBigDecimalValue(changeValue);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Counterpart of the minus button: adds 1, so 2.5 becomes 3.5, with no upper limit applied
	 * here; null is handled the same way.
	 */
	private View.OnClickListener _increaseDiscountListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				BigDecimal curValue = _discountEdit.getBigDecimalValue();
				BigDecimal changeValue = curValue.add(BigDecimal.ONE,
						MathContext.DECIMAL128);
				_discountEdit.setBigDecimalValue(changeValue);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Select-on-focus is turned off for the edit, so a tap selects the whole value and the next
	 * typed digits replace it.
	 */
	private View.OnClickListener _discountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			_discountEdit.selectAll();
		}
	};

	/**
	 * Registered on the document in getDocument; redraws the worth text whenever the document
	 * reports a change. Because changed() declares throws Exception, any failure propagates to
	 * whatever code fires the change.
	 */
	private OnValueChange _onValueChange = new OnValueChange() {
		@Override
		public void changed() throws Exception {
			updateDocumentInfo();
		}
	};

	private View.OnClickListener _cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			revertOldValue();
		}
	};

	/**
	 * A setter is called only where compareTo reports a difference, so a current discount of 5.00
	 * against a recorded 5.0 counts as equal and is left alone. The price form is checked only for
	 * new documents, because _oldPriceForm is null otherwise. The first exception, for example
	 * from a null field, stops the remaining restores and goes to ExceptionHandler.
	 */
	private void revertOldValue() {
		try {
			if (_document.getDiscount().compareTo(_oldDiscount) != 0)
				_document.setDiscount(_oldDiscount);
			if (_document.getDiscountMode().compareTo(_oldDiscountMode) != 0)
				_document.setDiscountMode(_oldDiscountMode);
			if (_document.getAutoReservation().compareTo(_oldAutoReservation) != 0)
				_document.setAutoReservation(_oldAutoReservation);
			if (_document.getPriority().compareTo(_oldPriority) != 0)
				_document.setPriority(_oldPriority);
			if (isNewDocument)
				if (_document.getPriceForm().compareTo(_oldPriceForm) != 0)
					_document.setPriceForm(_oldPriceForm);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	@Override
	public void onBackPressed() {
		// Values are restored before the base class handles Back, so the document already holds
		// its recorded values by then.
		revertOldValue();
		super.onBackPressed();
	}

}
