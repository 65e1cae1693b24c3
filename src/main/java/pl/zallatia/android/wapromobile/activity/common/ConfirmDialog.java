/*
 * Wraps a single reusable MessageDialog that shows a title, a message and one blue close button.
 * The dialog is built on the first showDialog call. Later calls reuse it and change only its
 * title, message and listener.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.content.Context;

public class ConfirmDialog {

	private MessageDialog _messageDialog = null;

	public void showDialog(Context _context, String title, String message, OnClickListener OkListener) throws Exception {
		if (_messageDialog == null) {
			_messageDialog = new MessageDialog();
			_messageDialog.createDialog(_context, title, message);
			_messageDialog.setCancelButtonStyle(ButtonStyle.Blue);
			_messageDialog.setCancelButtonText("Zamknij");		
		}
		else {
			_messageDialog.setDialogTitle(title);
			_messageDialog.setMessage(message);			
		}
		
		// The supplied listener goes on the cancel button, because that is the only button this
		// dialog configures. It is replaced on every call.
		_messageDialog.setCancelButtonListener(OkListener);
		_messageDialog.showDialog();
	}
	
	public void close() {
		if (_messageDialog != null) {
			_messageDialog.closeDialog();
		}
	}
}
