/*
 * Supplies text styles for a list row's first, second, third and remaining lines.
 */
package ZallaTia.Controls.MultiRowList.RowCreator.Style;

public interface IStyle {
    public IStyleDef getFirstLineStyle();
    public IStyleDef getSecondLineStyle();
    public IStyleDef getThirdLineStyle();
    public IStyleDef getOtherLineStyle();
}
