/*
 * Drives a wizard's bottom button bar. setupButtons(mode) shows or hides the action and cancel
 * buttons, sets their ButtonStyle and picks translated captions. setupButtons() then pushes those
 * captions, or fixed arrow icons, to the bar according to the BottomButtonStyle given at
 * construction. The save caption and cancel suppression are read only when a mode is applied, so
 * set them before calling setupButtons(mode). Click handlers go straight to the bar.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtons;
import ZallaTia.Controls.Buttons.Bottom.ImageBottomButtons;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

public class WizardButtons {

	/**
	 * Each mode names the captions it shows: for example, BackNext gives the cancel slot "Back"
	 * and the action slot "Next", while BackOnly and EndOnly each hide one slot.
	 */
	public enum ButtonsMode {
		BackOnly,
		BackNext,
		BackSave,
		SaveCancel,
		EndOnly,
		CancelNext,
	}
	
	private static final String BackTitle = Dictionary.getInstance().translate(
			"b286ce57-7227-4a05-8973-e9839c76bc99",
			"Wstecz",
			ContextType.UserMessage);

	private static final String NextTitle = Dictionary.getInstance().translate(
			"534c73b0-47ac-4fc1-a6b7-bd290924dfb3",
			"Dalej",
			ContextType.UserMessage);

	private static final String SaveTitle = Dictionary.getInstance().translate(
			"0f44433f-8acf-4420-a284-fc2994bbd88d",
			"Zapisz",
			ContextType.UserMessage);

	private static final String EndTitle = Dictionary.getInstance().translate(
			"dd8d323c-e82f-41b5-8546-b2d125ed0467",
			"Zakończ",
			ContextType.UserMessage);

	private static final String CancelTitle = Dictionary.getInstance().translate(
			"f39ac0ce-6825-439b-86aa-9f226e9b5452",
			"Anuluj",
			ContextType.UserMessage);


	/**
	 * The bar is shared with the owning step; this class only changes its buttons' visibility,
	 * style, text, icons and listeners.
	 */
	private BottomButtons _bottomButtons;
	private ButtonsMode _currentMode = null;
	private BottomButtonStyle _style;
	private String _saveButtonText = SaveTitle;
	/**
	 * Null until a mode is applied, so the constructor's first setupButtons() pushes null captions
	 * in Normal style.
	 */
	private String _actionButtonText;
	private String _cancelButtonText;
	private boolean _disableCancel = false;
	private Drawable _actionButtonIcon = null;
	private Drawable _cancelButtontIcon = null;
	
	
	public WizardButtons(BottomButtons buttons, BottomButtonStyle style) {
		this._bottomButtons = buttons;
		this._style = style;
		
		this.setupButtons();
	}
	
	/**
	 * Re-pushes the current captions or icons. Every mode helper calls it last, so the bar shows
	 * the texts the helper just chose. Styles other than Normal and Image are left untouched.
	 */
	private void setupButtons() {
		switch (_style) {
		case Normal:
			setStyleNormal();
			break;
		case Image:
			setStyleImage();
			break;
		default:
			break;
		}
		
	}
	
	private void setStyleNormal() {
		// Assumes a Normal-style bar is a TextBottomButtons; any other bar type throws
		// ClassCastException here.
		TextBottomButtons buttons = (TextBottomButtons) _bottomButtons;
		buttons.setActionButtonText(_actionButtonText);
		buttons.setCancelButtonText(_cancelButtonText);

	}
	
	private void setStyleImage() {
		ImageBottomButtons buttons = (ImageBottomButtons) _bottomButtons;
		initializeIcons();
		buttons.setActionButtonDrawable(_actionButtonIcon);	
	    buttons.setCancelButtonDrawable(_cancelButtontIcon);
	}

	/**
	 * Icons load only on the first call and stay fixed, so in Image style a mode changes only
	 * visibility and button style, not what is drawn.
	 */
	private void initializeIcons() {
		Context context = _bottomButtons.getContext();
		Resources resources = context.getResources();
		
		if (_actionButtonIcon == null)
			_actionButtonIcon = resources.getDrawable(R.drawable.arrow_r);

		if (_cancelButtontIcon == null)
			_cancelButtontIcon = resources.getDrawable(R.drawable.arrow_l);
	}
	
	public void setOnActionButtonClicked(android.view.View.OnClickListener handler) {
		_bottomButtons.setOnActionButtonClickListener(handler);
	}
	
	public void setOnCancelButtonClicked(android.view.View.OnClickListener handler) {
		_bottomButtons.setOnCancelButtonClickListener(handler);
	}

	public void setupButtons(ButtonsMode mode) {
		// Repeating the current mode returns early. A changed save text or cancel flag therefore
		// reaches the bar only when a different mode is applied.
		if(mode == null || mode.equals(_currentMode))
			return;
		
		_currentMode = mode;
		
		switch(mode) {
		case BackOnly:
			setupButtonsBackOnly();
			break;
		case BackNext:
			setupButtonsBackNext();
			break;
		case SaveCancel:
			setupButtonsSaveCancel();
			break;
		case BackSave:
			setupButtonsBackSave();
			break;
		case EndOnly:
			setupButtonsEndOnly();
			break;
		case CancelNext:
			setupButtonsCancelNext();
			break;
		default:
			return;
		}
		
	}
	
	private void setupButtonsBackNext() {
		_bottomButtons.setActionButtonVisibility(View.VISIBLE);
		_actionButtonText = NextTitle;
		_bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
		_bottomButtons.setCancelButtonVisibility(View.VISIBLE);
		_cancelButtonText = BackTitle;
		_bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
		
		setupButtons();
	}
	
	private void setupButtonsCancelNext() {
		_bottomButtons.setActionButtonVisibility(View.VISIBLE);
		_actionButtonText = NextTitle;
		_bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
		_bottomButtons.setCancelButtonVisibility(View.VISIBLE);
		_cancelButtonText = CancelTitle;
		_bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
		
		setupButtons();
	}
	
	private void setupButtonsBackOnly() {
		// The action button is hidden, but its caption is not reset and keeps whatever the
		// previous mode set.
		_bottomButtons.setActionButtonVisibility(View.GONE);
		_bottomButtons.setActionButtonStyle(ButtonStyle.Grey);
		_bottomButtons.setCancelButtonVisibility(View.VISIBLE);
		_cancelButtonText = BackTitle;
		_bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
		
		setupButtons();
	}
	
	private void setupButtonsBackSave() {
		_bottomButtons.setActionButtonVisibility(View.VISIBLE);
		_actionButtonText = _saveButtonText;
		_bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
		_bottomButtons.setCancelButtonVisibility(View.VISIBLE);
		_cancelButtonText = BackTitle;
		_bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);

		setupButtons();
	}
	
	private void setupButtonsEndOnly() {
		_bottomButtons.setActionButtonVisibility(View.VISIBLE);
		_actionButtonText = EndTitle;
		_bottomButtons.setActionButtonStyle(ButtonStyle.Grey);
		// The cancel caption is left as it was; only its visibility changes.
		_bottomButtons.setCancelButtonVisibility(View.GONE);
		_bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);

		setupButtons();
	}
	
	private void setupButtonsSaveCancel() {
		_bottomButtons.setActionButtonVisibility(View.VISIBLE);
		_actionButtonText = _saveButtonText;
		_bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
		// SaveCancel is the only mode that reads _disableCancel. When it is set, this mode hides
		// the cancel button and clears its caption.
		_bottomButtons.setCancelButtonVisibility(_disableCancel ? View.GONE : View.VISIBLE);
		_bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
		_cancelButtonText = _disableCancel ? null : CancelTitle;

		setupButtons();
	}
	
	public void setSaveButtonText(String saveButtonTitle) {
		// Passing null restores the default translated save caption instead of storing null.
		this._saveButtonText = saveButtonTitle != null ? saveButtonTitle : SaveTitle;
	}
	
	public void setDisableCancel(boolean disableCancel) {
		this._disableCancel = disableCancel;
	}

	public void setVisibility(int visibility) {
		_bottomButtons.setVisibility(visibility);
		
	}
	
}
