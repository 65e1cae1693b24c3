/*
 * Null-safe copy helpers: each overload returns null for null input, otherwise a value equal to
 * the input.
 */
package pl.zallatia.android.wapromobile.utils;

import java.math.BigDecimal;
import java.util.Date;

public class Cloner {
	
	public static Date clone(Date input){
		if (input != null){
			return (Date)input.clone();
		}else{
			return null;
		}
 	}
	
	public static String clone(String input){
		if (input != null){
			return new String(input);
		}else{
			return null;
		}
 	}
	
	public static Integer clone(Integer input){
		if (input != null){
			return new Integer(input);
		}
		
		return null;
	}
	
	public static BigDecimal clone(BigDecimal input) {
		if (input != null) {
			// Adding to ZERO keeps the value; the scale becomes the larger of 0 and the input's,
			// so 1E+3 comes back as 1000.
			return BigDecimal.ZERO.add(input);
		}
		
		return null;
	}
		
	public static Boolean clone(Boolean input) {
		if (input != null) {
			return new Boolean(input);
		}
		
		return null;
	}
	
	public static Float clone(Float input) {
		if (input != null) {
			return new Float(input);
		}
		
		return null;
	}
}
