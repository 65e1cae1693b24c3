/*
 * Marker interface with no members for data passed between components.
 */
package ZallaTia.Common.Component;

public interface IComponentData {

}
