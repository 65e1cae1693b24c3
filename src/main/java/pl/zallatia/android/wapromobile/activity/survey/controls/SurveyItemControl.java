/*
 * Builds the card for one survey question: a gray section header, a row with a question icon and
 * the question name in bold, a spacer, and a vertical panel with one SurveyAnswerControl per
 * answer of the SurveyItem. The constructor sets the starting visibility from the item, then
 * initialize assembles the views, so the header, panels and answer list exist before any public
 * method runs. Every answer control is kept in _answerControls, and clearing, showing and listener
 * propagation all walk that list. Single-choice answers share one SegmentedControl, and a click on
 * one of them clears its siblings through _onAnswerControlClicked.
 */
package pl.zallatia.android.wapromobile.activity.survey.controls;

import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.RadioButtons.SegmentedControl;
import ZallaTia.Controls.VerticalSpacer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.survey.SurveyViewSettings;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;
import pl.zallatia.android.wapromobile.entity.survey.SurveyItem;

public class SurveyItemControl extends Panel {

    /**
     * Supplies the question name, its answers and the starting visibility flag.
     */
    private SurveyItem _surveyItem;
    /**
     * Each answer control receives only whether this equals 1. It is unboxed with intValue, so a
     * null status throws when the first answer control is built.
     */
    private Integer _status;
    private Panel _mainPanel;
    private Panel _questionPanel;
    private OnQuestionVisibleListener _onOnQuestionVisibleListener;
    /**
     * Holds every answer control built for this question, in answer order. Radio answers are
     * listed here even though only their shared SegmentedControl is added as a view.
     */
    private List<SurveyAnswerControl> _answerControls = new ArrayList<SurveyAnswerControl>();
    /**
     * Created by the first single-choice answer and shared by all later ones. It stays null when
     * the question has none.
     */
    private SegmentedControl segmentedControl = null;
    private Header sectionHeader = null;
    protected List<SurveyAnswer> list;

    // For single-choice questions, clears every other answer of the same type
    private OnAnswerControlClicked _onAnswerControlClicked = new OnAnswerControlClicked() {
        @Override
        public void onClicked(int answerId, SurveyAnswerType type) {

            if (type == SurveyAnswerType.OneFromMany) {
                for (SurveyAnswerControl answerControl : _answerControls) {

                    // The clicked control is skipped by id, so controls that share an answer id
                    // are never cleared against each other. Siblings get false passed to
                    // clearAnswer.
                    if (answerControl.getType() == type && answerControl.getAnswerId() != answerId) {
                        answerControl.clearAnswer(false);
                    }
                }
            }
        }
    };

    public List<SurveyAnswerControl> getAnswerControls() {
        return _answerControls;
    }

    /**
     * Visibility is applied before the views are built, so a hidden item still builds all its
     * answer controls. initialize must run before addView because it is what creates _mainPanel.
     */
    public SurveyItemControl(Context context, SurveyItem surveyItem, Integer status) throws Exception {
        super(context);
        _surveyItem = surveyItem;
        _status = status;
        super.setVisibility(_surveyItem.isShow() ? VISIBLE : GONE);
        initialize(context);
        this.addView(_mainPanel);
    }

    /**
     * Hides or shows the whole card, then clears every answer and passes the same flag down to
     * each answer control.
     */
    public void showQuestion(boolean show) {
        super.setVisibility(show ? VISIBLE : GONE);
        clearAnswers(show);
    }

    /**
     * The SegmentedControl check is cleared separately because the group is not itself one of the
     * answer controls.
     */
    public void clearAnswers(boolean show) {
        if (segmentedControl != null) {
            segmentedControl.clearCheck();
        }

        for (SurveyAnswerControl answerControl : _answerControls) {
            answerControl.clearAnswer(show);
        }
    }

    /**
     * Only controls already in _answerControls get the listener. They are all built in the
     * constructor, so calling this after construction reaches every answer.
     */
    public void setOnQuestionVisibleListener(OnQuestionVisibleListener onVisibleListener) {
        _onOnQuestionVisibleListener = onVisibleListener;

        for (SurveyAnswerControl answereControl : _answerControls) {
            answereControl.setOnQuestionVisibleListener(_onOnQuestionVisibleListener);
        }
    }

    /**
     * Builds the outer framed panel. The margins pass through DisplayMeasure scaling: 6 left and
     * right, 5 top and 10 bottom before scaling.
     */
    private Panel initializeMainPanel(Context context) {
        Panel mainPanel = new Panel(context);
        mainPanel.setOrientation(Panel.VERTICAL);
        mainPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainPanel.setBackground(BackgroundFactory.createBackgroundDrawable(context, BackgroundStyle.Frame, 0));
        mainPanel.setMargin(new OffsetValue(
                DisplayMeasure.getInstance().scalePixelLength(6),
                DisplayMeasure.getInstance().scalePixelLength(5),
                DisplayMeasure.getInstance().scalePixelLength(6),
                DisplayMeasure.getInstance().scalePixelLength(10)));
        return mainPanel;
    }

    private Panel createQuestionPanel(Context context) {
        Panel questionPanel = new Panel(context);
        questionPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        questionPanel.setOrientation(Panel.HORIZONTAL);
        questionPanel.setPadding(SurveyViewSettings.HorizontalPadding,
                SurveyViewSettings.VerticalEntryPadding, SurveyViewSettings.HorizontalPadding,
                SurveyViewSettings.VerticalEntryPadding);

        questionPanel.setGravity(Gravity.CENTER_VERTICAL);
        questionPanel.setBackgroundColor(Color.WHITE);
        return questionPanel;
    }

    /**
     * sectionHeader is created in initialize, so this works only after construction. SurveyView
     * uses it for the running question number.
     */
    public void SetHeader(String header) {
        sectionHeader.setTextValue(header);
    }

    /**
     * Children are added to _mainPanel in order: header, question row, spacer, answers.
     * createAnswerView must come last because it appends the answer panel to _mainPanel.
     */
    public View initialize(Context context) throws Exception {
        _mainPanel = initializeMainPanel(context);

        sectionHeader = new Header(context);
        sectionHeader.setStyle(BackgroundStyle.WaproGray);
        sectionHeader.setEllipsize(TextUtils.TruncateAt.END);
        _mainPanel.addView(sectionHeader);
        _questionPanel = createQuestionPanel(context);
        _mainPanel.addView(_questionPanel);
        VerticalSpacer spacer = new VerticalSpacer(context);
        _mainPanel.addView(spacer);
        Panel questionPanel = initializeQuestionPanel(context, _mainPanel);
        _questionPanel.addView(questionPanel);
        createAnswerView();
        return _mainPanel;
    }

    /**
     * Weight 1 gives the name column the rest of the horizontal question row. The minimum height
     * keeps short names at the row height from SurveyViewSettings.
     */
    private Panel initializeQuestionPanel(Context context, Panel mainPanel) {

        Panel questionPanel = new Panel(context);
        questionPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        questionPanel.setGravity(Gravity.CENTER_VERTICAL);
        questionPanel.setMinimumHeight(SurveyViewSettings.MinRowHeight);
        questionPanel.setOrientation(Panel.VERTICAL);

        Panel tolePanel = new Panel(context);
        initializeTilePanel(context, tolePanel);
        questionPanel.addView(tolePanel);

        return questionPanel;
    }

    /**
     * Puts the question icon before the name label in one horizontal row. The label's weight 1
     * gives it the width left after the icon.
     */
    private void initializeTilePanel(Context context, Panel toleRow) {
        toleRow.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        toleRow.setOrientation(Panel.HORIZONTAL);
        toleRow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        toleRow.addView(initializeIcoQuestion(context));

        Label tileNameLabel = new Label(context);
        initializeNameLabel(context, tileNameLabel);
        toleRow.addView(tileNameLabel);
    }

    private ImageView initializeIcoQuestion(Context context) {
        ImageView icoQuestion = new ImageView(context);
        icoQuestion.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_window_question));
        setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return icoQuestion;
    }

    private void initializeNameLabel(Context context, Label tileNameLabel) {
        tileNameLabel.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tileNameLabel.setPadding(SurveyViewSettings.LeftPadding, 0, 0, 0);
        tileNameLabel.setText(buildNameLabelText());
        tileNameLabel.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Returns the question name styled with the title color, size 14.7 and bold. If the formatter
     * returns null, the result is an empty builder, so the label shows nothing instead of failing.
     */
    private CharSequence buildNameLabelText() {
        final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        final SpannableString nameLabelMessageText = SpannableTextUtils.createFormatedText(
                _surveyItem.getSurveyQuestion().getName(),
                SurveyViewSettings.TitleColor,
                14.7F, Typeface.BOLD);

        if (nameLabelMessageText != null)
            textBuilder.append(nameLabelMessageText);

        return textBuilder;
    }

    /**
     * Answers are added in the order the item returns them, and each one is created with the
     * item's own visibility flag.
     */
    private void createAnswerView() throws Exception {
        Panel answerPanel = new Panel(getContext());
        answerPanel.setOrientation(Panel.VERTICAL);
        answerPanel.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        answerPanel.setPadding(SurveyViewSettings.BottomPadding, SurveyViewSettings.BottomPadding,
                SurveyViewSettings.BottomPadding, SurveyViewSettings.BottomPadding);

        for (SurveyAnswer answer : _surveyItem.getSurveyAnswers()) {
            addAnswerControl(answer, answerPanel, _surveyItem.isShow());
        }

        _mainPanel.addView(answerPanel);
    }

    /**
     * Chooses the control by answer type, and unmatched types fall to default and add nothing. The
     * radio branch receives the still-null answerControl, so only the first single-choice answer
     * returns a view.
     */
    private void addAnswerControl(SurveyAnswer answer, Panel answerPanel, boolean show) throws Exception {

        View answerControl = null;
        SurveyAnswerType type = SurveyAnswerType.getType(answer.getSurveyAnswerTypeId());
        switch (type) {
            case Text:
                answerControl = initializeTextControl(answer, show);
                break;
            case Value:
                answerControl = initializeNumericControl(answer, show);
                break;
            case YesNo:
                answerControl = initializeYesNoControl(answer, show);
                break;
            case OneFromMany:
                answerControl = initializeRadioGroupControl(answer, answerControl, show);
                break;
            case ManyFromMany:
                answerControl = initializeCheckBoxControl(answer, show);
                break;
            case Photo:
                answerControl = initializePhotoControl(answer, show);
                break;
            default:
                break;
        }

        // This is null for unknown types and for every single-choice answer after the first,
        // because their shared SegmentedControl was added along with the first one.
        if (answerControl != null) {
            answerPanel.addView(answerControl);
        }
    }

    private View initializePhotoControl(SurveyAnswer answer, boolean show) throws Exception {

        SurveyAnswerControl photoControl = new SurveyAnswerControl(answer, super.getContext(), show, null, _status.intValue() == 1);

        photoControl.setOnAnswerControlClicked(_onAnswerControlClicked);
        _answerControls.add(photoControl);
        return photoControl.getView();
    }

    private View initializeCheckBoxControl(SurveyAnswer answer, boolean show) throws Exception {
        SurveyAnswerControl checkBoxControl = new SurveyAnswerControl(answer, super.getContext(), show, null, _status.intValue() == 1);
        checkBoxControl.setOnAnswerControlClicked(_onAnswerControlClicked);

        _answerControls.add(checkBoxControl);
        return checkBoxControl.getView();
    }

    /**
     * Returns the new SegmentedControl only when it is created. On later calls answerControl is
     * the null passed in and is returned unchanged, so the group is added to the panel once. Each
     * radio answer control receives the shared group. Example: three single-choice answers give
     * three entries in _answerControls but one view in the answer panel.
     */
    private View initializeRadioGroupControl(SurveyAnswer answer, View answerControl, boolean show) throws Exception {

        if (segmentedControl == null) {
            segmentedControl = new SegmentedControl(super.getContext());
            segmentedControl.setOrientation(LinearLayout.VERTICAL);
            segmentedControl.setGravity(Gravity.START);
            segmentedControl.setBackgroundColor(Color.TRANSPARENT);
            segmentedControl.setPadding(0, 0, 0, 0);
            answerControl = segmentedControl;
        }

        SurveyAnswerControl radioButtonControl = new SurveyAnswerControl(answer, super.getContext(), show, segmentedControl, _status.intValue() == 1);
        radioButtonControl.setOnAnswerControlClicked(_onAnswerControlClicked);

        _answerControls.add(radioButtonControl);
        return answerControl;
    }

    private View initializeTextControl(SurveyAnswer answer, boolean show) throws Exception {
        SurveyAnswerControl textControl = new SurveyAnswerControl(answer, super.getContext(), show, null, _status.intValue() == 1);
        textControl.setOnAnswerControlClicked(_onAnswerControlClicked);

        _answerControls.add(textControl);
        return textControl.getView();
    }

    private View initializeNumericControl(SurveyAnswer answer, boolean show) throws Exception {
        SurveyAnswerControl numericControl = new SurveyAnswerControl(answer, super.getContext(), show, null, _status.intValue() == 1);
        numericControl.setOnAnswerControlClicked(_onAnswerControlClicked);

        _answerControls.add(numericControl);
        return numericControl.getView();
    }

    /**
     * Unlike the other builders, this one sets no click listener. That listener acts only on
     * single-choice answers, so yes/no clicks would not change anything there.
     */
    private View initializeYesNoControl(SurveyAnswer answer, boolean show) throws Exception {
        SurveyAnswerControl yesNoControl = new SurveyAnswerControl(answer, super.getContext(), show, null, _status.intValue() == 1);

        _answerControls.add(yesNoControl);
        return yesNoControl.getView();
    }
}
