package ZallaTia.Common.Service.File;

import android.app.Application;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Process-wide singleton for files in the application's external cache folder.
 */
public class FileService {

    private static volatile FileService _instance;
    private Application _application;

    /**
     * Double-checked locking; the volatile field makes the new instance visible fully built to
     * other threads.
     */
    public static FileService getInstance() {
        if (_instance == null) {
            synchronized (FileService.class) {
                if (_instance == null) {
                    _instance = new FileService();
                }
            }
        }
        return _instance;
    }

    /**
     * Must be called before any cache path is requested, otherwise getCacheFolder throws
     * NullPointerException.
     */
    public void initailize(Application application) {
        _application = application;
    }

    /**
     * Save file and return its name relative to the cache folder
     * 
     * @param data
     * @return
     * @throws IOException
     */
    public String extractCacheFile(final byte[] data) throws IOException {
        String fileName = null;
        // Null data writes nothing and returns null.
        if (data != null) {
            final File file = createCacheFilePath();
            if (file == null) {
                return null;
            }
            final FileOutputStream fileOS = new FileOutputStream(file);
            final BufferedOutputStream bufferOS = new BufferedOutputStream(fileOS);
            bufferOS.write(data);
            // The stream is closed only when write succeeds; an IOException leaves the file handle
            // open.
            bufferOS.close();
            fileName = file.getName();
        }
        return fileName;
    }

    /**
     * Method used for obtaining file content as byte array
     * 
     * @param name
     *            of the file relative to cache folder
     * @return Byte array data from the file
     */
    public byte[] loadFile(String name) throws IOException {
        byte[] data = null;
        final File file = getCacheFile(name);
        // A missing file or unavailable cache folder yields null rather than an exception.
        if ((file != null) && file.exists()) {
            final FileInputStream fin = new FileInputStream(file);
            final BufferedInputStream bis = new BufferedInputStream(fin);
            // Sized from the file length, so files over Integer.MAX_VALUE bytes overflow the cast.
            data = new byte[(int) file.length()];
            // A single read may return fewer bytes than requested; the return value is not
            // checked.
            bis.read(data);
            bis.close();
        }
        return data;
    }

    /**
     * Method for creating unique file in cache folder
     * 
     * @return cache file
     */
    public File createCacheFilePath() {
        // A random UUID name makes a clash with an existing cache file practically impossible.
        final String name = UUID.randomUUID().toString();
        return getCacheFile(name);
    }

    private File getCacheFile(String name) {
        File file = null;
        if (name != null) {
            final File folder = getCacheFolder();
            if (folder != null) {
                final String localPath = folder.getAbsolutePath() + "/" + name;
                file = new File(localPath);
            }
        }
        return file;
    }

    /**
     * Method used for obtaining path for cache folder
     * 
     * @return File pointing to cache folder.
     */
    public File getCacheFolder() {
        // Can return null when external storage is unavailable; callers here then return null.
        return _application.getExternalCacheDir();
    }
}
