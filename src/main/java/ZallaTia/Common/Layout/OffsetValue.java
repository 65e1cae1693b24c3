/*
 * Four integer offsets for padding or margin, all zero unless given as numbers or parsed from a
 * semicolon-separated string.
 */
package ZallaTia.Common.Layout;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

public class OffsetValue {
    private int _left;   //CSSLeft
    private int _top;    //CSSTop
    private int _right;  //CSSRight
    private int _bottom;  //CSSBottom

    public OffsetValue() {
        _left = 0;
        _top = 0;
        _right = 0;
        _bottom = 0;
    }

    /**
     * A null or empty string skips parsing and leaves every offset at zero.
     */
    public OffsetValue(String offsetValues) throws LibraryException {
        _left = 0;
        _top = 0;
        _right = 0;
        _bottom = 0;
        if (offsetValues != null && !offsetValues.equals("")) {
            parse(offsetValues);
        }
    }

    public OffsetValue(int left, int top, int right, int bottom) {
        _left = left;
        _top = top;
        _right = right;
        _bottom = bottom;
    }

    public int getLeft() {
        return _left;
    }

    public int getTop() {
        return _top;
    }

    public int getRight() {
        return _right;
    }

    public int getBottom() {
        return _bottom;
    }

    /**
     * Parts follow top;right;bottom;left order, so "1;2;3;4" gives top 1, right 2, bottom 3 and
     * left 4; parts after the fourth are ignored.
     */
    private void parse(String args) throws LibraryException {
        try {
            String[] data = args.split(";");
            _left = Integer.valueOf(data[3]);
            _top = Integer.valueOf(data[0]);
            _right = Integer.valueOf(data[1]);
            _bottom = Integer.valueOf(data[2]);
        } catch (Exception e) {
            Dictionary dictionary = Dictionary.getInstance();
            String dataError = dictionary.translate("2c35bd80-b0a9-45fd-860e-d0765ee951d4", "Błąd w danych.", ContextType.Error);
            throw new LibraryException(dataError, "Padding ma niepoprawny format: " + args, e);
        }
    }

    /**
     * Only positive values count, so an offset with only negative or zero sides reports false.
     */
    public boolean isNotNull() {
        return _bottom > 0 || _left > 0 || _right > 0 || _top > 0;
    }
}
