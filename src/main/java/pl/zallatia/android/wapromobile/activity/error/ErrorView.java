/*
 * Builds a scrollable error screen: a vertical stack of warning icon, title, optional message,
 * fixed footer and one button that finishes the hosting activity. Both constructors run
 * initialize, which creates the stack and keeps the title, message and button in fields for the
 * public setters. The two error activities set the title, optionally the message, and then the
 * error type. Only setErrorType gives the button its text and icon, so until it runs the button
 * has no text. The container interface is met with empty methods, so no controls are added through
 * it.
 */
package pl.zallatia.android.wapromobile.activity.error;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import pl.zallatia.android.wapromobile.R;

public class ErrorView extends ScrollView implements IControlContainer
{
	private Label _errorTitle;
	private Label _errorMessage;
	private Button _button;

	/**
	 * Sizes are scaled display lengths and the button and footer texts are translated lookups. All
	 * are evaluated once, when the class is first loaded, so later changes to display scale or
	 * language do not reach them.
	 */
	private static final int VerticalPadding = DisplayMeasure.getInstance().scalePixelLength(80);
	private static final int TitleTopPadding = DisplayMeasure.getInstance().scalePixelLength(23);
	private static final int HorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(20);
	private static final int TitleTextColor = Color.rgb(0x0, 0x0, 0x0);
	private static final int MessageTextColor = ColorManager.BackgroundGrayColor;

	private static final int MessageTopPadding = DisplayMeasure.getInstance().scalePixelLength(10);
	private static final int FooterBottomPadding = DisplayMeasure.getInstance().scalePixelLength(30);
	private static final int ButtonDrawablePadding = DisplayMeasure.getInstance().scalePixelLength(20);

	private static final float TitleTextSize = 14.7f;
	private static final float MessageTextSize = 10.7f;

	private static final CharSequence ErrorButtonText = Dictionary.getInstance().translate("5f2de730-7767-4856-bcbe-4753d3c61890", "Wróć", ContextType.UserMessage);
	private static final CharSequence FatalErrorButtonText = Dictionary.getInstance().translate("60f39f1f-0d9b-4830-9794-cddc9e8c6b09", "OK", ContextType.UserMessage);
	private static final String ErrorFooterText = Dictionary.getInstance().translate("0841d835-567d-4353-8a9e-5712b0c3acff", "Skontaktuj się z producentem oprogramowania", ContextType.UserMessage);

	private View.OnClickListener _buttonClicked = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			handleCloseClicked();
		}
	};

	/**
	 * Protected so a subclass can change what the button does. The default cast needs the view to
	 * be created with an Activity context, otherwise it throws ClassCastException.
	 */
	protected void handleCloseClicked()
	{
		((Activity)getContext()).finish();
	}

	public ErrorView(Context context)
	{
		super(context);
		initialize();
	}

	public ErrorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	private void initialize()
	{
		addView(createContentLayout(getContext()));
	}

	private LinearLayout createContentLayout(Context context)
	{
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(layoutParams);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		contentLayout.setPadding(0, VerticalPadding, 0, 0);

		// Children are added top to bottom in display order. The title, message and button are
		// kept in fields because the setters fill them after construction.
		contentLayout.addView(createImage(context));
		_errorTitle = createTitle(context);
		contentLayout.addView(_errorTitle);
		_errorMessage = createMessage(context);
		contentLayout.addView(_errorMessage);
		contentLayout.addView(createFooter(context));
		_button = createButton(context);
		contentLayout.addView(_button);
		return contentLayout;
	}

	private Button createButton(Context context)
	{
		Button button = new Button(context);
		button.setButtonStyle(ButtonStyle.Navy);
		button.setOnClickListener(_buttonClicked);
		button.setCompoundDrawablePadding(ButtonDrawablePadding);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(layoutParams);
		// Replaces only the horizontal padding and keeps the top and bottom padding the button has
		// at this point, so the text and any left icon get side spacing equal to the icon gap.
		button.setPadding(ButtonDrawablePadding, button.getPaddingTop(), ButtonDrawablePadding, button.getPaddingBottom());
		return button;
	}

	private Label createMessage(Context context)
	{
		Label errorMessage = new Label(context);
		errorMessage.setGravity(Gravity.CENTER);
		errorMessage.setTextColor(MessageTextColor);
		errorMessage.setTextSize(MessageTextSize);
		errorMessage.setPadding(HorizontalPadding, MessageTopPadding, HorizontalPadding, 0);
		// Hidden by default so an absent message takes no space; setErrorMessage makes it visible.
		errorMessage.setVisibility(View.GONE);
		return errorMessage;
	}

	private Label createFooter(Context context)
	{
		Label label = new Label(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(MessageTextColor);
		label.setTextSize(MessageTextSize);
		label.setText(ErrorFooterText);
		// Uses the same side and top spacing as the message, plus bottom padding that separates
		// the footer from the button below it.
		label.setPadding(HorizontalPadding, MessageTopPadding, HorizontalPadding, FooterBottomPadding);

		return label;
	}

	private Label createTitle(Context context)
	{
		Label errorTitle = new Label(context);
		errorTitle.setGravity(Gravity.CENTER);
		errorTitle.setTextColor(TitleTextColor);
		errorTitle.setTextSize(TitleTextSize);
		errorTitle.setPadding(HorizontalPadding, TitleTopPadding, HorizontalPadding, 0);
		return errorTitle;
	}

	private ImageView createImage(Context context)
	{
		ImageView image = new ImageView(context);
		image.setLayoutParams(new FrameLayout.LayoutParams(DisplayMeasure.getInstance().scalePixelLength(64), DisplayMeasure.getInstance().scalePixelLength(64)));
		image.setImageResource(R.drawable.ico_warning);
		return image;
	}

	public void setErrorTitle(String errorTitle)
	{
		_errorTitle.setText(errorTitle);
	}

	public void setErrorMessage(String message)
	{
		// Null or empty input leaves the label as it was, so a message shown earlier stays visible
		// rather than being cleared.
		if (message != null && !message.equals(""))
		{
			_errorMessage.setText(message);
			_errorMessage.setVisibility(View.VISIBLE);
		}
	}

	public void setErrorType(ErrorType errorType)
	{
		// A null type throws NullPointerException when the switch reads its ordinal.
		switch (errorType)
		{
			case Error:
				initializeErrorView();
				break;
			case FatalError:
				initializeFatalErrorView();
				break;
		}
	}

	private void initializeErrorView()
	{
		// Error gets the back text with a left arrow icon. FatalError below gets OK text and
		// clears all four compound drawables, so no icon remains from an earlier call.
		_button.setText(ErrorButtonText);
		_button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_l, 0, 0, 0);
	}

	private void initializeFatalErrorView()
	{
		_button.setText(FatalErrorButtonText);
		_button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	public enum ErrorType
	{
		FatalError, Error
	}

	/**
	 * Returns null, and the three container methods below do nothing, so adding, removing or
	 * clearing controls has no effect.
	 */
	@Override
	public OnActivityStateChanged getOnActivityStateChanged()
	{
		return null;
	}

	@Override
	public void addControl(IControl control, ControlLayoutInfo info) throws LibraryException
	{
	}

	@Override
	public void removeControl(IControl control)
	{
	}

	@Override
	public void clear()
	{
	}
}
