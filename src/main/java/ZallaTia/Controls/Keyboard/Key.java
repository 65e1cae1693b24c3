/*
 * One on-screen keyboard key: a LinearLayout wrapping either a text Button or an ImageButton,
 * chosen by KeyView, with a background picked by KeyBackgroundStyle. Both button kinds register
 * the key as their click listener, so onClick forwards the fixed key code to the
 * OnKeyClickListener. Size helpers map KeyType to pixel dimensions taken from DisplayMeasure.
 */
package ZallaTia.Controls.Keyboard;

import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class Key extends LinearLayout implements View.OnClickListener {

    /**
     * These static sizes are computed when the class first loads, so DisplayMeasure must be ready
     * by then and the values stay fixed afterwards.
     */
    public static final int KeyPaddingLeft = DisplayMeasure.getInstance().scalePixelLength(1);
    public static final int KeyPaddingRight = DisplayMeasure.getInstance().scalePixelLength(1);
    private static final int NumericKeyHeight = DisplayMeasure.getInstance().scalePixelLength(36);
    private static final int FunctionKeyWidth = DisplayMeasure.getInstance().scalePixelLength(47);
    private static final int FunctionKeyHeight = DisplayMeasure.getInstance().scalePixelLength(31);
    /**
     * Passed to setTextSize(float), which Android reads as scaled pixels.
     */
    private static final float TextSize = 16;
    private static final int TextColor = Color.rgb(18, 29, 48);

    private final KeyBackgroundStyle _keyBackgroundStyle;
    private final int _keycode;
    private final KeyView _keyView;
    private final KeyType _keyType;

    private View _button;
    private Drawable[] _drawables;
    private OnKeyClickListener _keyListener;

    /**
     * keyValue is the code reported on every click; keyBackground chooses the drawable in
     * createButtonDrawables.
     */
    public Key(Context context, int keyValue, KeyView keyView, KeyType keyType, KeyBackgroundStyle keyBackground) {
        super(context);
        this._keycode = keyValue;
        this._keyView = keyView;
        this._keyType = keyType;
        this._keyBackgroundStyle = keyBackground;

        initialize();
    }

    public Key(Context context, int keyValue, KeyView keyView, KeyType keyType) {
        super(context);
        this._keycode = keyValue;
        this._keyView = keyView;
        this._keyType = keyType;
        // Same as the full constructor with the Primary background.
        this._keyBackgroundStyle = KeyBackgroundStyle.Primary;

        initialize();
    }

    private void initialize() {

        // MATCH_PARENT with weight 1 lets keys in one LinearLayout row split the space equally.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // Only Image and Text assign _button, and createButtonDrawables and addView need it set,
        // so keyView must be one of these.
        switch (_keyView) {
            case Image:
                _button = createImageButton();
                break;
            case Text:
                _button = createTextButton();
                break;
        }

        createButtonDrawables();
        addView(_button);
    }

    private void createButtonDrawables() {
        // Any style other than Primary, that is Seconary, gets the secondary drawable.
        if (_keyBackgroundStyle == KeyBackgroundStyle.Primary) {
            _button.setBackground(getResources().getDrawable(R.drawable.button_style_keyboard_primary));
        } else {
            _button.setBackground(getResources().getDrawable(R.drawable.button_style_keyboard_seconary));
        }
    }

    private View createImageButton() {
        ImageButton imageButton = new ImageButton(getContext());
        imageButton.setOnClickListener(this);
        imageButton.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageButton;
    }

    private LayoutParams createLayoutParams() {
        LayoutParams layoutParams;
        int width = findWidth();
        int height = findHeight();

        layoutParams = new LayoutParams(width, height);
        return layoutParams;
    }

    private View createTextButton() {
        Button button = new Button(getContext());

        button.setOnClickListener(this);
        button.setTextSize(TextSize);
        button.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    private int findHeight() {
        int height;

        // Function keys get a fixed scaled 31 height, Custom keys fill the parent, and Numeric or
        // any other type gets the scaled 36 height.
        switch (_keyType) {
            case Function:
                height = FunctionKeyHeight;
                break;
            case Numeric:
                height = NumericKeyHeight;
                break;
            case Custom:
                height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            default:
                height = NumericKeyHeight;
                break;
        }
        return height;
    }

    private int findWidth() {
        int width;

        // Only Function keys get a fixed scaled width of 47; every other type fills the parent.
        switch (_keyType) {
            case Function:
                width = FunctionKeyWidth;
                break;
            case Numeric:
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            default:
                width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return width;
    }

    private Button getButton() {
        // The cast succeeds only for KeyView.Text keys, so setText on an Image key throws
        // ClassCastException; getImageButton below likewise limits setImage to Image keys.
        return (Button) _button;
    }

    private ImageButton getImageButton() {
        return (ImageButton) _button;
    }

    public int getKeycode() {
        return _keycode;
    }

    public void onClick(View view) {
        // Without a listener the click is ignored.
        if (_keyListener != null) {
            _keyListener.keyClicked(_keycode);
        }
    }

    public void setImage(Drawable drawable) {
        getImageButton().setImageDrawable(drawable);
    }

    public void setImage(int resourceId) {
        getImageButton().setImageResource(resourceId);
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        _keyListener = listener;
    }

    public void setText(String text) {
        getButton().setText(text);
    }

    public enum KeyBackgroundStyle {
        Primary,
        Seconary
    }

    public enum KeyType {
        Numeric,
        Function,
        Custom
    }

    public enum KeyView {
        Text,
        Image
    }

}
