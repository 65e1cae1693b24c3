/*
 * Declares one method that receives a FilterManager and may throw any Exception.
 */
package ZallaTia.Common;

public interface IFilterSupport {

    void filter(FilterManager filterManager) throws Exception;
}
