/*
 * Shows validation errors in a tinted list inside a TouchSlidingDrawer and lets the user jump to
 * the field at fault. refreshList rebuilds the rows from controls that expose validation info,
 * keeping only Error entries. Alternatively, beginAppendToList, appendToList and endAppendToList
 * clear, add and then publish rows one at a time. Tapping a row calls the drawer's setOpen and
 * then either lets the control handle the error through onError or gives it focus.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.MultiRowList.TouchSlidingDrawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

public class ErrorListPanel extends LinearLayout
{
        private static final int ErrorListBackgroundColor = Color.rgb(255, 228, 229);
        private static final int ErrorListDividerColor = Color.rgb(236, 214, 215);

        private final TouchSlidingDrawer _drawer;

        private ListView _errorList;
        private ErrorListAdapter _adapter;

        private final AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener()
        {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                        try
                        {
                                // Reads the ErrorItem from the row tag set in
                                // ErrorListAdapter.fillElement rather than looking it up by
                                // position.
                                ErrorListAdapter.ErrorItem item = (ErrorListAdapter.ErrorItem)view.getTag();

                                // The drawer's setOpen is called with false before focus moves to
                                // the linked control.
                                _drawer.setOpen(false, true);

                                View control = item.getControl();

                                // Controls that implement IValidationInfoSupport handle the jump
                                // themselves through onError; any other view just requests focus.
                                if (control instanceof IValidationInfoSupport)
                                        ((IValidationInfoSupport)control).onError();
                                else
                                        control.requestFocus();
                        }
                        catch (Exception ex)
                        {
                                // Any exception, including a null tag or a failed cast, goes to
                                // ExceptionHandler instead of escaping the click callback.
                                ExceptionHandler.handleException(ex);
                        }
                }
        };

        public ErrorListPanel(Context context, TouchSlidingDrawer drawerView)
        {
                super(context);

                setOrientation(LinearLayout.VERTICAL);

                _drawer = drawerView;

                initialize(context);
        }

        private void initialize(Context context)
        {
                _errorList = new ListView(context);
                // The cache colour hint matches the background, so rows drawn while scrolling keep
                // the same tint.
                _errorList.setCacheColorHint(ErrorListBackgroundColor);
                _errorList.setBackgroundColor(ErrorListBackgroundColor);
                _errorList.setOnItemClickListener(_itemClickListener);

                ShapeDrawable dividerDrawable = new ShapeDrawable(new RectShape());
                dividerDrawable.getPaint().setColor(ErrorListDividerColor);
                _errorList.setDivider(dividerDrawable);
                // Dividers are one pixel high, filled with the divider colour.
                _errorList.setDividerHeight(1);

                _adapter = new ErrorListAdapter(getContext());
                _errorList.setAdapter(_adapter);

                addView(_errorList);
        }

        /**
         * Each entry must be a View and an IControlExtensionSupport, since both casts are
         * unchecked and a ClassCastException propagates. Example: a control labelled "City", with
         * one validation whose control is null and whose infos are one Error and one Warning,
         * yields a single row holding that control, "City" and the error's message.
         */
        public void refreshList(List<IValidationInfoSupport> controlsInfo) throws Exception
        {
                _adapter.clearItems();

                for (int i = 0; i < controlsInfo.size(); i++)
                {
                        IValidationInfoSupport control = controlsInfo.get(i);

                        View linkedControl = (View)control;

                        for (PropertyValidation validation : control.getValidationInfo())
                        {
                                linkedControl = (View)control;

                                // The outer control's label is the default name. It is replaced
                                // only when the validation names its own control and that control
                                // returns a non-null label.
                                String propertyName = ((IControlExtensionSupport)control)
                                                .getLabelText();

                                IControl controlByProperty = validation.getControl();

                                if (controlByProperty != null)
                                {
                                        // linkedControl is reset to the outer control for each
                                        // validation, so this applies only to this validation.
                                        linkedControl = (View)controlByProperty;

                                        if (controlByProperty instanceof IControlExtensionSupport)
                                        {
                                                String labelText = ((IControlExtensionSupport)controlByProperty)
                                                                .getLabelText();

                                                if (labelText != null)
                                                        propertyName = labelText;
                                        }
                                }

                                for (ValidationInfo info : validation.getValidationInfoCollection())
                                {
                                        if (info.getValidationType().equals(ValidationType.Error))
                                                _adapter.addItem(linkedControl, propertyName,
                                                                info.getMessage());
                                }
                        }
                }

                // Observers are notified once, after every row has been added.
                _adapter.notifyDataSetChanged();
        }

        public void beginAppendToList()
        {
                // Clears without notifying; endAppendToList must follow the appends for the list
                // to show them.
                _adapter.clearItems();
        }

        public void endAppendToList()
        {
                _adapter.notifyDataSetChanged();
        }

        public void appendToList(View linkedControl, String propertyName, String message)
        {
                // Rows added here stay hidden until endAppendToList notifies the list.
                _adapter.addItem(linkedControl, propertyName, message);
        }
}
