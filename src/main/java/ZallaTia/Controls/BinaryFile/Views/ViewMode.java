/*
 * The two display modes that the footer reports and the view factory builds.
 */
package ZallaTia.Controls.BinaryFile.Views;

public enum ViewMode {
    ListView,
    GridView
}
