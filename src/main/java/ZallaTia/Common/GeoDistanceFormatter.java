/*
 * NumberFormat that takes a squared distance, takes its square root and prints either whole metres
 * or kilometres rounded to two significant digits.
 */
package ZallaTia.Common;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class GeoDistanceFormatter extends NumberFormat {
    private static final long serialVersionUID = -6753685328247465239L;
    public static final BigDecimal Thousand = new BigDecimal(1000);
    /**
     * Two significant digits, half-up: 1234.5 m gives 1.2 km, and 15678 m gives 16 km.
     */
    private static final MathContext MathContext = new MathContext(2, RoundingMode.HALF_UP);
    private static final NumberFormat _numberFormatter = NumberFormat.getNumberInstance();

    @Override
    public StringBuffer format(double squaredDistance, StringBuffer buffer, FieldPosition field) {
        // The input is squared, so 250000 becomes 500 before the unit is chosen.
        final Double distance = Math.sqrt(squaredDistance);

        // Only distances strictly above 1000 switch to kilometres; exactly 1000 prints as 1000m.
        if (distance > 1000) {
            BigDecimal kilometers = new BigDecimal(distance).divide(GeoDistanceFormatter.Thousand, GeoDistanceFormatter.MathContext);
            buffer.append(_numberFormatter.format(kilometers.doubleValue()));
            buffer.append("km");
        } else {
            // intValue truncates, so 999.9 prints as 999m.
            buffer.append(distance.intValue());
            buffer.append("m");
        }
        return buffer;
    }

    @Override
    public StringBuffer format(long value, StringBuffer buffer, FieldPosition field) {
        return null;
    }

    @Override
    public Number parse(String string, ParsePosition position) {
        return null;
    }
}
