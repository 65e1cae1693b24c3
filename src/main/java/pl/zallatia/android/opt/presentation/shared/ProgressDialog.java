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
 * Dialog showing an indeterminate progress layout with a message. setContext must be called before
 * the dialog is shown, because onCreateDialog uses that activity.
 */
public class ProgressDialog extends DialogFragment {

	private AppCompatActivity context;
	private CharSequence message;
	private DialogInterface.OnCancelListener listener;
	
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

		// If context was never set, building and inflating fail here.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LinearLayout infoTextLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.progress_dialog_layout, null);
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
