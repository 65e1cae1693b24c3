/*
 * Builds the first wizard step: a padded vertical panel holding a hidden error banner, a slot for
 * a caller-supplied top control and a list of options backed by an OptionListAdapter, all placed
 * in the content layout inherited from Step. Callers fill the list with addOption, react to taps
 * through setOnItemSelectListener and push per-option counters with setOptionCounter, which
 * re-evaluates whether the banner shows. addWizardButtons appends the bottom button bar beneath
 * the panel, once. All views are built in the constructors, so every public method can be called
 * right after construction.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.IControl;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.List.OptionItem;
import ZallaTia.Controls.List.OptionListAdapter;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class BeginStep extends Step
{
        /**
         * Banner message, resolved once when the class loads through the shared Dictionary, using
         * the key and the fallback text given here.
         */
        private static final String ErrorText = Dictionary.getInstance().translate(
                        "36a9c471-7236-4694-a78d-37d0b7e99730",
                        "Część pól nie została poprawnie wypełniona", ContextType.UserMessage);

        /**
         * Inner padding on all four sides of the main panel: 20 converted by DisplayMeasure for
         * the current screen.
         */
        private static final int Padding = DisplayMeasure.getInstance().scaleDipLength(20);

        private ListView _optionsList;
        private OptionListAdapter _adapter;
        private Panel _mainPanel;
        private Panel _topPanel;
        private ErrorPanel _errorPanel;

        public BeginStep(Context context, Header dialogHeader)
        {
                super(context);
                initialize(context);
        }

        public BeginStep(Context context, AttributeSet set, Header dialogHeader)
        {
                super(context, set);
                initialize(context);
        }

        /**
         * Hands the counter for the option at this adapter position to the adapter, then
         * recomputes banner visibility, so the banner follows every counter change.
         */
        public void setOptionCounter(int index, int value)
        {
                _adapter.updateOptionCounter(index, value);
                updateErrorPanel();
        }

        /**
         * Shows the banner when at least one option has a counter above zero; the loop stops at
         * the first such item and skips null counters. Counters [null, 0, 3] show it, while [null,
         * 0] or an empty list hide it.
         */
        private void updateErrorPanel()
        {
                boolean shouldShow = false;
                int itemsCount = _adapter.getCount();

                for (int i = 0; i < itemsCount && !shouldShow; i++)
                {
                        OptionItem item = (OptionItem)_adapter.getItem(i);

                        Integer optionCounter = item.getOptionCounter();

                        if (optionCounter != null)
                                shouldShow = (optionCounter > 0);
                }

                if (shouldShow)
                        showErrorPanel();
                else
                        hideErrorPanel();
        }

        /**
         * Wraps id, value and text in an OptionItem and hands it to the adapter; the banner is not
         * re-evaluated here.
         */
        public void addOption(int id, int value, String text)
        {
                OptionItem item = new OptionItem(id, value, text);
                _adapter.addPosition(item);
        }

        private void initialize(Context context)
        {
                // Lets the content stretch to the visible height, so the panel and the list, both
                // weighted 1, fill the step even when there are few options.
                _scrollLayout.setFillViewport(true);

                // The panels must exist before they are added below, and the error panel must
                // exist before it can be hidden.
                initializeMainPanel(context);
                initializeTopPanel(context);
                initializeOptionList(context);
                initailizeErrorPanel(context);

                setStepType(StepType.Begin);

                // The order of adding sets the vertical order: banner first, then the top-control
                // slot, then the list. Buttons added later by addWizardButtons go after the whole
                // main panel.
                _mainPanel.addView(_errorPanel);
                _mainPanel.addView(_topPanel);
                _mainPanel.addView(_optionsList);

                _contentLayout.addView(_mainPanel);
        }

        private void initailizeErrorPanel(Context context)
        {
                // The banner starts GONE rather than INVISIBLE, so it takes no space until a
                // positive counter or showErrorPanel reveals it.
                _errorPanel = new ErrorPanel(context);
                _errorPanel.setText(ErrorText);

                hideErrorPanel();
        }

        private void initializeMainPanel(Context context)
        {
                _mainPanel = new Panel(context);
                _mainPanel.setOrientation(LinearLayout.VERTICAL);

                // Fills the parent with weight 1, so the panel takes the space left in the content
                // layout above any button bar.
                LinearLayout.LayoutParams mainPanelParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1f);

                _mainPanel.setLayoutParams(mainPanelParams);
                _mainPanel.setPadding(Padding, Padding, Padding, Padding);
        }

        private void initializeOptionList(Context context)
        {
                _optionsList = new ListView(context);
                // Weight 1 lets the list take the height that remains under the banner and the top
                // panel.
                _optionsList.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                _adapter = new OptionListAdapter(context);

                _optionsList.setAdapter(_adapter);

                Drawable background = BackgroundFactory.createBackgroundDrawable(context,
                                BackgroundStyle.Address, 0);

                _optionsList.setBackgroundDrawable(background);
        }

        @Override
        public void addWizardButtons(String saveButtonText, boolean disableCancel)
        {
                // Builds the buttons only on the first call, so later calls keep the first save
                // text and cancel setting. The bar is appended to the content layout after the
                // main panel and therefore sits below it.
                if (_wizardButtons == null)
                {
                        _bottomButtons = BottomButtonsFactory.createBottomButtons(
                                        _wizardButtonStyle, getContext());

                        _wizardButtons = new WizardButtons(_bottomButtons, _wizardButtonStyle);

                        _wizardButtons.setSaveButtonText(saveButtonText);
                        _wizardButtons.setDisableCancel(disableCancel);

                        _contentLayout.addView(_bottomButtons);
                }
        }

        private void initializeTopPanel(Context context)
        {
                _topPanel = new Panel(context);

                // Matches the parent width and wraps its content height, so the slot stays empty
                // until setTopControl adds something.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                _topPanel.setLayoutParams(layoutParams);
        }

        public void setOnItemSelectListener(AdapterView.OnItemClickListener listener)
        {
                _optionsList.setOnItemClickListener(listener);
        }

        public void setTopControl(IControl control)
        {
                // The control must be a View because of this cast; each call adds another child
                // rather than replacing the previous one.
                _topPanel.addView((View)control);
        }

        public void showErrorPanel()
        {
                _errorPanel.setVisibility(View.VISIBLE);
        }

        public void hideErrorPanel()
        {
                _errorPanel.setVisibility(View.GONE);
        }
}
