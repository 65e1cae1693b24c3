/*
 * Callback with two outcomes for a reply: onOk, or onError with a message.
 */
package pl.zallatia.android.wapromobile.synchronize;

public interface OnWebServiceResponse 
{
	void onOk() throws Exception;
	void onError(String msg) throws Exception;
}
