package ZallaTia.Common.Layout;

/**
 * Jednostka określająca długość
 */

public enum
UnitType {
    /**
     * Znaczenie standardowe jednostki px.
     */
    Pixel,

    /**
     * Wartość podana % oznacza, że definiowany parametr będzie wynosić dane procentowo wartości elementu nadrzędnego
     */
    Percent
}
