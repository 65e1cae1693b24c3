/*
 * Supplies rows for a list of validation errors, where each ErrorItem pairs the view at fault with
 * a property name and a message. Callers fill the list with addItem or empty it with clearItems,
 * then call notifyDataSetChanged themselves, because neither method does. getView builds a row
 * only once: a bold name over a grey message on the left and a state-dependent go-to icon on the
 * right. When a row is recycled, fillElement only rewrites its texts. Each row carries its
 * ErrorItem as its tag, so a click handler can reach the linked view.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ErrorListAdapter extends BaseAdapter
{
        private static final float MessageTextSize = 12f;
        private static final float PropertyTextSize = 14.7f;

        /**
         * Left and right row padding: 20 scaled by DisplayMeasure.
         */
        private static final int SidePadding = DisplayMeasure.getInstance().scalePixelLength(20);
        /**
         * Top and bottom row padding: 9 scaled the same way.
         */
        private static final int BottomTopPadding = DisplayMeasure.getInstance().scalePixelLength(9);
        /**
         * Vertical padding above and below the go-to icon.
         */
        private static final int ActionImagePadding = DisplayMeasure.getInstance().scalePixelLength(
                        3);

        private static final int PropertyNameColor = Color.rgb(0x00, 0x00, 0x00);
        private static final int MessageColor = Color.rgb(0x66, 0x66, 0x66);

        private final Context _context;
        private final List<ErrorItem> _items = new ArrayList<ErrorListAdapter.ErrorItem>();

        /**
         * Immutable record for one error row; the control is the view a tap on the row should lead
         * to.
         */
        static class ErrorItem
        {
                private final View _control;
                private final String _message;
                private final String _propertyName;

                public ErrorItem(View control, String propertyName, String message)
                {
                        _control = control;
                        _propertyName = propertyName;
                        _message = message;
                }

                public View getControl()
                {
                        return _control;
                }

                public String getMessage()
                {
                        return _message;
                }

                public String getPropertyName()
                {
                        return _propertyName;
                }
        }

        public ErrorListAdapter(Context context)
        {
                _context = context;
        }

        /**
         * Appends to the end, so row position equals insertion order. There is no duplicate check,
         * so the same control and message can appear twice.
         */
        public void addItem(View control, String propertyName, String message)
        {
                ErrorItem item = new ErrorItem(control, propertyName, message);
                _items.add(item);
        }

        /**
         * Like addItem, this does not notify observers; the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void clearItems()
        {
                _items.clear();
        }

        /**
         * The icon keeps its natural size, centred, and spans the row height. The text layout,
         * with weight 1, takes the remaining width to its left.
         */
        private ImageView createActionButton()
        {
                ImageView actionImage = new ImageView(_context);

                actionImage.setScaleType(ImageView.ScaleType.CENTER);
                actionImage.setImageDrawable(createActionButtonDrawable());
                actionImage.setPadding(0, ActionImagePadding, 0, ActionImagePadding);

                android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

                actionImage.setLayoutParams(layoutParams);

                return actionImage;
        }

        private Drawable createActionButtonDrawable()
        {
                StateListDrawable drawableStates = new StateListDrawable();

                Resources resources = _context.getResources();

                Drawable goToNormal = resources.getDrawable(R.drawable.goto_normal);
                Drawable goToPressed = resources.getDrawable(R.drawable.goto_pressed);
                Drawable goToSelected = resources.getDrawable(R.drawable.goto_selected);

                // StateListDrawable uses the first entry whose states all match, so the order
                // matters. Selected wins over pressed, and the enabled-only entry is the fallback;
                // a disabled state matches none of the three.
                drawableStates.addState(new int[] { android.R.attr.state_enabled,
                                android.R.attr.state_selected }, goToSelected);
                drawableStates.addState(
                                new int[] { android.R.attr.state_enabled,
                                                android.R.attr.state_pressed }, goToPressed);
                drawableStates.addState(new int[] { android.R.attr.state_enabled }, goToNormal);

                return drawableStates;
        }

        /**
         * The child order fixed here is what fillElement relies on: the text layout at index 0 and
         * the icon at index 1.
         */
        private LinearLayout createElement()
        {
                LinearLayout mainLayout = createMainLayout();

                LinearLayout textLayout = createTextLayout();
                ImageView actionImage = createActionButton();

                mainLayout.addView(textLayout);
                mainLayout.addView(actionImage);

                return mainLayout;
        }

        private LinearLayout createMainLayout()
        {
                LinearLayout mainLayout = new LinearLayout(_context);

                mainLayout.setPadding(SidePadding, BottomTopPadding, SidePadding, BottomTopPadding);

                // AbsListView.LayoutParams is used because this layout is the row root handed to
                // the list. The default horizontal orientation puts the text and the icon side by
                // side.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

                mainLayout.setLayoutParams(layoutParams);

                return mainLayout;
        }

        private LinearLayout createTextLayout()
        {
                LinearLayout textLayout = new LinearLayout(_context);

                textLayout.setOrientation(LinearLayout.VERTICAL);
                textLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                Label propertyNameLabel = new Label(_context);
                propertyNameLabel.setTextColor(PropertyNameColor);
                propertyNameLabel.setTextSize(PropertyTextSize);
                propertyNameLabel.setTypeface(Typeface.BOLD);

                Label messageLabel = new Label(_context);
                messageLabel.setTextColor(MessageColor);
                messageLabel.setTextSize(MessageTextSize);

                // The name label must come first and the message second, matching the indices
                // fillElement reads.
                textLayout.addView(propertyNameLabel);
                textLayout.addView(messageLabel);

                return textLayout;
        }

        /**
         * Writes texts into a fresh or recycled row. Resetting the tag each time ties a recycled
         * row to its current item, not to the one it showed before.
         */
        private void fillElement(LinearLayout rowLayout, int position)
        {
                LinearLayout textLayout = (LinearLayout)rowLayout.getChildAt(0);

                Label propertyNameLabel = (Label)textLayout.getChildAt(0);
                Label messageLabel = (Label)textLayout.getChildAt(1);

                ErrorItem item = _items.get(position);

                propertyNameLabel.setText(item.getPropertyName());
                messageLabel.setText(item.getMessage());

                rowLayout.setTag(item);
        }

        @Override
        public int getCount()
        {
                return _items.size();
        }

        @Override
        public Object getItem(int position)
        {
                // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException, as
                // List.get does.
                return _items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
                // Every row reports id 0, so the click handler in ErrorListPanel uses the row tag
                // rather than the id.
                return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
                // A non-null convertView is taken to be a row built by createElement, so it is
                // cast and refilled instead of rebuilt.
                LinearLayout layout = convertView == null ? createElement()
                                : (LinearLayout)convertView;

                fillElement(layout, position);

                return layout;
        }
}
