package pl.zallatia.android.opt.presentation.shared;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import pl.zallatia.android.wapromobile.R;

/**
 * Dialog showing an indeterminate progress layout with a message. The instance is retained when
 * the activity is recreated, so it keeps its message and cancel listener and its owner can still
 * dismiss it; the dialog is built on the activity it is attached to.
 */
public class ProgressDialog extends DialogFragment {

	private AppCompatActivity context;
	private CharSequence message;
	private DialogInterface.OnCancelListener listener;

	public ProgressDialog()
	{
		setRetainInstance(true);
	}
	
	public void setContext(AppCompatActivity context)
	{
		this.context = context;
	}
	
	public void setMessage(CharSequence message)
	{
		this.message = message;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

		LinearLayout infoTextLayout = (LinearLayout) requireActivity().getLayoutInflater().inflate(R.layout.progress_dialog_layout, null);
		TextView message = infoTextLayout.findViewById(R.id.progress_bar_message);

		// The layout may lack the message view, in which case the text is skipped.
		if(null != message)
		{
			message.setText(this.message);
		}

		builder.setView(infoTextLayout);

		return builder.create();

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (this.listener != null) {
			this.listener.onCancel(dialog);
		}
	}
}
