/*
 * Callback with no arguments or result, invoked through userChoosed.
 */
package pl.zallatia.android.wapromobile.synchronize;

public interface OnUserIdentityChoosed 
{
	void userChoosed();
}
