package pl.zallatia.android.wapromobile.entity.document;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import pl.zallatia.android.wapromobile.entity.sku.PriceForm;

/**
 * Mathematical functions for documents.
 */
public class DocumentMath {

    /**
     * Monetary results are rounded to two decimal places, HALF_UP, for example 12.345 becomes
     * 12.35.
     */
    public static final int ValuePrecision = 2;
    public static final int QuantityPrecision = 4;
    /**
     * Scale zero is used for quantities in whole units.
     */
    public static final int IntQuantityPrecision = 0;
    public static final RoundingMode Round = RoundingMode.HALF_UP;

    public static final BigDecimal One = new BigDecimal("1");
    public static final BigDecimal OneHundredth = new BigDecimal("0.01");
    /**
     * The value has scale one; divisions use DECIMAL128, so the scale does not limit precision.
     */
    public static final BigDecimal Hundred = new BigDecimal("100.0");

	/**
	 * Calculates the gross value
	 * @param net net value
	 * @param vat tax rate
	 * @return gross value
	 */
	public static BigDecimal calculateGross(BigDecimal net, BigDecimal vat) {
        // Only the tax part is rounded to cents before it is added to the net, so the result
        // equals net plus vatN(net, vat). For example, net 10.05 at rate 23 gives tax 2.3115,
        // which rounds to 2.31, so the gross is 12.36.
        BigDecimal gross = net.add(net.multiply(vat.multiply(OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128).setScale(ValuePrecision, Round),MathContext.DECIMAL128);
        return gross;
    }

    /**
     * Calculates the net value
     * @param gross gross value
     * @param vat tax rate
     * @return net Value
     */
    public static BigDecimal calculateNet(BigDecimal gross, BigDecimal vat) {
        // The tax is taken out of the gross as gross*vat/(100+vat) and rounded to cents, then
        // subtracted. For example, gross 123.00 at rate 23 gives tax 23.00 and net 100.00. A rate
        // of -100 makes the divisor zero and throws ArithmeticException.
        BigDecimal net = gross.subtract(gross.multiply(vat, MathContext.DECIMAL128).divide(Hundred.add(vat, MathContext.DECIMAL128),MathContext.DECIMAL128).setScale(ValuePrecision, Round),MathContext.DECIMAL128);
        return net;
    }

    /**
     * Rounding to text representation
     * @param decimal Value to round
     * @return Text representation
     */
    public static String roundToText(BigDecimal decimal) {
        return roundToText(decimal, ValuePrecision);
    }

    /**
     * Rounding to text representation
     * @param decimal Value to round
     * @param precision Number of digits after the decimal separator
     * @return Text representation
     */
    public static String roundToText(BigDecimal decimal, int precision) {
        return roundToText(decimal, precision, false);
    }

    /**
     * Rounding to text representation
     * @param decimal Value to round
     * @param precision Number of digits after the decimal separator
     * @param intquantity Integer quantity flag; both variants give the same text
     * @return Text representation, or null for a null value
     */
    public static String roundToText(BigDecimal decimal, int precision, boolean intquantity) {  
        // A null value yields null here, but the float, double and BigDecimal variants throw on
        // null.
        if (decimal != null) {
            String text;
            // HALF_UP rounding applies, so 2.5 at precision 0 gives "3". A negative precision
            // gives exponent notation in toString.
            BigDecimal rounded = decimal.setScale(precision, Round);
            if (intquantity)
                text = rounded.toString();
            else
                text = rounded.toString();
            return text;
        }
        else {
            return null;
        }
    }

    /**
     * Rounding to float
     * @param decimal Value to round
     * @return float value
     * @deprecated Use double instead.
     */
    @Deprecated
    public static float roundToFloat(BigDecimal decimal) {
        return roundToFloat(decimal, ValuePrecision);
    }

    /**
     * Rounding to float
     * @param decimal Value to round
     * @param precision Number of digits after the decimal separator
     * @return float value
     * @deprecated Use double instead.
     */
    @Deprecated
    public static float roundToFloat(BigDecimal decimal, int precision) {
        return decimal.setScale(precision, Round).floatValue();
    }

    /**
     * Rounding to double
     * @param decimal Value to round
     * @return Double value
     */
    public static double roundToDouble(BigDecimal decimal) {
        return roundToDouble(decimal, ValuePrecision);
    }

    /**
     * Rounding to double
     * @param decimal Value to round
     * @param precision Number of digits after the decimal separator
     * @return Double value
     */
    public static double roundToDouble(BigDecimal decimal, int precision) {
        return decimal.setScale(precision, Round).doubleValue();
    }

    /**
     * Rounding
     * @param decimal Value to round
     * @param precision Number of digits after the decimal separator
     * @return Rounded value
     */
    public static BigDecimal roundToBigDecimal(BigDecimal decimal, int precision) {
        return decimal.setScale(precision, Round);
    }

    /**
     * Tax calculation for the net value
     * @param net Net Value
     * @param vat tax rate
     * @return tax value
     */
    public static BigDecimal vatN(BigDecimal net, BigDecimal vat) {
        return DocumentMath.kwtVat(PriceForm.KNetto, net, vat);
    }
    
    /**
     * Tax calculation based on the gross value
     * @param gross gross value
     * @param vat tax rate
     * @return tax value
     */
    public static BigDecimal vatB(BigDecimal gross, BigDecimal vat) {
        return DocumentMath.kwtVat(PriceForm.KBrutto, gross, vat);
    }

    /**
     * Tax calculation
     * @param priceForm Price form
     * @param amount Amount
     * @param vat tax rate
     * @return tax value
     */
    public static BigDecimal kwtVat(PriceForm priceForm, BigDecimal amount, BigDecimal vat) {
        BigDecimal doVat;
        // Any price form other than KNetto is treated as gross-based.
        if (priceForm == PriceForm.KNetto)
            doVat = amount.multiply(vat, MathContext.DECIMAL128).multiply(OneHundredth,MathContext.DECIMAL128).setScale(ValuePrecision, Round);
        else
            doVat = amount.multiply(vat, MathContext.DECIMAL128).divide(Hundred.add(vat, MathContext.DECIMAL128),MathContext.DECIMAL128).setScale(ValuePrecision, Round);
        return doVat;
    }
}
