/*
 * Builds the on-screen block for one document-item attribute: a gray header with the attribute
 * name, plus a red superscript asterisk when the attribute is required, above an editor view
 * chosen by the attribute's type. The constructor stores the service and calls initialize, which
 * lays out a vertical panel holding the header and an inner panel for the editor. Only after that
 * does it fill in the header text. Each editor comes from a fresh AttributeControlFactory given
 * the same context and service, so the editor works on the attribute through that shared service
 * object.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;

/**
 * Klasa odpowiedzialna za wyświetlenie kontrolki dla pojedynczy atrybutów
 */
public class DocumentDetailAttributeControl extends Panel {

    // -------------------------------------------------
    // Private fields
    // -------------------------------------------------

    private Header _sectionHeader = null;
    /**
     * Source of the attribute definition and its value; passed on unchanged to every
     * AttributeControlFactory this control creates.
     */
    private DocumentDetailAttributeService _attrService = null;

    // -------------------------------------------------
    // Public methods
    // -------------------------------------------------
    public DocumentDetailAttributeControl(Context context, DocumentDetailAttributeService attrService) throws Exception {
        super(context);

        this._attrService = attrService;
        // Order matters: initialize creates _sectionHeader, which initializeAttributeHeader then
        // writes into; swapping these two calls would dereference a null header.
        this.initialize(context);
        this.initializeAttributeHeader(this._attrService.getAttribute());
    }

    // -------------------------------------------------
    // Private methods
    // -------------------------------------------------

    /**
     * Metoda tworzy głowny panel orientację na pion
     *
     * @param context
     * @return
     */
    private Panel initializeMainPanel(Context context) {

        // Full-width, content-high vertical container; nothing in it depends on the attribute
        // itself.
        Panel mainPanel = new Panel(context);
        mainPanel.setOrientation(Panel.VERTICAL);
        mainPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return mainPanel;
    }

    /**
     * Inicjalizacja nagłóka dla określonego atrybutu.
     *
     * @param attr
     */
    public void initializeAttributeHeader(Attribute attr) throws Exception {
        // Only a flag equal to 1 marks the attribute as required; any other value, such as 0 or 2,
        // leaves the asterisk off.
        boolean isRequired = attr.getRequired().compareTo(1) == 0;

        SpannableStringBuilder builder =
                new SpannableStringBuilder();

        SpannableString attrStr = new SpannableString(attr.getName());

        int typeface = Typeface.NORMAL;
        attrStr.setSpan(new StyleSpan(typeface), 0, attrStr.length(), 0);
        builder.append(attrStr);

        if (isRequired) {
            int color = Color.RED;
            float textSize = 12f;
            // For a required attribute named "Kolor" the header reads "Kolor *", with the asterisk
            // red, sized by the 12f passed to the helper and raised as superscript; the space is
            // appended on its own so it keeps plain styling.
            SpannableString redSpannable = SpannableTextUtils.createFormatedText("*", color, textSize, null);
            SpannableTextUtils.setupSuperscript(redSpannable);
            builder.append(' ');
            builder.append(redSpannable);
        }
        // Replaces any earlier header text, so this public method can be called again to refresh
        // the header for the given attribute.
        this._sectionHeader.setTextValue(builder);
    }

    /**
     * Metoda tworzy kontrolkę prezentującą atrybut
     *
     * @param context
     */
    private void initialize(Context context) throws Exception {
        Panel mainPanel = initializeMainPanel(context);

        this._sectionHeader = new Header(context);
        this._sectionHeader.setStyle(BackgroundStyle.WaproGray);
        // Names too long for the header are truncated at the end with an ellipsis.
        this._sectionHeader.setEllipsize(TextUtils.TruncateAt.END);

        mainPanel.addView(this._sectionHeader);

        // The header is added before the editor panel, so it sits above the editor in the vertical
        // layout.
        createAttributeControl(mainPanel);

        this.addView(mainPanel);
    }

    /*
     * Metoda tworzy panel dla atrybutów orientacja na pion i dodaje
     * go do panelu głownego.
     */
    private void createAttributeControl(Panel mainPanel) throws Exception {

        // Separate vertical container for the editor, matching the main panel's width and wrapping
        // its height.
        Panel attrPanel = new Panel(this.getContext());
        attrPanel.setOrientation(Panel.VERTICAL);
        attrPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        addAttributeControl(attrPanel);
        mainPanel.addView(attrPanel);
    }

    /**
     * Metoda tworzy odpowiednią kontrolkę dla określonego atrybutu w zależności jego typu oraz
     * dodaje stworzony kontrolkę do podanego panelu
     *
     * @param attributePanel
     */
    private void addAttributeControl(Panel attributePanel) throws Exception {
        View ctrl = null;

        // The type id stored on the attribute decides which editor is built; it is read from the
        // service, so the service must already hold an attribute when this control is constructed.
        AttributeType type = AttributeType.getType(this._attrService.getAttribute().getAttributeTypeId());

        switch (type) {
            case Text: {
                ctrl = initializeTextControl();
                break;
            }
            case Integer: {
                ctrl = initializeNumericControl();
                break;
            }
            case Real: {
                ctrl = initializeRealControl();
                break;
            }
            case YesNo: {
                ctrl = initializeYesNoControl();
                break;
            }
            case Choice: {
                ctrl = initializeComboBoxControl();
                break;
            }
            case Date: {
                ctrl = initializeDateControl();
                break;
            }
            // Types without a case leave ctrl null, so the control then shows only its header.
            default:
                break;
        }
        if (ctrl != null) {
            attributePanel.addView(ctrl);
        }
    }

    /**
     * Metoda inicjalizuje kontrolkę pozwalającą na wprowadzenie daty
     */
    private View initializeDateControl() throws Exception {
        // Each initializer builds its own factory instance; they differ only in which create
        // method they call on it.
        AttributeControlFactory ctrlFactory = new AttributeControlFactory(this.getContext(), this._attrService);
        return ctrlFactory.createDateView();
    }

    /**
     * Metoda inicjalizuje kontrolkę pozwalającą podjąć decyzję boolowską
     */
    private View initializeYesNoControl() throws Exception {
        AttributeControlFactory ctrlFactory = new AttributeControlFactory(this.getContext(), this._attrService);
        return ctrlFactory.createYesNoView();
    }

    /**
     * Metoda inicjalizuje kontrolkę pozwalającą wybrać jedną z podanych wartości
     * atrybutu.
     */
    private View initializeComboBoxControl() throws Exception {
        AttributeControlFactory ctrlFactory = new AttributeControlFactory(this.getContext(), this._attrService);
        return ctrlFactory.createComboBoxView();
    }

    /**
     * Metoda inicjalizuje kontrolkę tekstową.
     */
    private View initializeTextControl() throws Exception {
        AttributeControlFactory ctrlFactory = new AttributeControlFactory(this.getContext(), this._attrService);
        return ctrlFactory.createTextView();
    }

    /**
     * Metoda inicjalizuje kontrolkę wykorzystującą klawiature numeryczną.
     */
    private View initializeNumericControl() throws Exception {
        AttributeControlFactory ctrlFactory = new AttributeControlFactory(this.getContext(), this._attrService);
        return ctrlFactory.createIntegerView();
    }

    /**
     * Metoda inicjalizuje kontrolkę wykorzystującą klawiature numeryczną.
     */
    private View initializeRealControl() throws Exception {
        AttributeControlFactory ctrlFactory = new AttributeControlFactory(this.getContext(), this._attrService);
        return ctrlFactory.createRealView();
    }
}
