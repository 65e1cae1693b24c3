package pl.zallatia.android.wapromobile.entity.customer;

/**
 * Sales blockade modes stored by numeric value 0 to 5.
 */
public enum CustomerBlockade {
    /// <summary>
    /// Bez blokowania sprzeda¿y.
    /// </summary>
    DontBlock(0),

    /// <summary>
    /// Blokuj zawsze.
    /// </summary>
    BlockAlways(1),

    /// <summary>
    /// Blokuj, gdy s± zaleg³o¶ci.
    /// </summary>
    BlockOverdue(2),

    /// <summary>
    /// Blokuj, gdy przekroczono limit.
    /// </summary>
    BlockOverdueLimit(3),

    /// <summary>
    /// Blokuj wszystko, gdy przekroczono limit.
    /// </summary>
    BlockAllOverLimit(4),

    /// <summary>
    /// Blokuj, gdy przekroczono limit lub s± zaleg³o¶ci.
    /// </summary>
    BlockAllOverLimitOrOverdue(5);

    /**
     * Returns null for an unknown value, unlike AttributeType.getType, so callers must check the
     * result.
     */
    public static CustomerBlockade getCustomerBlockade(int value) {
        for (CustomerBlockade blockage : CustomerBlockade.values())
            if (blockage.getValue() == value)
                return blockage;

        return null;
    }

    private CustomerBlockade(int value) {
        this._value = value;
    }

    private int _value;

    public int getValue() {
        return _value;
    }
}
