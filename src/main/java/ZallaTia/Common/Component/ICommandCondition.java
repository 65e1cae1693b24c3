/*
 * Marker interface with no members for command condition types.
 */
package ZallaTia.Common.Component;

public interface ICommandCondition {

}
