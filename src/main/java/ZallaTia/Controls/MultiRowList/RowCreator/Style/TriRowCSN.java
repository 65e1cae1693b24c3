/*
 * Three-line row style with the same bold black 14.7 title as TriRowCNS, but with the other two
 * lines swapped. Here the second line is plain and grey, and the third line is bold in rgb(19, 75,
 * 137), both at size 12. Lines after the third reuse the second-line style. The style objects are
 * static and shared by every instance.
 */
package ZallaTia.Controls.MultiRowList.RowCreator.Style;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Defiuje formatowanie wiersza.
 */
public class TriRowCSN implements IStyle {

    private static final IStyleDef _firstRow = new IStyleDef() {
        public Integer getTypeface() {
            return Typeface.BOLD;
        }

        public Float getFontSize() {
            return 14.7f;
        }

        public Integer getColor() { return Color.rgb(0, 0, 0); }
    };

    private static final IStyleDef _secondLine = new IStyleDef() {
        public Integer getTypeface() { return null; /*zwykla czcionka*/ }

        public Float getFontSize() {
            return 12f;
        }

        public Integer getColor() {
            return Color.rgb(102, 102, 102);
        }
    };

    private static final IStyleDef _thirdLine = new IStyleDef() {
        public Integer getTypeface() { return Typeface.BOLD; }

        public Float getFontSize() { return 12f; }

        public Integer getColor() { return Color.rgb(19, 75, 137); }
    };


    @Override
    public IStyleDef getFirstLineStyle() {
        return _firstRow;
    }

    @Override
    public IStyleDef getSecondLineStyle() {
        return _secondLine;
    }

    @Override
    public IStyleDef getThirdLineStyle() {
        return _thirdLine;
    }

    /**
     * The fourth and later lines get the plain grey second-line style, not the bold third-line
     * one.
     */
    @Override
    public IStyleDef getOtherLineStyle() {
        return _secondLine;
    }


}
