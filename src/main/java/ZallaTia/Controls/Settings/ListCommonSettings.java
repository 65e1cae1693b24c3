/*
 * Empty settings holder with no fields or methods.
 */
package ZallaTia.Controls.Settings;

public class ListCommonSettings {
}
