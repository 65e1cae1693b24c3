/*
 * A length in pixels or percent, given directly or parsed from strings such as "120px" or "50%";
 * the single-int constructor always means pixels.
 */
package ZallaTia.Common.Layout;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

public class Unit {
    private final String pixelString = "px";
    private final String percentString = "%";
    private int _length = -2;
    private UnitType _unitType = UnitType.Pixel;

    public Unit(int length) {
        _length = length;
        _unitType = UnitType.Pixel;
    }

    public Unit(String value) throws LibraryException {
        setValue(value);
    }

    public Unit(int length, UnitType unitType) {
        _length = length;
        _unitType = unitType;
    }

    public int getLength() {
        return _length;
    }

    public UnitType getUnitType() {
        return _unitType;
    }

    /**
     * Every "px" and "%" is removed and the rest trimmed, so "50 %" gives 50; text like "1.5px"
     * throws NumberFormatException, which is not wrapped.
     */
    private int parseLength(String value) {
        return Integer.parseInt(value.replace(pixelString, "").replace(percentString, "").trim());
    }

    /**
     * "px" is checked first, so a string containing both markers counts as pixels; a string with
     * neither throws.
     */
    private UnitType parseUnitType(String value) throws LibraryException {
        UnitType result = UnitType.Pixel;
        if (value.contains(pixelString)) {
            result = UnitType.Pixel;
        } else if (value.contains(percentString)) {
            result = UnitType.Percent;
        } else {
            Dictionary dictionary = Dictionary.getInstance();
            String parseUnitTypeError = dictionary.translate("a04f8e50-dbbf-4f01-9e50-61412f4d1fd3", "Nieznany typ jednostki.", ContextType.Error);
            throw new LibraryException(parseUnitTypeError);
        }
        return result;
    }

    public void setValue(String value) throws LibraryException {
        // The unit is parsed before the number, so a string without a unit fails with
        // LibraryException before any number parsing.
        _unitType = parseUnitType(value);
        _length = parseLength(value);
    }
}
