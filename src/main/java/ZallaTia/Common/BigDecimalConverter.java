package ZallaTia.Common;

import java.math.BigDecimal;

/**
 * Default limits of numeric input: whole numbers fit an int column, decimals a decimal(18,4)
 * column of the database.
 */
public class BigDecimalConverter {
	public static final BigDecimal DefaultMaxValue = BigDecimal.valueOf(Integer.MAX_VALUE);
	public static final BigDecimal DefaultMinValue = BigDecimal.valueOf(Integer.MIN_VALUE);
	/**
	 * Fourteen integer digits and four decimals, the most a decimal(18,4) column holds; the
	 * minimum mirrors it.
	 */
	public static final BigDecimal DefaultDecimalMaxValue = new BigDecimal("99999999999999.9999");
	public static final BigDecimal DefaultDecimalMinValue = DefaultDecimalMaxValue.negate();
}
