/*
 * Callbacks FolderLayout uses to report a chosen XML file or an unreadable entry.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import java.io.File;

public interface IFolderItemListener {
    public void OnFileClicked(File file);

    public void OnCannotFileRead(File file);
}
