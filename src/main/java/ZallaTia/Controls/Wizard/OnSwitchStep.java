/*
 * Callback pair that moves the wizard to the next or previous step.
 */
package ZallaTia.Controls.Wizard;

public interface OnSwitchStep
{
        public void nextStep() throws Exception;

        public void previousStep() throws Exception;
}
