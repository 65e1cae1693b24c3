/*
 * Callback run when the wizard's save action is clicked.
 */
package ZallaTia.Controls.Wizard;

public interface OnSaveClicked
{
        public void saveClicked() throws Exception;
}
