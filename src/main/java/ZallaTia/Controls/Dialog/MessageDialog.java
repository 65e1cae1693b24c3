package ZallaTia.Controls.Dialog;

import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.ScrollPanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Dialog that displays short information message.
 */
@SuppressWarnings("rawtypes")
public class MessageDialog {
	
	private Dialog _dialog;
	
	private static final int TextColor = Color.rgb(0, 0, 0);
	private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(10);
	private Label _label;
	private CheckBox _checkBox;
	
	/**
	 * Method for creating dialog.
	 * @param con Context.
	 * @param title Dialog title.
	 * @param text Text informations.
	 */
	public void createDialog(final Context con, final String title, final CharSequence text) throws Exception{
		createDialog(con, title, text, null);		
	}
	
	/**
	 * Method for creating dialog.
	 * @param con Context.
	 * @param title Dialog title.
	 * @param text Text informations.
	 * @param iconResourceId Dialog icon.
	 */
	public void createDialog(final Context con, final String title, final CharSequence text, Integer iconResourceId) throws Exception{
		Dialog.Builder builder = new Dialog.Builder(con);
		builder.setTitle(title);
		if(iconResourceId != null)
			builder.setTitleIcon(iconResourceId);
		// Fields are filled only by createDialog, so every other method throws
		// NullPointerException if called before it.
		_label = new Label(con);
		// Web addresses in the message become clickable links.
		_label.setAutoLink(Linkify.WEB_URLS);
		_label.setText(text);
		_label.setTextColor(TextColor);
		_label.setPadding(Padding, Padding, Padding, Padding);
		_checkBox = new CheckBox(con);
		// The check box stays hidden until setCheckBoxText gives it a caption.
		_checkBox.setVisibility(View.GONE);
		ScrollPanel scrollPanel = new ScrollPanel(con);
		scrollPanel.addView(_label);
		scrollPanel.addView(_checkBox);		
		builder.setContentView(scrollPanel);
		_dialog = builder.create();		
	}	

	public void setMessage(final CharSequence text){
		_label.setText(text);
	}
	
	/**
	 * Set check box text.
	 * @param text Text message.
	 */
	public void setCheckBoxText(final CharSequence text){
		_checkBox.setText(text);
		_checkBox.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Add CheckedChange listener for check box for dialog. 
	 * @param listener Listener of check box status change event.
	 */
	public void setCheckBoxChangeListener(final CompoundButton.OnCheckedChangeListener listener){
		_checkBox.setOnCheckedChangeListener(listener);
	}
	
	/**
	 * Method that shows dialog.
	 */
	public void showDialog(){
		_dialog.show();
	}

	/**
	 * Dialog action button text.
	 * @param text Title of button.
	 */
	public void setActionButtonText(final String text){
		_dialog.setActionButtonText(text);		
	}
	
	/**
	 * Action button press listener.
	 * @param listener Button press listener.
	 */
	public void setActionButtonListener(final OnClickListener listener){
		_dialog.setActionButtonListener(listener);		
	}
	
	/**
	 * Dialog cancel button text.
	 * @param text Title of button.
	 */
	public void setCancelButtonText(final String text){
		_dialog.setCancelButtonText(text);
	}
	
	/**
	 * Cancel button press listener.
	 * @param listener Button press listener.
	 */
	public void setCancelButtonListener(final OnClickListener listener){
		_dialog.setCancelButtonListener(listener);		
	}
	
	public void setActionButtonStyle(final ButtonStyle value) {
		_dialog.setActionButtonStyle(value);
	}
	
	public void setCancelButtonStyle(final ButtonStyle value) {
		_dialog.setCancelButtonStyle(value);
	}
	
	/**
	 * Close dialog.
	 */
	public void closeDialog(){
		_dialog.dismiss();
	}	
	
	/**
	 * Change dialog title. 
	 * @param titleName New dialog title.
	 */
	public void setDialogTitle(final String titleName) throws Exception{
		_dialog.setWindowTitle(titleName);
	}
	
	/**
	 * Set dialog icon. 
	 * @param iconResourceId Icon identifier.
	 */
	public void setDialogTitleIcon(Integer iconResourceId){
		// A null id leaves the current icon unchanged.
		if(iconResourceId != null){
			Drawable icon = _dialog.getContext().getResources().getDrawable(iconResourceId);
			_dialog.setWindowIcon(icon);
		}		
	}
	
	public void setBackgroundDrawableResource(int resid) {
		_dialog.getWindow().setBackgroundDrawableResource(resid);
	}
}
