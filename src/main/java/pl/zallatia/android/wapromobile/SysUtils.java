/*
 * Static helpers: tolerance-based double comparisons used by rounding, a checksum test for
 * 26-digit account numbers, truncating a date to midnight, and a numeric-string test.
 */
package pl.zallatia.android.wapromobile;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SysUtils 
{
	/**
	 * Rounds to znaki decimal places with halves going away from zero; the 0.50001 offset absorbs
	 * binary error. For 2.345 and 2, 234.49999… plus 0.50001 floors to 235, giving 2.35, while
	 * -2.345 ceils to -235, giving -2.35. A value within 1/wsp of zero takes the positive branch.
	 */
	public static final double zaokr(double value, int znaki)
	{
		double wsp = Math.pow(10.0, znaki);
		double tmpValue = Greater(value, 0.0, 1.0/wsp, true) ? Math.floor(value*wsp + 0.50001) : Math.ceil(value*wsp - 0.50001);
		
	    return tmpValue/wsp;
	}
	
	/**
	 * Returns true only when the gap is strictly smaller than difference.
	 */
	static final boolean Equals(double p1, double p2, double difference)
	{
		double absVal = Math.abs(p1 - p2);
		return (absVal < difference);
	}
	
	static final boolean Less(double p1, double p2, double difference, boolean resultIfEqual)
	{
		// Values within the tolerance are treated as equal, and the caller's resultIfEqual decides
		// the answer.
		if (Math.abs(p1 - p2) < difference)
                return resultIfEqual;
		
		return (p1 < p2);
	}
	
	static final boolean Greater(double p1, double p2, double difference, boolean resultIfEqual)
	{
		if (Math.abs(p1 - p2) < difference) {
            return resultIfEqual;
        }

        return (p1 > p2);
	}

    // 0 - niepoprawny format, 1 - numer poprawny, 2 - bledna suma kontrolna
    public static final int validateBankAccountNRB(String nrb)
    {
        // Returns 0 unless nrb is exactly 26 digits, and a null nrb throws. For valid input, the
        // first two digits move behind a fixed four-digit suffix, the 30 digits are weighted from
        // the right by kontrol, and the result is 1 when the sum mod 97 is 1, otherwise 2.
        int result = 0;
        int length = nrb.length();

        boolean accError = (length == 26);
        for (int i = 0; (accError && i < length); i++) {
            accError = Character.isDigit(nrb.charAt(i));
        }

        if (accError)
        {
            int[] kontrol =  { 1,  10, 3,  30, 9,  90, 27, 76, 81, 34,
                    49, 5, 50, 15, 53, 45, 62, 38, 89,
                    17, 73, 51, 25, 56, 75, 71, 31, 19, 93, 57 };

            String country = "2521";
            String accountNumberCountry;
            String accountNumberMixed;

                accountNumberCountry = nrb.substring(2);
                accountNumberMixed = accountNumberCountry + country + nrb.substring(0, 2);

                int kontrolSum = 0;
                for (int i = 0; i < 30; i++)
                {
                    int temp = accountNumberMixed.charAt(29 - i) - '0';

                    kontrolSum += kontrol[i] * temp; // obliczam sume kontrolna.
                }

                result = 1;
                if(kontrolSum % 97 != 1){
                    result = 2;
                }

        }

        return result;
    }

    public static final Date getDateWithoutTime(Date date)
    {
        // Rebuilds the date from its year, month and day at 00:00:00.000 in the default time zone,
        // dropping the time of day.
        GregorianCalendar calendar = new GregorianCalendar(date.getYear() + 1900, date.getMonth(), date.getDate(), 0, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Accepts anything Float.parseFloat accepts, including exponents, surrounding whitespace, NaN
     * and Infinity. A null target throws NullPointerException instead of returning false.
     */
    public static final boolean isNumeric(String target)
    {
        try{
            Float.parseFloat(target);
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }
}
