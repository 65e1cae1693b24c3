package pl.zallatia.android.wapromobile.entity.attributes;

public enum AttributeType
{
    /// <summary>
    /// Liczba.
    /// </summary>
    Integer(1),

    /// <summary>
    /// Liczba z cz¶ci± u³amkow±.
    /// </summary>
    Real(2),

    /// <summary>
    /// Tekst.
    /// </summary>
    Text(3),

    /// <summary>
    /// Data.
    /// </summary>
    Date(4),

    /// <summary>
    /// Wybór tak/nie.
    /// </summary>
    YesNo(5),

    /// <summary>
    /// Wybór wybór.
    /// </summary>
    Choice(6),

    /// <summary>
    /// Zdjêcie.
    /// </summary>
    Photo(7),

    /// <summary>
    /// Galeria.
    /// </summary>
    Galery(8),

    /// <summary>
    /// Hyperlink.
    /// </summary>
    Hyperlink(10),

    /// <summary>
    /// Typ nieokre≈õlony.
    /// </summary>
    Invalid(99);

    /**
     * Maps a stored type id to its constant by linear scan; any id with no match, including 9,
     * falls back to Invalid rather than null, so callers never need a null check.
     */
    public static AttributeType getType(int typeId) {
        for (AttributeType attributeType : AttributeType.values())
            if (attributeType.getValue() == typeId)
                return attributeType;

        return AttributeType.Invalid;
    }

    /**
     * Ids are not contiguous: 9 is unused and Invalid is 99, so the ordinal must never be used in
     * place of getValue().
     */
    private AttributeType(int value) {
        this._value = value;
    }

    private int _value;

    public int getValue() {
        return _value;
    }
}
