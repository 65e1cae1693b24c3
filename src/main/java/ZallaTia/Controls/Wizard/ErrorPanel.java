/*
 * Draws a horizontal banner with an error icon followed by a text label on a fixed background
 * colour, vertically centred and as wide as its parent. Both constructors run the same initialize,
 * so setText can be called right after construction.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class ErrorPanel extends LinearLayout
{
        private static final float TextSize = 13f;
        private static final int BackgroundColor = Color.rgb(253, 210, 176);

        private Label _label;
        private ImageView _errorIcon;

        public ErrorPanel(Context context)
        {
                super(context);

                initialize();
        }

        private void initialize()
        {
                // The icon and the label must be created before the addView calls below, whose
                // order puts the icon to the left of the text.
                initIcon();
                initLabel();

                setOrientation(LinearLayout.HORIZONTAL);

                LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                setLayoutParams(layoutParam);
                setGravity(Gravity.CENTER_VERTICAL);
                setBackgroundColor(BackgroundColor);

                addView(_errorIcon);
                addView(_label);
        }

        private void initLabel()
        {
                _label = new Label(getContext());
                _label.setTextSize(TextSize);
                _label.setTextColor(Color.BLACK);
                // Long text is cut with an ellipsis at its end.
                _label.setEllipsize(TextUtils.TruncateAt.END);
        }

        private void initIcon()
        {
                _errorIcon = new ImageView(getContext());
                _errorIcon.setImageResource(R.drawable.error);
        }

        public ErrorPanel(Context context, AttributeSet attrs)
        {
                super(context, attrs);

                initialize();
        }

        public void setText(String value)
        {
                _label.setText(value);
        }
}
