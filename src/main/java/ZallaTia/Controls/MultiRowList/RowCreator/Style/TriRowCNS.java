/*
 * Fixed three-line row style. The title is bold, black and size 14.7. The second line is bold,
 * size 12, in rgb(19, 75, 137). The third line is plain, size 12, in rgb(102, 102, 102). Lines
 * after the third reuse the third-line style. All style objects are static, so every instance
 * returns the same objects.
 */
package ZallaTia.Controls.MultiRowList.RowCreator.Style;

import android.graphics.Color;
import android.graphics.Typeface;

/***
 * Style pierszego wiersza (tytulowy)
 * i drugiego wiersza
 * i trzeciego wiersza
 *
 */
public class TriRowCNS implements IStyle {
    /**
     * Style for the title line, returned by getFirstLineStyle.
     */
    private static final IStyleDef _firstRow = new IStyleDef() {
        public Integer getTypeface() {
            return Typeface.BOLD;
        }

        public Float getFontSize() {
            return 14.7f;
        }

        public Integer getColor() {
            return Color.rgb(0, 0, 0);
        }
    };

    private static final IStyleDef _secondLine = new IStyleDef() {
        public Integer getTypeface() {
            return Typeface.BOLD;
        }

        public Float getFontSize() {
            return 12f;
        }

        public Integer getColor() {
            return Color.rgb(19, 75, 137);
        }
    };

    private static final IStyleDef _thirdLine = new IStyleDef() {
        public Integer getTypeface() {
            // Returning null rather than a Typeface constant leaves the typeface unset for this
            // line.
            return null;
        }//zwykla czcionka

        public Float getFontSize() {
            return 12f;
        }

        public Integer getColor() {
            return Color.rgb(102, 102, 102);
        }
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
     * The fourth and later lines share the plain grey third-line object, so they look the same as
     * the third line.
     */
    @Override
    public IStyleDef getOtherLineStyle() {
        return _thirdLine;
    }


}
