/*
 * Scans with a decorated barcode view and returns the last decoded text to the caller as result 1
 * under "BarcodeId". The mode is copied from ConfigurationActivity.SingleScan. At 1, only QR codes
 * decode, there is no pause button, and the first new code closes the screen. At 0, QR and Code 39
 * codes decode continuously with a pause/resume button; each new code is shown, beeped and
 * previewed until the user leaves. The finish override attaches the result whenever any code was
 * read.
 */
package pl.zallatia.android.wapromobile.activity.barcodeScanner;

import ZallaTia.Controls.Buttons.Button;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.common.ConfigurationActivity;

public class CustomCaptureActivity extends Activity
{

	private BeepManager beepManager;
	private DecoratedBarcodeView barcodeView;
	private String lastText;
	/**
	 * 0 means continuous scanning and 1 means single-shot QR scanning; the callback treats any
	 * positive value as single-shot.
	 */
	private int SingleScan = 0;
	private static final String TAG = "CustomCaptureActivity";

	private BarcodeCallback callback = new BarcodeCallback()

	{
		@Override
		public void barcodeResult(BarcodeResult result)
		{
			// A null or repeated text is ignored, so a code kept in view in continuous mode is
			// reported only once.
			if (result.getText() == null || result.getText().equals(lastText))
			{
				return;

			} else
			{
				lastText = result.getText();
				// finish only schedules the close, so the status text, beep and preview below
				// still run for this code.
				if (SingleScan > 0) // Scan bez Continue
				{
					finish();
				}
				barcodeView.setStatusText(result.getText());

				beepManager.playBeepSoundAndVibrate();

				// The preview shows the captured frame with the detected result points marked in
				// yellow.
				ImageView imageView = (ImageView) findViewById(R.id.barcodePreview);
				imageView.setImageBitmap(result.getBitmapWithResultPoints(Color.YELLOW));
			}
		}

		public void possibleResultPoints(List<ResultPoint> resultPoints)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.code_scanner);
		barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);

		// Copied once at creation, so a change to the static value affects only screens opened
		// later.
		SingleScan = ConfigurationActivity.SingleScan;

		if (SingleScan == 1)
		{

			Collection<BarcodeFormat> scanCodes = Arrays.asList(BarcodeFormat.QR_CODE);
			barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(scanCodes));

		}

		else
		{
			Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
			barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

		}

		barcodeView.initializeFromIntent(getIntent());
		// Both modes decode continuously; single-shot mode ends through the finish call inside the
		// callback.
		barcodeView.decodeContinuous(callback);

		initButtons();
		beepManager = new BeepManager(this);
	}

	private boolean isScannerActive;
	private boolean isFlashOn;

	private void initButtons()
	{

		isScannerActive = true;
		final Button buttonPauseResume = new Button(this);
		// The pause/resume button exists only in continuous mode.
		if (SingleScan == 0)
		{
			buttonPauseResume.setText("Wstrzymaj skan");

			buttonPauseResume.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					setScanOnOff();
					if (isScannerActive)
					{
						buttonPauseResume.setText("Wstrzymaj skan");
					}

					else
					{
						buttonPauseResume.setText("Skanuj dalej");
					}
				}
			});
		}

		isFlashOn = false;
		final Button buttonFlashOnOff = new Button(this);
		buttonFlashOnOff.setText("Włącz podświetlenie");

		buttonFlashOnOff.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				setFlashOnOff();
				if (isFlashOn)
					buttonFlashOnOff.setText("Wyłącz podświetlenie");
				else
					buttonFlashOnOff.setText("Włącz podświetlenie");
			}
		});

		LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);
		if (SingleScan == 0)
		{
			buttonsLayout.addView(buttonPauseResume);
		}
		buttonsLayout.addView(buttonFlashOnOff);
	}

	public void setScanOnOff()
	{
		if (SingleScan == 1)
			return;

		if (isScannerActive)
			barcodeView.pause();
		else
			barcodeView.resume();
		// XOR with true flips the flag after the view has been paused or resumed.
		isScannerActive = isScannerActive ^ true;
	}

	public void setFlashOnOff()
	{
		if (isFlashOn)
			barcodeView.setTorchOff();
		else
			barcodeView.setTorchOn();
		// Flips the torch flag, which the button's click listener reads right after this call to
		// pick its label.
		isFlashOn = isFlashOn ^ true;

	}

	/**
	 * One-shot decode through the same callback, so the same duplicate filter applies.
	 */
	public void triggerScan(View view)
	{
		barcodeView.decodeSingle(callback);
	}

	@Override
	public void finish()
	{
		// When nothing was read, no result is set, and the caller receives the default canceled
		// result.
		if (lastText != null)
		{
			Intent resultIntent = new Intent();
			resultIntent.putExtra("BarcodeId", lastText);
			setResult(1, resultIntent);
		}
		super.finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		barcodeView.resume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		barcodeView.pause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The barcode view gets the first chance at each key; the activity's default handling runs
		// only if the view does not consume it.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
