package ZallaTia.Controls.MultiRowList.RowCreator;

/**
 * Definicja stylu listy.
 * W zaleznosci od wybranego kazdy z elementow listy (pierwszy, trzeci, drugi.. reszta)
 * moze przyjmowac rozna postac.
 */
public class ListStyle {
    /**
     * Integer style identifiers passed to ListStyles.getStyle.
     */
    public final static int Attribute       = 1;
    public final static int TriRowCSN       = 2;
    public final static int TriRowCNS       = 3;
}
