/*
 * The three stages that Initializer.initializeElements dispatches on.
 */
package pl.zallatia.android.wapromobile;

public enum InitializeLevel 
{
	Database,
	Application,
	DataCache
}
