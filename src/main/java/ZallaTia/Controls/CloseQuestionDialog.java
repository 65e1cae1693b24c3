/*
 * Shows a two-button question dialog, with a blue yes button and a grey no button, reusing one
 * MessageDialog per instance. The first showDialog creates and styles the dialog with the given
 * context; later calls only replace title and message, so the context is then unused. Listeners
 * are rebound on every call, and close does nothing until a dialog exists.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.content.Context;

public class CloseQuestionDialog {

    /**
     * Translated per instance when the object is constructed, not once per class.
     */
    private final String YesText = Dictionary.getInstance().translate("4d50c7f5-58e5-4679-8f9e-bfd6a75445bf", "Tak", ContextType.UserMessage); //Tak
    private final String NoText = Dictionary.getInstance().translate("ddeefdf5-3451-46c7-bb56-527cfcf401e1", "Nie", ContextType.UserMessage);//Nie

    private MessageDialog _messageDialog = null;

    public void showDialog(Context context, String title, String message, OnClickListener onYesListener, OnClickListener onNoListener)
        throws Exception {

        if (_messageDialog == null) {
            _messageDialog = new MessageDialog();
            _messageDialog.createDialog(context, title, message);

            _messageDialog.setActionButtonStyle(ButtonStyle.Blue);
            _messageDialog.setCancelButtonStyle(ButtonStyle.Grey);
            _messageDialog.setActionButtonText(YesText);
            _messageDialog.setCancelButtonText(NoText);
        } else {
            _messageDialog.setDialogTitle(title);
            _messageDialog.setMessage(message);
        }
        _messageDialog.setActionButtonListener(onYesListener);
        _messageDialog.setCancelButtonListener(onNoListener);
        _messageDialog.showDialog();
    }

    public void close() {
        if (_messageDialog != null) {
            _messageDialog.closeDialog();
        }
    }
}
