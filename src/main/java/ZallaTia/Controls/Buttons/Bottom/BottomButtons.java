/*
 * Provides an abstract horizontal bar that holds an action button, a cancel button and a holder
 * panel for extra content. Construction sets the background, gravity and padding, builds the
 * holder panel, has the subclass create both buttons through createButtons, and then adds the
 * three views in the order chosen by the content location. The base class forwards enable,
 * visibility, listener and click calls to the two button fields, so createButtons must assign both
 * of them. Changing the location rebuilds the order of the children.
 */
package ZallaTia.Controls.Buttons.Bottom;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Panel z przyciskami na dole ekranu. Panel zawiera 2 przyciski: przycisk akcji
 * i przycisk anulowania oraz dodatkową kontrolkę.
 * 
 * Panel udostępnia właściwość {@link BottomButtons#setAdditionalContent(View)}, która umożliwia ustawienie kontrolki
 * w panelu. Moze ona być umieszczona w centralnym miejscu pomiędzy dwoma przyciskami ({@link AdditionalContentLocation#Center}, domyślnie)
 * lub po ich lewej lub prawej stronie ({@link AdditionalContentLocation#Left} oraz {@link AdditionalContentLocation#Right} odpowiednio). 
 *
 */
public abstract class BottomButtons extends Panel {
	protected static final float ButtonTextSize = 14f;
	protected static final int BackgroundColor = ColorManager.BackgroundGrayColor;
	/**
	 * Scaled once, when the class loads, and used for both the left and the right padding of the
	 * bar.
	 */
	protected static final int HorizontalPadding = DisplayMeasure.getInstance()
			.scalePixelLength(5);
	private static final int TopPadding = DisplayMeasure.getInstance()
			.scalePixelLength(3);
	/**
	 * Holder whose children are replaced by setAdditionalContent, while the holder itself keeps
	 * its position in the bar.
	 */
	protected Panel _additionalContent;
	protected View _actionButton;
	protected View _cancelButton;
	/**
	 * Starts at Center, so a newly built bar is laid out as cancel, content, action.
	 */
	private AdditionalContentLocation _additionalContentLocation = AdditionalContentLocation.Center;
	
	/**
	 * Ustawia dodatkową kontrolkę która ma zostać wyświetlona w panelu.
	 * 
	 * Każdorazowo podczas wywołania usunie ona dotychczasową kontrolkę i umieści w to miejsce tę. 
	 * 
	 * @param additionalView kontrolka która zostanie "wrzucona" na panel
	 */
	public void setAdditionalContent(View additionalView) {
		// Clearing first means that, after the call, the holder contains only the latest view.
		_additionalContent.removeAllViews();
		_additionalContent.addView(additionalView);
	}
	
	/**
	 * Must run before reorganizeButtons, which adds _additionalContent to the bar as a child.
	 */
	protected void initializeAdditionalContext(final Context context) {
		_additionalContent = new Panel(context);
		_additionalContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public BottomButtons(final Context context) {
		super(context);
		initialize(context);
	}

	public BottomButtons(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(final Context context) {
		setBackgroundColor(BackgroundColor);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		// Bottom padding is zero, so only the top and the sides are padded.
		setPadding(HorizontalPadding, TopPadding, HorizontalPadding, 0);
		
		// The holder and both buttons must exist before reorganizeButtons adds them, so this order
		// is required.
		initializeAdditionalContext(context);
		createButtons(context);
		reorganizeButtons();
	}
	
	private void reorganizeButtons() {
		// Removing every child first lets the method run again without adding a view twice, which
		// Android rejects because a view can have only one parent.
		removeAllViews();
		// Left gives content, cancel, action; Right gives cancel, action, content; Center and any
		// other value put the content between cancel and action.
		switch(_additionalContentLocation) {
			case Left:
				addView(_additionalContent);
				addView(_cancelButton);
				addView(_actionButton);
				break;
			case Right:
				addView(_cancelButton);
				addView(_actionButton);
				addView(_additionalContent);
				break;
			case Center:
			default:
				addView(_cancelButton);
				addView(_additionalContent);
				addView(_actionButton);
				break;
		}
	}

	/**
	 * Implementations must assign _actionButton and _cancelButton. This runs from the base
	 * constructor, before any field initializers of the subclass have run.
	 */
	protected abstract void createButtons(Context context);

	public void setActionButtonEnabled(final boolean enabled) {
		_actionButton.setEnabled(enabled);
	}

	public void setActionButtonVisibility(final int visibility) {
		_actionButton.setVisibility(visibility);
	}

	public void setCancelButtonEnabled(final boolean enabled) {
		_cancelButton.setEnabled(enabled);
	}

	public void setCancelButtonVisibility(final int visibility) {
		_cancelButton.setVisibility(visibility);
	}

	public abstract void setActionButtonStyle(ButtonStyle style);

	public abstract void setActionButtonText(String text);
	
	public abstract void setCancelButtonStyle(ButtonStyle style);

	public abstract void setCancelButtonText(String text);

	public void setOnActionButtonClickListener(
			final View.OnClickListener onClickListener) {
		_actionButton.setOnClickListener(onClickListener);
	}

	public void setOnCancelButtonClickListener(
			final View.OnClickListener onCancelClickListener) {
		_cancelButton.setOnClickListener(onCancelClickListener);
	}

	public void performActionButtonClick() {
		_actionButton.performClick();
	}

	public void performCancelButtonClick() {
		_cancelButton.performClick();
	}

	public int getActionButtonVisibility() {
		return _actionButton.getVisibility();
	}

	public int getCancelButtonVisibility() {
		return _cancelButton.getVisibility();
	}

	public boolean getCancelButtonEnable() {
		return _cancelButton.isEnabled();
	}
	
	public void setActionButtonVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden button gives its space to the other views.
		_actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCancelButtonVisible(boolean visible) {
		_cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);	
	}
	
	public void setAdditionalContentLocation(AdditionalContentLocation location) {
		// The field is set before the rebuild. A null location makes the switch throw after
		// removeAllViews has already emptied the bar.
		_additionalContentLocation = location;
		reorganizeButtons();
	}
	
	public void setAdditionalContentVisible(boolean visible) {
		_additionalContent.setVisible(visible);
	}
}
