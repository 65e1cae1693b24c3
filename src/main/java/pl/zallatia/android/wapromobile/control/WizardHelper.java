package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.DateTime.DateTimePicker;
import ZallaTia.Controls.DateTime.DateTimeRange;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.TimePicker.TimePickerView;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class WizardHelper {

    /**
     * Right padding scaled once for the display when the class loads.
     */
    private static final int _paddingRight = DisplayMeasure.getInstance().scalePixelLength(6);

    /**
     * Dodanie kontrolki wieloliniowego pola do edycji tekstu.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param dataSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param minLines Ilość minimalnych widoczonych w kontrolce wierszy.
     * @param required wymagane pole.
     * @return referencja do utworzonej kontrolki.
     * @throws Exception
     */
    public static TextBox addMultiLineTextBoxControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement dataSource, String bindingProperty,
                                                     String labelText, int minLines, Boolean required) throws Exception {
        // The text box is built disabled-aware and with sentence capitalization, and is already
        // added to the parent before the lines below change it.
        TextBox textBox = addTextBoxControl(context, parent, layoutIndex, dataSource, bindingProperty, labelText, required, true, true);
        // The visible-password variation is OR-ed into the existing input type, which keeps the
        // class and capitalization flags set by addTextBoxControl.
        textBox.setInputType(textBox.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // This reverses the single-line setting made by addTextBoxControl; it must run after that
        // call, or it would be overwritten.
        textBox.setSingleLine(false);
        textBox.setMinLines(minLines);
        return textBox;
    }

    /**
     * Dodanie kontrolki jednoliniowego pola do edycji tekstu.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param dataSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param required wymagane pole.
     * @param capitalizeSentences tekst z wielką literą na początku zdania.
     * @return referencja do utworzonej kontrolki.
     * @throws Exception
     */
    public static TextBox addTextBoxControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement dataSource,
                                            String bindingProperty, String labelText, Boolean required, Boolean enabledControl, Boolean capitalizeSentences) throws Exception
    {
        TextBox textBox = new TextBox(context);
        textBox.setLabelText(labelText);
        textBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textBox.setRequired(required);
        textBox.setEnabled(enabledControl);
        textBox.setSingleLine(true);

        // When capitalization is off the input type is left at the TextBox default rather than set
        // to plain text.
        if (capitalizeSentences)
            textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // With a null source the control is created unbound, and the binding property is ignored.
        if (dataSource != null)
            textBox.addBinding(new Binding(dataSource, textBox, bindingProperty, "TextValue"));

        // With a null parent the control is only built and returned; the caller must place it.
        if (parent != null)
            parent.addControl(textBox, new ControlLayoutInfo(layoutIndex, null));

        return textBox;
    }

    /**
     * Dodanie kontrolki pola edycji
     * liczby całkowitej.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param dataSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param required wymagane pole.
     * @return referencja do utworzonej kontrolki.
     * @throws Exception
     */
    public static NumericTextBox addNumericTextBoxControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement dataSource, String bindingProperty,
                                                          String labelText, Boolean required) throws Exception {
        // Delegates with an integer-only, enabled field; precision 0 is passed because it has no
        // meaning for integers.
        return addNumericTextBoxControl(context, parent, layoutIndex, dataSource, bindingProperty, labelText, false, 0, required, true);
    }
    /**
     * Dodanie kontrolki pola edycji
     * liczby całkowitej lub dziesiętnej
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param dataSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param isDecimal przekazanie true, gdy kontrolka ma obsługiwać liczby dziesiętne.
     * @param precision ilość cyfr po przecinku, przy liczbach dziesiętnych.
     * @param required wymagane pole.
     * @return referencja do utworzonej kontrolki.
     * @throws Exception
     */
    public static NumericTextBox addNumericTextBoxControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement dataSource, String bindingProperty,
                                                          String labelText, boolean isDecimal, int precision,  Boolean required, Boolean enabled) throws Exception {
        NumericTextBox numericTextBox = new NumericTextBox(context);
        numericTextBox.setIsDecimal(isDecimal);
        numericTextBox.setPrecision(precision);
        numericTextBox.setLabelText(labelText);
        numericTextBox.setEnabled(enabled);
        numericTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        numericTextBox.setRequired(required);
        numericTextBox.setSingleLine(true);

        String valueProperty;
        // Decimal fields bind through BigDecimalValue and integer fields through IntegerValue, so
        // the entity property type must match isDecimal.
        valueProperty = isDecimal ? "BigDecimalValue" : "IntegerValue";
        if (dataSource != null)
            numericTextBox.addBinding(new Binding(dataSource, numericTextBox, bindingProperty, valueProperty));

        if (parent != null)
            parent.addControl(numericTextBox, new ControlLayoutInfo(layoutIndex, null));

        return numericTextBox;
    }
    /**
     * Dodanie kontrolki wyboru daty.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param dataSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param required wymagane pole.
     * @return referencja do utworzonej kontrolki.
     * @throws Exception
     */
    public static DatePickerView addDatePickerViewControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement dataSource,
                                                          String bindingProperty, String labelText, Boolean required, Boolean enabled) throws Exception {
        DatePickerView datePickerView = new DatePickerView(context);
        datePickerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        datePickerView.setDialogMode(true);
        // The horizontal padding reuses the fading-edge length on both sides, with no vertical
        // padding.
        datePickerView.setPadding(datePickerView.getHorizontalFadingEdgeLength(), 0, datePickerView.getHorizontalFadingEdgeLength(), 0);
        datePickerView.setLabelText(labelText);
        datePickerView.setEnabled(enabled);
        datePickerView.setRequired(required);
        // The picked date has its time part cleared, so the bound value holds a date only.
        datePickerView.setShouldZeroTime(true);

        if (dataSource != null)
            datePickerView.addBinding(new Binding(dataSource, datePickerView, bindingProperty, "Date"));

        if (parent != null)
            parent.addControl(datePickerView, new ControlLayoutInfo(layoutIndex, null));

        return datePickerView;
    }

    /**
     * Dodanie kontrolki wyboru czasu.
     * @throws Exception
     */
    public static TimePickerView addTimePickerViewControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement dataSource,
                                                          String bindingProperty, String labelText, Boolean required, Boolean enabled) throws Exception {
        TimePickerView timePickerView = new TimePickerView(context);
        timePickerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        timePickerView.setDialogMode(true);
        timePickerView.setPadding(timePickerView.getHorizontalFadingEdgeLength(), 0, timePickerView.getHorizontalFadingEdgeLength(), 0);
        timePickerView.setLabelText(labelText);
        timePickerView.setEnabled(enabled);
        timePickerView.setRequired(required);

        if (dataSource != null)
            timePickerView.addBinding(new Binding(dataSource, timePickerView, bindingProperty, "Date"));

        if (parent != null)
            parent.addControl(timePickerView, new ControlLayoutInfo(layoutIndex, null));

        return timePickerView;
    }

    /**
     * Dodanie kontrolki czasooznaczki dla przedzialu czasowego.
     * @throws Exception
     */
    public static DateTimeRange addDateTimeRangeViewControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement dataSource,
                                                            String bindingProperty, String labelText, Boolean required, Boolean enabled) throws Exception {
        DateTimeRange dateTimeRangeView = new DateTimeRange(context);
        dateTimeRangeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateTimeRangeView.setDialogMode(true);
        dateTimeRangeView.setPadding(dateTimeRangeView.getHorizontalFadingEdgeLength(), 0, dateTimeRangeView.getHorizontalFadingEdgeLength(), 0);
        dateTimeRangeView.setLabelText(labelText);
        dateTimeRangeView.setEnabled(enabled);
        dateTimeRangeView.setRequired(required);

        if (dataSource != null)
            dateTimeRangeView.addBinding(new Binding(dataSource, dateTimeRangeView, bindingProperty, "Date"));

        if (parent != null)
            parent.addControl(dateTimeRangeView, new ControlLayoutInfo(layoutIndex, null));

        return dateTimeRangeView;
    }

    /**
     * Dodanie kontrolki wyboru daty i czasu.
     * @throws Exception
     */
    public static DateTimePicker addDateTimePickerViewControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement dataSource,
                                                          String bindingProperty, String labelText, Boolean required, Boolean enabled) throws Exception {
        DateTimePicker dateTimePickerView = new DateTimePicker(context);
        dateTimePickerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateTimePickerView.setDialogMode(true);
        dateTimePickerView.setPadding(dateTimePickerView.getHorizontalFadingEdgeLength(), 0, dateTimePickerView.getHorizontalFadingEdgeLength(), 0);
        dateTimePickerView.setLabelText(labelText);
        dateTimePickerView.setEnabled(enabled);
        dateTimePickerView.setRequired(required);

        if (dataSource != null)
            dateTimePickerView.addBinding(new Binding(dataSource, dateTimePickerView, bindingProperty, "Date"));

        if (parent != null)
            parent.addControl(dateTimePickerView, new ControlLayoutInfo(layoutIndex, null));

        return dateTimePickerView;
    }


    /**
     * Dodanie dodatkowej kontrolki pola wyboru.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param checkBoxLabel nazwa etykiety wyświetlana obok kontrolki.
     * @return referencja do utworzonej kontrolki.
     * @throws Exception
     */
    public static CheckBox addAdditionalCheckBoxControl(Context context, IControlContainer parent, int layoutIndex,  String checkBoxLabel)
            throws Exception {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setLabelText(checkBoxLabel);
        checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (parent != null)
            parent.addControl(checkBox, new ControlLayoutInfo(layoutIndex, null));

        return checkBox;
    }

    /**
     * Dodanie kontrolki pola wyboru.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param dataSource źródło danych.
     * @param checkBoxProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param checkBoxLabel nazwa etykiety wyświetlana obok kontrolki.
     * @return referencja do utworzonej kontrolki.
     * @throws Exception
     */
    public static CheckBox addCheckBoxControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement dataSource, String checkBoxProperty,  String checkBoxLabel)
            throws Exception {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setLabelText(checkBoxLabel);
        checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (dataSource != null)
            checkBox.addBinding(new Binding(dataSource, checkBox, checkBoxProperty, "IsChecked"));

        if (parent != null)
            parent.addControl(checkBox, new ControlLayoutInfo(layoutIndex, null));

        return checkBox;
    }

    /**
     * Dodanie kontrolki wyboru z repozytorium.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param bindingSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param repositoryType typ repozytorium z którego dane zostaną wczytane.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param columnMapping nazwa kolumny repozytorium.
     * @param valueMapping wartość kolumny repozytorium.
     * @param required wymagane pole.
     * @return referencja do utworzonej kontrolki.
     * @throws LibraryException
     * @throws Exception
     */
    public static ComboBox addRepositoryComboBoxControl(Context context, IControlContainer parent, int layoutIndex,  BasePersistanceEntityElement bindingSource,
                                                        String bindingProperty, RepositoryType repositoryType, String labelText, String columnMapping,
                                                        String valueMapping, Boolean required, EntityData contextData, boolean enabled)
            throws LibraryException, Exception {

        ComboBox comboBox = new ComboBox(context);
        comboBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        comboBox.setLabelText(labelText);
        comboBox.setDialogMode(true);
        // This first enable is overridden by the enabled argument two lines down.
        comboBox.setEnabled(true);
        comboBox.setRequired(required);
        // Clearing is offered only for optional fields, so a required field cannot be emptied once
        // chosen.
        comboBox.setEnableClear(!required);
        comboBox.setEnabled(enabled);

        ComboBoxManager manager = comboBox.getManager();
        manager.setListType(ComboBoxContentFactory.ListType.List);
        manager.setColumnMapping(columnMapping);
        manager.setValueMapping(valueMapping);
        // When the loaded list has exactly one item it is selected automatically.
        manager.setSelectFirstItemIfOnlyOne(true);

        // Tworzenie dostawcy dla danych.
        DataSourceProvider providerDataSource = new DataSourceProvider();

        RepositoryIdentity repositoryTypeIndex = new RepositoryIdentity(repositoryType.getValue());

        // A repository-backed source built from the repository type's value; column and value data
        // are left null here.
        DataSource dataSource = new DataSource(repositoryTypeIndex,
                                               1,
                                               providerDataSource,
                                               null /* columnsData */,
                                               null /* valuesData */ );
        // The same contextData is set on the source and passed to the first refresh below.
        dataSource.setContextData(contextData);
        manager.setDataSource(dataSource);

        // The binding is added before the refresh so a value chosen by the first load is carried
        // to the entity.
        if (bindingSource != null)
            comboBox.addBinding(new Binding(bindingSource, comboBox, bindingProperty, "SelectedValue"));

        manager.refresh(contextData);

        if (parent != null)
            parent.addControl(comboBox, new ControlLayoutInfo(layoutIndex, null));

        return comboBox;
    }


    /**
     * Dodanie kontrolki wyboru z repozytorium z przyciskiem na formatce.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param bindingSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param repositoryType typ repozytorium z którego dane zostaną wczytane.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param columnMapping nazwa kolumny repozytorium.
     * @param valueMapping wartość kolumny repozytorium.
     * @param required wymagane pole.
     * @param buttonText Etykieta dla przycisku.
     * @param buttonClickListener Akcja wykonywana po kliknięciu na przycisk.
     * @return referencja do utworzonej kontrolki.
     * @throws LibraryException
     * @throws Exception
     */
    public static ComboBox addRepositoryComboBoxWithButtonControl(Context context, IControlContainer parent, int layoutIndex,  BasePersistanceEntityElement bindingSource,
                                                                  String bindingProperty, RepositoryType repositoryType, String labelText, String columnMapping,
                                                                  String valueMapping, Boolean required, String buttonText, EntityData contextData, View.OnClickListener buttonClickListener)
            throws LibraryException, Exception {

        ComboBox comboBox = new ComboBox(context);
        comboBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        comboBox.setLabelText(labelText);
        comboBox.setDialogMode(true);
        // This builder keeps the control always enabled and, unlike its plain counterpart, never
        // sets clear availability, so it keeps the ComboBox default.
        comboBox.setEnabled(true);
        comboBox.setRequired(required);

        ComboBoxManager manager = comboBox.getManager();
        manager.setListType(ComboBoxContentFactory.ListType.List);
        manager.setColumnMapping(columnMapping);
        manager.setValueMapping(valueMapping);
        manager.setSelectFirstItemIfOnlyOne(true);

        // Tworzenie dostawcy dla danych.
        DataSourceProvider providerDataSource = new DataSourceProvider();

        RepositoryIdentity repositoryIdentity = new RepositoryIdentity(repositoryType.getValue());

        DataSource dataSource = new DataSource(repositoryIdentity,
                                               1,
                                               providerDataSource,
                                               null /* columnsData */,
                                               null /* valuesData */ );
        dataSource.setContextData(contextData);
        manager.setDataSource(dataSource);

        if (bindingSource != null)
            comboBox.addBinding(new Binding(bindingSource, comboBox, bindingProperty, "SelectedValue"));

        manager.refresh(contextData);

        // Dodanie przycisku.
        Panel panelContainer = new Panel(context);
        panelContainer.setOrientation(LinearLayout.VERTICAL);
        panelContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Label addButton = new Label(context);
        addButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addButton.setText(buttonText);
        // The label acts as a right-aligned button with its icon drawn to the right of the text.
        addButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        addButton.setTextColor(Color.BLACK);
        addButton.setTextSize(14);
        addButton.setPadding(comboBox.getPaddingLeft(), DisplayMeasure.getInstance().scalePixelLength(6), DisplayMeasure.getInstance().scalePixelLength(8), comboBox.getPaddingBottom());

        Drawable addIcon = BinaryService.getInstance().getDrawable(11001);
        // The icon bounds must be set before setCompoundDrawables, which draws nothing for a
        // drawable with empty bounds.
        addIcon.setBounds(0, 0, addIcon.getIntrinsicWidth(), addIcon.getIntrinsicHeight());

        addButton.setCompoundDrawables(null, null, addIcon, null);
        addButton.setOnClickListener(buttonClickListener);

        // Combo box at index 0 and button at index 1 stack vertically in the wrapping panel.
        panelContainer.addControl(comboBox, new ControlLayoutInfo(0, null));
        panelContainer.addControl(addButton, new ControlLayoutInfo(1, null));

        // The parent receives the panel while the method returns the combo box inside it.
        if (parent != null)
            parent.addControl(panelContainer, new ControlLayoutInfo(layoutIndex, null));

        return comboBox;
    }


    /**
     * Dodanie kontrolki wyboru z danych statycznych.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param bindingSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param itemNames nazwy
     * @param values numery
     * @param required wymagane pole.
     * @return referencja do utworzonej kontrolki.
     * @throws LibraryException
     * @throws Exception
     */
    public static ComboBox addComboBoxControl(Context context, IControlContainer parent, int layoutIndex,  BasePersistanceEntityElement bindingSource,
                                              String bindingProperty, String labelText, String[] itemNames,
                                              Integer[] values, Boolean required)
            throws LibraryException, Exception {
        // Delegates with selectedText false, so the binding goes to SelectedValue.
        return addComboBoxControl(context, parent, layoutIndex, bindingSource, bindingProperty, labelText, itemNames, values, required, false);
    }

    /**
     * Dodanie kontrolki wyboru z danych statycznych.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param bindingSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param itemNames nazwy
     * @param values numery
     * @param required wymagane pole.
     * @return referencja do utworzonej kontrolki.
     * @throws LibraryException
     * @throws Exception
     */
    public static ComboBox addComboBoxControl(Context context, IControlContainer parent, int layoutIndex,  BasePersistanceEntityElement bindingSource,
                                              String bindingProperty, String labelText, String[] itemNames,
                                              Integer[] values, Boolean required, Boolean selectedText)
            throws LibraryException, Exception {
        // Delegates with the control enabled.
        return addComboBoxControl(context, parent, layoutIndex, bindingSource, bindingProperty, labelText, itemNames, values, required, selectedText, true);
    }


    /**
     * Dodanie kontrolki wyboru z danych statycznych.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param bindingSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param itemNames nazwy
     * @param values wartości
     * @param required wymagane pole.
     * @return referencja do utworzonej kontrolki.
     * @throws LibraryException
     * @throws Exception
     */
    public static ComboBox addComboBoxControl(Context context, IControlContainer parent, int layoutIndex,  BasePersistanceEntityElement bindingSource,
                                              String bindingProperty, String labelText, String[] itemNames,
                                              String[] values, Boolean required, Boolean selectedText, Boolean enableControl)
            throws LibraryException, Exception {

        ComboBox comboBox = new ComboBox(context);
        comboBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        comboBox.setLabelText(labelText);
        comboBox.setDialogMode(true);
        comboBox.setEnabled(enableControl);
        comboBox.setRequired(required);
        comboBox.setEnableClear(!required);

        ComboBoxManager manager = comboBox.getManager();
        manager.setListType(ComboBoxContentFactory.ListType.List);
        manager.setColumnMapping("Name");
        manager.setValueMapping("Value");
        manager.setSelectFirstItemIfOnlyOne(true);

        DataTable table = new DataTable();

        DataColumnCollection dataColumnCollection = new DataColumnCollection();
        dataColumnCollection.add(new DataColumn("Name"));
        dataColumnCollection.add(new DataColumn("Value"));
        table.loadColumns(dataColumnCollection);

        int iterator = 0;
        // The row count comes from itemNames; values must be at least as long, or the loop throws
        // ArrayIndexOutOfBoundsException, and extra values are ignored. Empty arrays give an empty
        // list.
        int length = itemNames.length;

        for (iterator = 0; iterator < length; iterator++) {
            // Each row pairs a name with a value in the Name and Value columns set as the mappings
            // above.
            table.loadDataRow(new Object[] { itemNames[iterator], values[iterator] });
        }

        Data data = new Data(table);
        // Tworzenie dostawcy dla danych.
        DataSource dataSource = new DataSource(new RepositoryIdentity(0),
                                               0,
                                               null /* providerDataSource */,
                                               null /* columnsData */,
                                               null /* valuesData */ );

        dataSource.setItems(data);
        manager.setDataSource(dataSource);
        // With selectedText true the entity receives the shown name, otherwise the stored value.
        String boundProperty = (selectedText) ? "SelectedText" : "SelectedValue";

        if (bindingSource != null)
            comboBox.addBinding(new Binding(bindingSource, comboBox, bindingProperty, boundProperty));

        if (parent != null)
            parent.addControl(comboBox, new ControlLayoutInfo(layoutIndex, null));

        return comboBox;
    }

    /**
     * Dodanie kontrolki wyboru z danych statycznych.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param bindingSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param itemNames nazwy
     * @param values numery
     * @param required wymagane pole.
     * @return referencja do utworzonej kontrolki.
     * @throws LibraryException
     * @throws Exception
     */
    public static ComboBox addComboBoxControl(Context context, IControlContainer parent, int layoutIndex,  BasePersistanceEntityElement bindingSource,
                                              String bindingProperty, String labelText, String[] itemNames,
                                              Integer[] values, Boolean required, Boolean selectedText, Boolean enableControl)
            throws LibraryException, Exception {

        ComboBox comboBox = new ComboBox(context);
        comboBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        comboBox.setLabelText(labelText);
        comboBox.setDialogMode(true);
        comboBox.setEnabled(enableControl);
        comboBox.setRequired(required);
        comboBox.setEnableClear(!required);

        ComboBoxManager manager = comboBox.getManager();
        manager.setListType(ComboBoxContentFactory.ListType.List);
        manager.setColumnMapping("Name");
        manager.setValueMapping("Value");
        manager.setSelectFirstItemIfOnlyOne(true);

        DataTable table = new DataTable();

        DataColumnCollection dataColumnCollection = new DataColumnCollection();
        dataColumnCollection.add(new DataColumn("Name"));
        dataColumnCollection.add(new DataColumn("Value"));
        table.loadColumns(dataColumnCollection);

        int iterator = 0;
        // The row count comes from itemNames; values needs a matching entry for every name, or
        // indexing throws.
        int length = itemNames.length;

        for (iterator = 0; iterator < length; iterator++) {
            // Each row holds the display name and its Integer value.
            table.loadDataRow(new Object[] { itemNames[iterator], values[iterator] });
        }

        Data data = new Data(table);
        // Tworzenie dostawcy dla danych.
        DataSource dataSource = new DataSource(new RepositoryIdentity(0),
                                               0,
                                               null /* providerDataSource */,
                                               null /* columnsData */,
                                               null /* valuesData */ );

        dataSource.setItems(data);
        manager.setDataSource(dataSource);
        // With selectedText true the bound property receives the item's name, otherwise its
        // Integer value.
        String boundProperty = (selectedText) ? "SelectedText" : "SelectedValue";

        if (bindingSource != null)
            comboBox.addBinding(new Binding(bindingSource, comboBox, bindingProperty, boundProperty));

        if (parent != null)
            parent.addControl(comboBox, new ControlLayoutInfo(layoutIndex, null));

        return comboBox;
    }

    /**
     * Dodanie kontrolki wyboru z repozytorium.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param bindingSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param repositoryType typ repozytorium, z którego zostaną wczytane dane.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param columnMapping nazwa kolumny repozytorium.
     * @param valueMapping wartość kolumny repozytorium.
     * @param entityType typ encji.
     * @param required wymagane pole.
     * @param filters lista filtrów dla encji.
     * @return referencja do utworzonej kontrolki.
     * @throws Exception
     */
    public static ComboBox addRepositoryMultiRowComboBoxControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement bindingSource,
                                                                String bindingProperty, RepositoryType repositoryType, String labelText, String columnMapping,
                                                                String valueMapping, EntityType entityType, Boolean required, List<IControl> filters, List<String> filterValueMappingList, EntityData contextData, boolean enabled) throws Exception {
        // Delegates with no sort specification.
        return addRepositoryMultiRowComboBoxControl(context, parent, layoutIndex, bindingSource, bindingProperty, repositoryType, labelText, columnMapping,
                                                    valueMapping, entityType, required, filters, filterValueMappingList, contextData, null, enabled);
    }

    /**
     * Dodanie kontrolki wyboru z repozytorium.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param bindingSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param repositoryType typ repozytorium, z którego zostaną wczytane dane.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param columnMapping nazwa kolumny repozytorium.
     * @param valueMapping wartość kolumny repozytorium.
     * @param entityType typ encji.
     * @param required wymagane pole.
     * @param filters lista filtrów dla encji.
     * @param sortSpecifications Obiekt zawierający informację o sortowaniu.
     * @return referencja do utworzonej kontrolki.
     * @throws Exception
     */
    public static ComboBox addRepositoryMultiRowComboBoxControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement bindingSource,
                                                          String bindingProperty, RepositoryType repositoryType, String labelText, String columnMapping,
                                                          String valueMapping, EntityType entityType, Boolean required, List<IControl> filters, List<String> filterValueMappingList,
                                                          EntityData contextData, List<SortSpecification> sortSpecifications, boolean enabled)
            throws Exception {

        ComboBox comboBox = new ComboBox(context);
        comboBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        comboBox.setLabelText(labelText);
        comboBox.setDialogMode(true);
        comboBox.setRequired(required);
        comboBox.setEnabled(enabled);

        ComboBoxManager manager = comboBox.getManager();

        // The multi-row list shows several columns per item, taken from the repository's column
        // set below.
        manager.setListType(ComboBoxContentFactory.ListType.MultiRowList);
        manager.setColumnMapping(columnMapping);
        manager.setValueMapping(valueMapping);
        manager.setBinaryService(BinaryService.getInstance());
        manager.setChoiceInDialog(false);
        manager.setSelectFirstItemIfOnlyOne(true);

        ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
        // The column set depends on the repository type and must be created before getColumnsData
        // is read.
        columnsDataFactory.createColumnsData(repositoryType);
        ColumnsData columnsData = columnsDataFactory.getColumnsData();

        // Tworzenie dostawcy dla danych.
        DataSourceProvider providerDataSource = new DataSourceProvider();

        DataSource dataSource = new DataSource(new RepositoryIdentity(repositoryType.getValue()),
                                               1,
                                               providerDataSource,
                                               null,
                                               null);

        // Failures while attaching columns, data source or filters go to the exception handler
        // instead of propagating, so the control is still bound, refreshed and added below,
        // possibly without its filters.
        try {
            manager.addColumnCollection(columnsData);

            dataSource.setContextData(contextData);
            // Sorting may be null, as the shorter overload passes.
            dataSource.setSortSpecification(sortSpecifications);

            manager.setDataSource(dataSource);

            if (filters != null && filters.size() > 0) {

                // Filters are placed from index 1 onward, which leaves index 0 of the combo box
                // for its own content; each filter gets a layout weight of 1.
                int iterator = 1;

                for (IControl filter : filters) {
                    // Each filter control is added inside the combo box itself, not to the parent
                    // container.
                    comboBox.addControl(filter, new ControlLayoutInfo(iterator, 1));
                    iterator++;
                }

                comboBox.setOnApplyFilter(new OnApplyFilter() {
                    @Override
                    public void applyFilter()
                            throws Exception {
                        EntityData parameters = new EntityData();
                        Entity entity = new Entity(entityType.getValue());

                        // This counter is separate from the layout index above and starts at 0,
                        // because it walks filterValueMappingList, which must hold one mapping per
                        // filter in the same order; a shorter list throws
                        // IndexOutOfBoundsException.
                        int iterator = 0;

                        for (IControl filter : filters) {
                            // Every filter must be a ComboBox; any other IControl fails this cast
                            // when the filter is applied.
                            ComboBoxManager managerFilter = ((ComboBox) filter).getManager();
                            String valueMapping = filterValueMappingList.get(iterator++);
                            Object selectedObject = managerFilter.getSelectedObject();

                            // Filters with nothing selected add no parameter, so they do not
                            // narrow the list.
                            if (selectedObject != null)
                                parameters.setValue(entity, valueMapping, selectedObject);
                        }

                        // Źródło danych.
                        manager.refresh(parameters);
                    }
                });
            }
        }
        catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }

        // The binding is attached before the first refresh, so the bound value can take part in
        // selection once the data loads.
        if (bindingSource != null)
            comboBox.addBinding(new Binding(bindingSource, comboBox, bindingProperty, "SelectedValue"));

        // The first load uses contextData, which was also given to the data source above.
        manager.refresh(contextData);

        if (parent != null)
            parent.addControl(comboBox, new ControlLayoutInfo(layoutIndex, null));

        return comboBox;
    }

    /**
     * Dodanie kontrolki wyboru z repozytorium z przyciskiem na formatce.
     * @param parent kontrola nadrzędna.
     * @param layoutIndex dodanie kontrolki pod wskazanym indeksem.
     * @param bindingSource źródło danych.
     * @param bindingProperty nazwa atrybutu, który zostanie podmapowany do kontrolki.
     * @param repositoryType typ repozytorium, z którego zostaną wczytane dane.
     * @param labelText nazwa etykiety wyświetlana nad kontrolka.
     * @param columnMapping nazwa kolumny repozytorium.
     * @param valueMapping wartość kolumny repozytorium.
     * @param entityType typ encji.
     * @param required wymagane pole.
     * @param filters lista filtrów dla encji.
     * @param sortSpecifications Obiekt zawierający informację o sortowaniu.
     * @param buttonText Etykieta dla przycisku.
     * @param buttonClickListener Akcja wykonywana po kliknięciu na przycisk.
     * @param buttonVisible widoczność przycisku.
     * @return referencja do utworzonej kontrolki.
     * @throws Exception
     */
    public static ComboBox addRepositoryMultiRowComboBoxWithButtonControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement bindingSource,
                                                                String bindingProperty, RepositoryType repositoryType, String labelText, String columnMapping,
                                                                String valueMapping, EntityType entityType, Boolean required, List<IControl> filters, List<String> filterValueMappingList,
                                                                EntityData contextData, List<SortSpecification> sortSpecifications, boolean enabled,
                                                                String buttonText, View.OnClickListener buttonClickListener, final boolean buttonVisible)
            throws Exception  {

        final ComboBox comboBox = new ComboBox(context);
        // This combo box fills its parent in both directions, unlike the other builders here,
        // which wrap their height.
        comboBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        comboBox.setLabelText(labelText);
        comboBox.setDialogMode(true);
        comboBox.setRequired(required);
        comboBox.setEnabled(enabled);

        ComboBoxManager manager = comboBox.getManager();

        manager.setListType(ComboBoxContentFactory.ListType.MultiRowList);
        manager.setColumnMapping(columnMapping);
        manager.setValueMapping(valueMapping);
        manager.setBinaryService(BinaryService.getInstance());
        manager.setChoiceInDialog(false);
        manager.setSelectFirstItemIfOnlyOne(true);

        ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
        columnsDataFactory.createColumnsData(repositoryType);
        ColumnsData columnsData = columnsDataFactory.getColumnsData();

        // Tworzenie dostawcy dla danych.
        DataSourceProvider providerDataSource = new DataSourceProvider();

        DataSource dataSource = new DataSource(new RepositoryIdentity(repositoryType.getValue()),
                                               1,
                                               providerDataSource,
                                               null,
                                               null);

        try {
            manager.addColumnCollection(columnsData);

            dataSource.setContextData(contextData);
            dataSource.setSortSpecification(sortSpecifications);

            manager.setDataSource(dataSource);

            if (filters != null && filters.size() > 0) {

                // Filters start at index 1 here too, leaving index 0 for the combo box's own
                // content.
                int iterator = 1;
                final int layoutWeight = 1;

                for (IControl filter : filters) {
                    comboBox.addControl(filter, new ControlLayoutInfo(iterator, layoutWeight));
                    iterator++;
                }

                comboBox.setOnApplyFilter(new OnApplyFilter() {
                    @Override
                    public void applyFilter()
                            throws Exception {
                        EntityData parameters = new EntityData();
                        Entity entity = new Entity(entityType.getValue());

                        // Walks filterValueMappingList by position; it needs one entry per filter,
                        // in filter order.
                        int iterator = 0;

                        for (IControl filter : filters) {
                            // Each filter is assumed to be a ComboBox; another control type throws
                            // ClassCastException here.
                            ComboBoxManager managerFilter = ((ComboBox) filter).getManager();
                            String valueMapping = filterValueMappingList.get(iterator++);
                            Object selectedObject = managerFilter.getSelectedObject();

                            if (selectedObject != null)
                                parameters.setValue(entity, valueMapping, selectedObject);
                        }

                        // Źródło danych.
                        manager.refresh(parameters);
                    }
                });
            }
        }
        catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }

        if (bindingSource != null)
            comboBox.addBinding(new Binding(bindingSource, comboBox, bindingProperty, "SelectedValue"));

        manager.refresh(contextData);

        // Dodanie przycisku.
        Panel panelContainer = new Panel(context);
        panelContainer.setOrientation(LinearLayout.VERTICAL);
        panelContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Label addButton = new Label(context);
        addButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addButton.setText(buttonText);
        addButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        addButton.setTextColor(Color.BLACK);
        addButton.setTextSize(14);
        addButton.setPadding(comboBox.getPaddingLeft(), DisplayMeasure.getInstance().scalePixelLength(6), DisplayMeasure.getInstance().scalePixelLength(8), comboBox.getPaddingBottom());

        Drawable addIcon = BinaryService.getInstance().getDrawable(11001);
        addIcon.setBounds(0, 0, addIcon.getIntrinsicWidth(), addIcon.getIntrinsicHeight());

        addButton.setCompoundDrawables(null, null, addIcon, null);
        addButton.setOnClickListener(buttonClickListener);
        // The button is always created and placed in the panel; buttonVisible only controls
        // whether it is shown.
        addButton.setVisible(buttonVisible);

        // The combo box goes in at index 0 and the button at index 1 of a vertical panel, so the
        // button appears below the list.
        panelContainer.addControl(comboBox, new ControlLayoutInfo(0, null));
        panelContainer.addControl(addButton, new ControlLayoutInfo(1, null));

        // The parent receives the wrapping panel, not the combo box, yet the combo box is what
        // gets returned; callers that need the panel must use getParent or keep their own
        // reference.
        if (parent != null)
            parent.addControl(panelContainer, new ControlLayoutInfo(layoutIndex, null));

        return comboBox;
    }

    /**
     * The image keeps default layout settings and is placed only when a parent is given.
     */
    public static void addImageView(Context context, IControlContainer parent, int layoutIndex, int resourceId) throws Exception {

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resourceId);

        if (parent != null)
            parent.addControl(imageView, new ControlLayoutInfo(layoutIndex, null));
    }

    /**
     * Dodaj kontrolkę Label.
     * @param parent Kontrola-rodzic.
     */
    public static Label addLabelControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement dataSource, String bindingProperty)
            throws Exception {
        Label labelControl = new Label(context);
        // Both this label and the numeric one fill the parent and center their text.
        labelControl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        labelControl.setGravity(Gravity.CENTER);

        if (dataSource != null)
            labelControl.addBinding(new Binding(dataSource, labelControl, bindingProperty, "TextValue"));

        if (parent != null)
            parent.addControl(labelControl, new ControlLayoutInfo(layoutIndex, null));

        return labelControl;
    }

    /**
     * Dodaj kontrolkę Label z sformatownym tekstem.
     * @throws Exception
     */
    public static Label addNumericLabelControl(Context context, IControlContainer parent, int layoutIndex, BasePersistanceEntityElement dataSource, String bindingProperty) throws Exception {

        Label labelControl = new Label(context);
        labelControl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        labelControl.setGravity(Gravity.CENTER);

        if (dataSource != null)
            labelControl.addBinding(new Binding(dataSource, labelControl, bindingProperty, "BigDecimalValue"));

        if (parent != null)
            parent.addControl(labelControl, new ControlLayoutInfo(layoutIndex, null));

        return labelControl;
    }

    /**
     * Utworzenie strony kreatora.
     * @return Obiekt strony.
     */
    public static Step createStep(Context context, String title, String userInformation) {
        Step step = new Step(context);
        step.setTitle(title);
        step.setUserInformation(userInformation);
        return step;
    }

    /**
     * Utworzenie etykiety nagłówka tekstu.
     * @return Obiekt etykiety.
     */
    public static Label createGroupLabel(Context context, String text) {
        Label label = new Label(context);
        label.setText(text);
        label.setTextColor(Color.BLACK);
        label.setTypeface(null, Typeface.BOLD);
        // Left padding is larger than the others, indenting the header; bottom padding is zero.
        label.setPadding(DisplayMeasure.getInstance().scalePixelLength(7), DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(0));
        return label;
    }

    /**
     * Utworzenie panelu strony.
     */
    public static Panel createPagePanel(Context context) {

        Panel panel = new Panel(context);
        panel.setOrientation(LinearLayout.VERTICAL);

        return panel;
    }

    /**
     * Utworzenie panelu grupowego.
     */
    public static Panel createGroupPanel(Context context) {
        Panel panel = new Panel(context);

        panel.setOrientation(LinearLayout.VERTICAL);
        // The extra bottom padding of 15 scaled units separates one group from the next.
        panel.setPadding(  DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(15));

        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4),
                                        DisplayMeasure.getInstance().scalePixelLength(5),
                                        DisplayMeasure.getInstance().scalePixelLength(4),
                                        DisplayMeasure.getInstance().scalePixelLength(5)));
        return panel;
    }

    /**
     * Utworzenie ramki.
     */
    public static Panel createFrame(Context context) {
        Panel panel = new Panel(context);

        panel.setOrientation(LinearLayout.VERTICAL);
        // The frame background is what sets this apart from the group panel; its top padding of 10
        // also leaves room inside the frame border.
        panel.setBackgroundDrawable(BackgroundFactory.createBackgroundDrawable(context, BackgroundStyle.Frame, 0));
        panel.setPadding(  DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(10),
                DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(15));

        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(7),
                DisplayMeasure.getInstance().scalePixelLength(5),
                DisplayMeasure.getInstance().scalePixelLength(7),
                DisplayMeasure.getInstance().scalePixelLength(5)));

        return panel;
    }

    /**
     * Dodanie etykiety dokumentu.
     * @param context Kontekst.
     * @param panelDocument Panel docelowy.
     * @param document Dokument.
     * @throws Exception
     */
    public static void addDocumentTitle(final Context context, final Panel panelDocument, BasePersistanceEntityElement document) throws Exception {

        SpannableStringBuilder documentTitleBuilder = new SpannableStringBuilder();
        boolean isDocument = (document instanceof Document);

        // Only Document and FinancialDocument yield a type; any other element leaves nodeType
        // null, and the intValue() call below then throws NullPointerException, so callers must
        // pass one of those two kinds.
        Integer nodeType = isDocument ? ((Document)document).getType()
                                      : (document instanceof FinancialDocument) ? ((FinancialDocument)document).getType() : null;

        SpannableString titleString = new SpannableString(DocumentType.getName(DocumentType.getType(nodeType.intValue())));
        StyleSpan title = new StyleSpan(Typeface.NORMAL);
        // The span covers the whole title string, from 0 to its length, with no flags.
        titleString.setSpan(title, 0, titleString.length(), 0);
        documentTitleBuilder.append(titleString);

        Panel panelHeader = new Panel(context);
        panelHeader.setOrientation(LinearLayout.HORIZONTAL);
        panelHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panelHeader.setGravity(Gravity.CENTER_VERTICAL);
        panelHeader.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(15), DisplayMeasure.getInstance().scalePixelLength(15), DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

        // Ikona strony.
        ImageView pageIcon = new ImageView(context);
        // The icon is a fixed 64 by 64 scaled square; with 8 scaled units of padding on each side
        // the image itself gets 48 units across.
        pageIcon.setLayoutParams(new ViewGroup.LayoutParams(DisplayMeasure.getInstance().scalePixelLength(64), DisplayMeasure.getInstance().scalePixelLength(64)));
        pageIcon.setImageDrawable(BinaryService.getInstance().getDrawable(106));
        pageIcon.setPadding(DisplayMeasure.getInstance().scalePixelLength(8), 0,  DisplayMeasure.getInstance().scalePixelLength(8), 0);

        Panel panelDescription = new Panel(context);
        // A weight of 1.0 lets the description panel take the width left after the fixed-size icon
        // in the horizontal header.
        panelDescription.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        panelDescription.setPadding(  DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(7), 0, DisplayMeasure.getInstance().scalePixelLength(7));

        panelDescription.setOrientation(LinearLayout.VERTICAL);
        panelDescription.setGravity(Gravity.CENTER_VERTICAL);

        // W tekście etykiety wykorzystany jest obiekt SpannableString, aby korzystać z formatowania tekstu.
        Label labelDocumentTitle = new Label(context);
        labelDocumentTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        labelDocumentTitle.setTextSize(14.7f);
        labelDocumentTitle.setText(documentTitleBuilder);
        // Long titles are cut with an ellipsis at the end instead of wrapping, so the header keeps
        // its height.
        labelDocumentTitle.setEllipsize(TextUtils.TruncateAt.END);

        Label descriptionLabel = new Label(context);
        descriptionLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        descriptionLabel.setTypeface(Typeface.BOLD);
        descriptionLabel.setTextSize(14.7f);

        panelDescription.addView(labelDocumentTitle);
        panelDescription.addView(descriptionLabel);

        // Both branches fill the second label the same way; an element of any other kind would
        // leave it empty, but such an element has already failed at the type lookup above.
        if (isDocument) {
            final Document doc = (Document)document;
            descriptionLabel.setText(doc.getNumber());
            // The listener keeps the second label in step with the document number, so a number
            // assigned after the header is built still shows without rebuilding the panel.
            doc.setOnNumberChange(new OnValueChange() {
                        @Override
                        public void changed()
                            throws Exception {
                            descriptionLabel.setText(doc.getNumber());
                        }
                    });
        }
        else if (document instanceof FinancialDocument) {

            final FinancialDocument doc = (FinancialDocument)document;
            descriptionLabel.setText(doc.getNumber());
            doc.setOnNumberChange(new OnValueChange() {
                        @Override
                        public void changed()
                            throws Exception {
                            descriptionLabel.setText(doc.getNumber());
                        }
                    });
        }

        panelHeader.addView(pageIcon);
        panelHeader.addView(panelDescription);

        // The header always goes in at index 0, so it sits above whatever the target panel already
        // holds.
        panelDocument.addControl(panelHeader, new ControlLayoutInfo(0, null));
    }
}
