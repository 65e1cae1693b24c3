package ZallaTia.Common.Files;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts names starting with the given prefix, so id "12" also matches "123".
 */
public class ExternalFileFilter implements FilenameFilter {
    private final String _fileName;

    ExternalFileFilter(String fileName)
    {
        this._fileName = fileName;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(this._fileName);
    }
}
