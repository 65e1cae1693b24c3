/*
 * Shows a camera preview, decodes barcodes through a capture handler, and returns the decoded text
 * and format to the calling activity. onCreate fixes the screen orientation from a preference and
 * builds the title, info text and flash toggle. onResume starts the camera and onPause stops it,
 * and toggling the flash runs a stop then a start. Opening the camera waits for the preview
 * surface: startCamera either opens the driver at once or registers this activity as the surface
 * callback, and surfaceCreated opens it later. The caller gets result 1 with the code, 2 when no
 * code was read, or 3 when the orientation preference changed while this screen was open.
 */
package pl.zallatia.android.wapromobile.activity.barcodeScanner;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.BarcodeScanner.Decode.CaptureActivityHandler;
import ZallaTia.Controls.BarcodeScanner.ICaptureActivity;
import ZallaTia.Controls.BarcodeScanner.View.ViewfinderView;
import ZallaTia.Controls.DisplayMeasure;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import java.util.Collection;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.SplashScreenActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.utils.ActionBarCreator;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

@Deprecated
public class BarcodeScannerActivity extends Activity implements SurfaceHolder.Callback, ICaptureActivity
{
	private final static String MSG_CANT_TURN_ON_FLASHLIGHT = "Na danym urządzeniu nie można włączyć lampy błyskowej.";

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{

	}

	private static final float InformationTextSize = 12;
	private static final int InformationTextColor = Color.rgb(0, 0, 0);
	private static final int InformationMarkTextColor = Color.rgb(112, 193, 255);
	private static final int TitleBarStartGradientColor = Color.rgb(104, 123, 149);
	private static final int TitleBarEndGradientColor = Color.rgb(29, 58, 98);
	private static final int TitleBarColor = Color.rgb(11, 42, 85);

	private static ShapeDrawable TitleBarBackground;
	/**
	 * Resolved once at class load and shared by every instance; the key is looked up with the
	 * Polish text passed alongside it.
	 */
	private static final String TitleText = Dictionary.getInstance().translate("a22c5312-a3c5-41b8-886d-80ed54e8fbfc", "Czytnik", ContextType.UserMessage);
	private static final CharSequence InformationText;
	/**
	 * Builds the information text once for all instances: plain lead-in, the middle phrase
	 * recoloured, sized and bolded, then the plain tail.
	 */
	static
	{
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(Dictionary.getInstance().translate("576bf49c-d688-4dce-9840-60441eb643ea", "Kod zostanie rozpoznany", ContextType.UserMessage));
		sb.append(SpannableTextUtils.createFormatedText(Dictionary.getInstance().translate("06f6ad9d-1e1b-422b-94ee-850b9287c98a", " automatycznie ", ContextType.UserMessage), InformationMarkTextColor, InformationTextSize, Typeface.BOLD));
		sb.append(Dictionary.getInstance().translate("1768d586-3d8d-46ad-9adf-82e730219351", "po umieszczeniu go w centralnej części kadru.", ContextType.UserMessage));

		InformationText = sb;
	}

	@SuppressWarnings("deprecation")
	private ShapeDrawable getGradient(int height)
	{
		int[] colors = new int[] { TitleBarStartGradientColor, TitleBarEndGradientColor, TitleBarColor, TitleBarColor };
		float[] positions = new float[] { 0.0f, 0.5f, 0.5f, 1.0f };

		LinearGradient shader = new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP);

		ShapeDrawable sd = new ShapeDrawable(new RectShape());
		sd.getPaint().setShader(shader);

		return sd;
	}

	/**
	 * Uses the classic window title view when one exists; otherwise, above API 10, it builds a
	 * custom action bar instead.
	 */
	private void createTitleBarBackground()
	{
		final View titleView = getWindow().findViewById(android.R.id.title);

		if (titleView != null)
		{
			final TextView textView = (TextView) titleView;
			textView.setTypeface(FontManager.getInstance().getBoldFont());
			textView.setTextSize(14);

			ViewParent titleParent = titleView.getParent();

			if ((titleParent != null) && (titleParent instanceof View))
			{
				final View titleBar = (View) titleParent;

				// Posted to the title bar so it runs after layout, when getHeight returns the real
				// bar height instead of 0.
				titleBar.post(new Runnable()
				{
					public void run()
					{
						// Cached in a static field, so the gradient is built from the first
						// measured height and reused by later instances even if their bar is
						// taller.
						if (TitleBarBackground == null)
							TitleBarBackground = getGradient(titleBar.getHeight());

						textView.setText(TitleText);
						titleBar.setBackgroundDrawable(TitleBarBackground);
					}
				});
			}
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			ActionBarCreator.create(this, 40);
		}
	}

	/**
	 * With a showing action bar, the title goes into its custom view's left text view; if that bar
	 * has no custom view, nothing is set. Without a showing bar, setTitle is used.
	 */
	private void setWindowTitle(String title)
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			ActionBar actionBar = BarcodeScannerActivity.this.getActionBar();

			if (actionBar != null && actionBar.isShowing())
			{
				View actionBarView = actionBar.getCustomView();
				if (actionBarView != null)
				{
					TextView leftTextView = (TextView) actionBarView.findViewById(R.id.actionBarLeftTextView);
					leftTextView.setText(title);
				}

			} else
			{
				setTitle(title);
			}
		} else
		{
			setTitle(title);
		}
	}

	private static final String CONFIGURATION_INTENT_TAB = "Tab";

	/**
	 * Null whenever scanning is stopped; initCamera creates it and stopCamera clears it.
	 */
	protected CaptureActivityHandler handler = null;
	protected ViewfinderView viewfinderView = null;
	protected CameraManager cameraManager = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether startCamera can open
	 * the camera now or must wait for the callback.
	 */
	protected boolean hasSurface = false;
	protected Collection<BarcodeFormat> decodeFormats = null;
	protected String characterSet = null;

	private WaproMobileApplication application = null;
	private AppConfigurationPref appConfigurationPref = null;
	private ToggleButton flashButton;
	private TextView infoTextView;
	private SurfaceView surfaceView;
	/**
	 * Set only after initCamera succeeds and cleared by stopCamera; onBackPressed uses it to
	 * choose between leaving and restarting.
	 */
	private boolean inScanMode = false;
	private boolean flashOn = false;
	/**
	 * While true, the next initCamera reloads the flash state from preferences instead of keeping
	 * the current toggle value.
	 */
	private boolean checkConfigurationFlashOn = true;
	/**
	 * Holds the negation of the stored preference, so a missing or false preference means
	 * portrait.
	 */
	private boolean cameraPortrait = true;

	private CompoundButton.OnCheckedChangeListener flashButtonCheckedChange = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton button, boolean checked)
		{
			cameraFlashOn(checked);
		}
	};

	private MenuItem.OnMenuItemClickListener menuConfigurationClickedListener = new MenuItem.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			showConfiguration();
			// Set so that, on return from settings, the next camera start rereads the front-light
			// preference.
			checkConfigurationFlashOn = true;

			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		createTitleBarBackground();
		setWindowTitle(TitleText);

		this.application = (WaproMobileApplication) getApplication();
		this.appConfigurationPref = new AppConfigurationPref(this);

		// The orientation is fixed here once; onResume finishes the activity if the preference no
		// longer matches this value.
		cameraPortrait = !appConfigurationPref.getValue("preferences_camera_portrait", false);
		setRequestedOrientation(cameraPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// If the application is not initialized, the splash screen is started from the application
		// context, which needs FLAG_ACTIVITY_NEW_TASK, and this activity closes.
		if (application.isInitialized())
		{
			try
			{
				setContentView(R.layout.barcode_scanner);

				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getWindow().setBackgroundDrawableResource(R.drawable.backgroundv);

				surfaceView = (SurfaceView) findViewById(R.id.preview_view);
				viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

				infoTextView = (TextView) findViewById(R.id.information_view);
				infoTextView.setText(InformationText);
				infoTextView.setTextColor(InformationTextColor);
				infoTextView.setTextSize(InformationTextSize);

				flashButton = (ToggleButton) findViewById(R.id.flash_button);

				Drawable selector = this.getResources().getDrawable(R.drawable.button_style_light);
				selector.setBounds(0, 0, selector.getIntrinsicWidth(), selector.getIntrinsicHeight());
				flashButton.setBackgroundDrawable(selector);

				Drawable drawable = getResources().getDrawable(R.drawable.button_camera_flash);

				// Portrait shows text labels beside the icon; landscape uses blank labels and
				// shifts the icon right by about 5 scaled pixels.
				if (cameraPortrait)
				{
					flashButton.setTextOn("Wyłącz podświetlenie");
					flashButton.setTextOff("Włącz podświetlenie");
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				} else
				{
					int padding = DisplayMeasure.getInstance().scalePixelLength(5);

					flashButton.setTextOn(" ");
					flashButton.setTextOff(" ");
					flashButton.setCompoundDrawablePadding(padding);
					drawable.setBounds(padding, 0, padding + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}

				flashButton.setCompoundDrawables(drawable, null, null, null);
				flashButton.setTextColor(InformationTextColor);

				flashButton.setOnCheckedChangeListener(flashButtonCheckedChange);

				handler = null;
				hasSurface = false;

			} catch (Exception e)
			{
				// Any setup failure is reported and the activity closes.
				ExceptionHandler.handleException(e);
				finish();
			}
		} else
		{
			Intent reloadIntent = new Intent(this.application, SplashScreenActivity.class);
			reloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.application.startActivity(reloadIntent);

			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// A changed orientation preference cannot be applied to this instance, so it returns
		// result 3 and closes instead of starting the camera.
		boolean cameraPortraitConfiguration = !appConfigurationPref.getValue("preferences_camera_portrait", false);
		if (cameraPortrait != cameraPortraitConfiguration)
		{
			setResult(3, new Intent());
			finish();

		} else
		{
			startCamera();
		}
	}

	@Override
	protected void onPause()
	{
		stopCamera();
		super.onPause();
	}

	private void startCamera()
	{
		// Default result for a finish that comes without a decode, such as back during scanning;
		// handleDecode overwrites it with 1.
		setResult(2);

		// One CameraManager per activity instance, created on the first start and reused on later
		// starts.
		if (cameraManager == null)
		{
			cameraManager = new CameraManager(getApplication(), cameraPortrait);
			viewfinderView.setCameraManager(cameraManager);
		}

		flashButton.setEnabled(cameraManager.hasFlash());
		viewfinderView.setOk(false);
		viewfinderView.setEnabled(true);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		if (hasSurface)
		{
			initCamera(surfaceHolder);
		} else
		{
			// The surface is not ready yet, so surfaceCreated opens the camera when it arrives.
			surfaceHolder.addCallback(this);
		}
	}

	private void stopCamera()
	{

		// The decode handler is stopped and dropped before the driver closes, so a later start
		// builds a fresh handler.
		if (handler != null)
		{
			handler.quitSynchronously();
			handler = null;
		}

		cameraManager.closeDriver();

		viewfinderView.setEnabled(false);
		inScanMode = false;

		// The callback is removed only while the surface is still pending, so a late
		// surfaceCreated cannot open the camera after a pause.
		if (!hasSurface)
		{
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA)
		{
			// Consume the focus and camera keys
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed()
	{
		// While scanning, back leaves with the current result. Otherwise, for example after
		// initCamera failed, it calls onResume to try the start again.
		if (inScanMode)
		{
			finish();

		} else
		{
			onResume();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Guards against a repeated callback opening the driver twice.
		if (hasSurface == false)
		{
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinderView()
	{
		return viewfinderView;
	}

	@Override
	public Handler getHandler()
	{
		return handler;
	}

	@Override
	public CameraManager getCameraManager()
	{
		return cameraManager;
	}

	/**
	 * Draws one segment between two decoded result points on the given canvas.
	 */
	protected static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b)
	{
		canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
	}

	protected void initCamera(SurfaceHolder surfaceHolder)
	{
		try
		{
			cameraManager.openDriver(surfaceHolder);
			
			if (cameraManager.hasFlash())
			{
				// The preference is read only while the flag is set, so later restarts keep the
				// user's toggle choice.
				if (checkConfigurationFlashOn == true)
				{
					checkConfigurationFlashOn = false;
					flashOn = appConfigurationPref.getValue("preferences_front_light", false);
				}

				// If the flash cannot be switched, the toggle shows off, and a toast appears only
				// when the flash was requested.
				if (cameraManager.setFlashOn(flashOn))
				{
					flashButton.setChecked(flashOn);

				} else
				{
					if (flashOn)
						Toast.makeText(getApplicationContext(), MSG_CANT_TURN_ON_FLASHLIGHT, Toast.LENGTH_SHORT).show();

					flashButton.setChecked(false);
				}

			} else
			{
				flashButton.setChecked(false);
			}

			// stopCamera always nulls the handler, so each successful start creates a new one
			// bound to the current camera manager.
			if (handler == null)
			{
				handler = new CaptureActivityHandler(this, decodeFormats, characterSet, cameraManager);
			}

			// Reached only if the driver opened without an exception; on failure, inScanMode stays
			// false.
			inScanMode = true;

		} catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * A valid barcode has been found, so give an indication of success and show the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode)
	{
		// Marks the viewfinder as successful and stops the camera before building result 1 with
		// the display text and format.
		viewfinderView.setOk(true);
		onPause();

		ParsedResult result = ResultParser.parseResult(rawResult);
		String displayResult = result.getDisplayResult();
		BarcodeFormat barcodeFormat = rawResult.getBarcodeFormat();

		Intent resultIntent = new Intent();
		resultIntent.putExtra("BarcodeId", displayResult);
		resultIntent.putExtra("BarcodeFormat", barcodeFormat);
		setResult(1, resultIntent);
		finish();
	}

	public void drawViewfinder()
	{
		viewfinderView.drawViewfinder();
	}

	private void cameraFlashOn(boolean checked)
	{
		// The new value survives the restart because checkConfigurationFlashOn is normally false
		// by now, so initCamera applies flashOn instead of the preference.
		this.flashOn = checked;

		stopCamera();
		startCamera();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt on every prepare, and clearing it first keeps the settings item from
		// being added twice.
		menu.clear();

		Drawable settingsIcon = this.getResources().getDrawable(R.drawable.ico_settings_double);

		MenuItem settingsMenuItem = menu.add(0, 0, 0, R.string.AppSettings);
		settingsMenuItem.setIcon(settingsIcon);
		settingsMenuItem.setOnMenuItemClickListener(menuConfigurationClickedListener);

		return true;
	}

	private void showConfiguration()
	{
		// Passes tab index 3 to the configuration window through the application's container data,
		// keyed by that window type, before starting it.
		EntityData entityData = new EntityData();
		Entity entitySetting = new Entity(EntityType.Parameter.getValue());

		entityData.setValue(entitySetting, CONFIGURATION_INTENT_TAB, 3);
		application.addContainerData(WindowType.Configuration.getValue(), entityData);
		application.startActivity(WindowType.Configuration);
	}
}
