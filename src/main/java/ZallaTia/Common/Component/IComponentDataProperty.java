/*
 * Marker interface with no members, the element type of component data property lists.
 */
package ZallaTia.Common.Component;

public interface IComponentDataProperty {

}
