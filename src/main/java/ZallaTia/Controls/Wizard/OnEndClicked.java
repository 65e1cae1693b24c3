/*
 * Callback for the wizard's end action, told whether to save.
 */
package ZallaTia.Controls.Wizard;

public interface OnEndClicked
{
        public void endClicked(boolean save) throws Exception;
}
