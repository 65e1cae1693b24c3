/*
 * Chooses the image set CheckBox uses for its button; Dark is the fallback.
 */
package ZallaTia.Controls;

public enum CheckBoxStyle {
    Light,
    Dark,
    Old
}
