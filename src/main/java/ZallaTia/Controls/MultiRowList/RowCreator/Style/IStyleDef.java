/*
 * Typeface, font size and colour used for one line of text.
 */
package ZallaTia.Controls.MultiRowList.RowCreator.Style;

/**
 * Definicja cech obiektu TextView
 */
public interface IStyleDef {
    public Integer getTypeface();
    public Float getFontSize();
    public Integer getColor();
}
