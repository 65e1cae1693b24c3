package ZallaTia.Common.Files;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the given name itself or that name followed by an extension, so id "12" matches
 * "12.jpg" but not "123.jpg".
 */
public class ExternalFileFilter implements FilenameFilter {
    private final String _fileName;

    ExternalFileFilter(String fileName)
    {
        this._fileName = fileName;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.equals(this._fileName) || name.startsWith(this._fileName + ".");
    }
}
