/*
 * Declares one method that receives a SortManager and may throw any Exception.
 */
package ZallaTia.Common;

public interface ISortSupport {

    void sort(SortManager sortManager) throws Exception;

}
