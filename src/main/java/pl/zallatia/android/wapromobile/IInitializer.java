/*
 * Contract for clearing state and running one initialization stage per InitializeLevel.
 */
package pl.zallatia.android.wapromobile;

public interface IInitializer 
{
	void clear();
	void initializeElements(InitializeLevel level) throws Exception;
}
