/*
 * Kinds of template markers that DocNumerationRepository.getToken recognises, with TKNothing for
 * literal characters.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

public enum TokenType {
    TKNothing(0),
    TKAutoNumber(1),
    TKYear(2),
    TKMonth(3),
    TKResource(4),
    TKCustomer(5),
    TKDeviceSymbol(6),
    TKOfferNumber(7);

    private int _value;

    TokenType(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Returns the constant with the given value; unknown values, and 0 itself, yield TKNothing,
     * and the loop stops at the first match.
     */
    public static TokenType getType(int value) {

        TokenType retVal = TKNothing;

        for (int i = 0, len = TokenType.values().length; i < len && retVal == TKNothing; i++) {

            TokenType type = TokenType.values()[i];
            if (type.getValue() == value) {
                retVal = type;
            }
        }

        return retVal;
    }
}
