package ZallaTia.Controls.MultiRowList.RowCreator;

import ZallaTia.Controls.MultiRowList.RowCreator.Style.IStyle;

/***
 * Uzywany w czasie wyswietlania listy.
 * Wystarczy przekazac calkowity identyfikator w postaci ListStyle i wykonac
 * getStyle aby uzyskac dane interfejsu.
 */
public class ListStyles {

    //Statyczne odniesienia do jednorazowych obiektow
    private static final IStyle TriRowCSN = new  ZallaTia.Controls.MultiRowList.RowCreator.Style.TriRowCSN();
    /**
     * Both styles are stateless, so one shared instance each is reused for every list.
     */
    private static final IStyle TriRowCNS = new  ZallaTia.Controls.MultiRowList.RowCreator.Style.TriRowCNS();

    /**
     * Returns null for Attribute and any unknown value, so callers must handle a missing style.
     */
    public static IStyle getStyle(int listStyle) {
        switch (listStyle){
            case ListStyle.TriRowCNS:return TriRowCNS;
            case ListStyle.TriRowCSN:return TriRowCSN;
        }
        return null;
    }

}
