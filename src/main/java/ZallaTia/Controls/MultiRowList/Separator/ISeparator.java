package ZallaTia.Controls.MultiRowList.Separator;

/**
 * Interfejs definiujacy separator (rozdzielacz kolumn)
 */
public interface ISeparator {

}
