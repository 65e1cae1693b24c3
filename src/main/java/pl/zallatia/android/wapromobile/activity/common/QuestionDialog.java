/*
 * Asks a yes/no question through one reusable MessageDialog with a red accept button and a grey
 * cancel button. The button texts are fixed when the object is constructed. The dialog is built on
 * the first showDialog call. Later calls change only the title and message and replace both
 * listeners.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.content.Context;
import android.widget.CompoundButton;

public class QuestionDialog {
	
	private final String _acceptText;
	private final String _cancelText;
	
	private MessageDialog _messageDialog = null;
	
	
	public QuestionDialog(String positive, String negative){
		_acceptText = positive;
		_cancelText = negative;
	}
	
	public QuestionDialog(){
		this("Tak", "Nie");
	}
	
	/**
	 * Keeps only the default texts and ignores its arguments, so showDialog must still be called
	 * to build and show the dialog.
	 */
	public QuestionDialog(Context _context, String title, CharSequence message, OnClickListener OkListener, OnClickListener CancelListener){
		this();
	}

	public void showDialog(Context _context, String title, CharSequence message, OnClickListener OkListener, OnClickListener CancelListener) throws Exception {
		if (_messageDialog == null) {
			_messageDialog = new MessageDialog();
			_messageDialog.createDialog(_context, title, message);
			_messageDialog.setActionButtonStyle(ButtonStyle.Red);
			_messageDialog.setCancelButtonStyle(ButtonStyle.Grey);

			// The button texts are applied only when the dialog is first built, so they stay fixed
			// for the dialog's lifetime.
			_messageDialog.setActionButtonText(_acceptText);
			_messageDialog.setCancelButtonText(_cancelText);		
		}
		else {
			_messageDialog.setDialogTitle(title);
			_messageDialog.setMessage(message);			
		}

		_messageDialog.setActionButtonListener(OkListener);
		_messageDialog.setCancelButtonListener(CancelListener);
		_messageDialog.showDialog();
	}
	
	/**
	 * Needs showDialog to have run first, because _messageDialog is created there.
	 */
	public void setCheckBox(String message, CompoundButton.OnCheckedChangeListener listener){
		_messageDialog.setCheckBoxText(message);
		_messageDialog.setCheckBoxChangeListener(listener);
	}
	
	public void close() {
		if (_messageDialog != null) {
			_messageDialog.closeDialog();
		}
	}
	
}
