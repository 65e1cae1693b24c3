/*
 * Static debug flag: initialize sets it, isDebug reads it, default false.
 */
package ZallaTia.Common;

public class Debug {
	private static boolean IsDebug;
	
	public static void initialize(boolean isDebug) {
		IsDebug = isDebug;
	}
	
	public static boolean isDebug() {
		return IsDebug;
	}
}
