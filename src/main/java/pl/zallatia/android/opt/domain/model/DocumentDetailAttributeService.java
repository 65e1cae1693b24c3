/*
 * Checks one attribute value of a document detail against the attribute's required flag and its
 * minimum and maximum. It records a user message for the first rule that fails. Callers set the
 * attribute first, optionally set a value, call validate, and read getMessage when validate
 * returns false. How bounds compare depends on the attribute type: dates are parsed as yyyy-MM-dd,
 * Integer and Real are compared numerically, and Text is compared by length. The card and detail
 * ids from the constructor are used only when getAttributeValue must create an empty value.
 */
package pl.zallatia.android.opt.domain.model;

import ZallaTia.Common.Exception.ExceptionHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;

public class DocumentDetailAttributeService {

    /**
     * Templates filled with the attribute name and, for bound messages, the bound text exactly as
     * stored on the attribute.
     */
    private static final String infoRequired = "Atrybut '%s' jest wymagany.";
    private final static String infoMin = "Minimalna wartość dla atrybutu '%s' to %s.";
    private final static String infoMax = "Maksymalna wartość dla atrybutu '%s' to %s.";
    private final static String infoMinString = "Minimalna długość tekstu dla atrybutu '%s' to %s.";
    private final static String infoMaxString = "Maksymalna długość tekstu dla atrybutu '%s' to %s.";

    /**
     * Holds the last failure text. validate never resets it, so after a passing call it still
     * holds any earlier failure message.
     */
    private String _message = "";
    private Attribute _attribute = null;
    private AttributeValue _attributeValue = null;
    private Integer _appCardId;
    private Integer _docDetailId;

    public DocumentDetailAttributeService(Integer appCardId, Integer docDetailId) {
        _appCardId = appCardId;
        _docDetailId = docDetailId;
    }

    public Attribute getAttribute() {
        return _attribute;
    }

    public void setAttribute(Attribute attribute) {
        _attribute = attribute;
    }

    /**
     * The first call creates a value tied to the constructor's card id, the detail id and the
     * current attribute's id, with its other fields null; later calls return that same instance.
     * It reads _attribute, so setAttribute must come first.
     */
    public AttributeValue getAttributeValue() {
        if (_attributeValue == null) {
            _attributeValue = new AttributeValue(_appCardId, _docDetailId, _attribute.getAttributeId(), null, null, null, null);
        }
        return _attributeValue;
    }

    /**
     * Stores a newly created AttributeValue filled by copyValues instead of keeping the argument
     * itself.
     */
    public void setAttributeValue(AttributeValue attributeValue) throws CloneNotSupportedException {
        _attributeValue = new AttributeValue();
        _attributeValue.copyValues(attributeValue);
    }

    /**
     * Checks run in the order required, minimum, maximum, and the first failure returns false, so
     * each call sets at most one message. Required means getRequired equals 1. A null value object
     * and a null value text both count as missing. A missing value skips both bound checks, so an
     * optional attribute left empty passes.
     */
    public boolean validate() {
        // czy atrybut jest wymagany i dane zostały uzupełnione
        if (_attribute.getRequired().compareTo(1) == 0 && (_attributeValue == null || _attributeValue.getValue() == null)) {
            setMessage(String.format(infoRequired, _attribute.getName()));
            return false;
        }

        // czy atrybut posiada minimalną wartość oraz podana wartość jest niemniejsza
        if (_attribute.getValueMin() != null && (_attributeValue != null && _attributeValue.getValue() != null))
            switch (AttributeType.getType(_attribute.getAttributeTypeId())) {
                // Both strings are parsed with yyyy-MM-dd. If parsing fails, the exception goes to
                // ExceptionHandler and control reaches break, so the minimum check counts as
                // passed.
                case Date:
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date dataAtt = dateFormat.parse(_attributeValue.getValue());

                        Date dataMin = dateFormat.parse(_attribute.getValueMin());

                        // A date equal to the minimum is not before it, so the lower bound is
                        // inclusive.
                        if (dataAtt.before(dataMin)) {
                            setMessage(String.format(infoMin, _attribute.getName(), _attribute.getValueMin()));
                            return false;
                        }

                    } catch (ParseException e) {
                        ExceptionHandler.handleException(e);
                    }
                    break;
                case Integer:
                    // For a minimum of "5" and a value of "3", 3 < 5 fails with the message naming
                    // 5. Non-numeric text makes Integer.valueOf throw NumberFormatException, which
                    // nothing here catches.
                    int intMinVal = Integer.valueOf(_attribute.getValueMin());
                    int intVal = Integer.valueOf(_attributeValue.getValue());
                    if (intVal < intMinVal) {
                        setMessage(String.format(infoMin, _attribute.getName(), _attribute.getValueMin()));
                        return false;
                    }
                    break;
                case Real:
                    double doubleMinVal = Double.valueOf(_attribute.getValueMin());
                    double doubleVal = Double.valueOf(_attributeValue.getValue());
                    // Equal values pass: a minimum of "2.5" with a value of "2.5" is not a
                    // failure.
                    if (doubleVal < doubleMinVal) {
                        setMessage(String.format(infoMin, _attribute.getName(), _attribute.getValueMin()));
                        return false;
                    }
                    break;
                case Text:
                    // For Text the bound is a character count: a minimum of "3" with the value
                    // "ab" gives 2 < 3 and fails with the length message.
                    int stringMinVal = Integer.valueOf(_attribute.getValueMin());
                    int stringVal = _attributeValue.getValue().length();
                    if (stringVal < stringMinVal) {
                        setMessage(String.format(infoMinString, _attribute.getName(), _attribute.getValueMin()));
                        return false;
                    }
                    break;
            }

        // czy atrybut posiada maksymalną wartość oraz podana wartość jest niewiększa
        if (_attribute.getValueMax() != null && (_attributeValue != null && _attributeValue.getValue() != null))
            switch (AttributeType.getType(_attribute.getAttributeTypeId())) {
                case Date:
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date dataAtt = dateFormat.parse(_attributeValue.getValue());

                        Date dataMax = dateFormat.parse(_attribute.getValueMax());

                        // after() is strict, so a date equal to the maximum passes.
                        if (dataAtt.after(dataMax)) {
                            setMessage(String.format(infoMax, _attribute.getName(), _attribute.getValueMax()));
                            return false;
                        }

                    } catch (ParseException e) {
                        ExceptionHandler.handleException(e);
                    }
                    break;
                case Integer:
                    int intMaxVal = Integer.valueOf(_attribute.getValueMax());
                    int intVal = Integer.valueOf(_attributeValue.getValue());
                    // For a maximum of "10" and a value of "11", 11 > 10 fails; a value of 10
                    // passes.
                    if (intVal > intMaxVal) {
                        setMessage(String.format(infoMax, _attribute.getName(), _attribute.getValueMax()));
                        return false;
                    }
                    break;
                case Real:
                    double doubleMaxVal = Double.valueOf(_attribute.getValueMax());
                    double doubleVal = Double.valueOf(_attributeValue.getValue());
                    if (doubleVal > doubleMaxVal) {
                        setMessage(String.format(infoMax, _attribute.getName(), _attribute.getValueMax()));
                        return false;
                    }
                    break;
                case Text:
                    // For a maximum of "4", the value "abcde" has length 5 and fails, while "abcd"
                    // passes.
                    int stringMaxVal = Integer.valueOf(_attribute.getValueMax());
                    int stringVal = _attributeValue.getValue().length();
                    if (stringVal > stringMaxVal) {
                        setMessage(String.format(infoMaxString, _attribute.getName(), _attribute.getValueMax()));
                        return false;
                    }
                    break;
            }

        // Reached when every check that applied passed or was skipped, including date bounds that
        // could not be parsed and types no case matches.
        return true;
    }

    private void setMessage(String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }

}
