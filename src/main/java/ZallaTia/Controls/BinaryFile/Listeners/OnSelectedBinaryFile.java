/*
 * Callback that receives the binary file item a user selects; it may throw any exception.
 */
package ZallaTia.Controls.BinaryFile.Listeners;

import ZallaTia.Controls.BinaryFile.BinaryFileItem;

import java.io.IOException;

public interface OnSelectedBinaryFile {
    void selectedFile(BinaryFileItem selectedFile) throws IOException, Exception;
}
