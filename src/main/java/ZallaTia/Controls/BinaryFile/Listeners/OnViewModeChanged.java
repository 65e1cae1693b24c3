package ZallaTia.Controls.BinaryFile.Listeners;

import ZallaTia.Controls.BinaryFile.Views.ViewMode;

/**
 * Callback raised when the user picks a different file display mode.
 */
public interface OnViewModeChanged {

    /// <summary>
    /// Metoda zmienia sposób wyświetlania plików
    /// </summary>
    /// <param name="viewMode">Tryb wyświetlania plików <see cref="ViewMode"/></param>
    void viewModeChanged(final ViewMode viewMode) throws Exception;
}
