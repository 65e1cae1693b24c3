/*
 * Keeps binary files in three directory trees (permanent files, a temp staging area and a cache),
 * which start as relative paths until initialize rebases them onto the given app directories.
 * Files are staged in named subdirectories of the temp tree from getTempDirectory, and commitFiles
 * moves each one into the same-named subdirectory of the permanent tree, then wipes the temp tree.
 * Deletions are queued per directory and carried out later by commitDeleteFiles, which resolves
 * each name through ExternalFileFilter. It also copies asset trees to disk and unpacks ZIP
 * archives, catching I/O exceptions and logging them through ExceptionHandler.
 */
package ZallaTia.Common.Files;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExternalFileManager {
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ExternalFileManager _instance;
    /**
     * Chunk size for every stream copy in this class; the actual byte count of each read is what
     * gets written.
     */
    private static final int BufferSize = 1024;
    /**
     * Queue of pending deletions, keyed by directory; names are matched only at commit time, and
     * duplicates are kept.
     */
    private final Map<File, List<String>> _filesToDelete = new HashMap<>();
    /**
     * Relative to the process working directory until initialize replaces all three paths.
     */
    private File ExternalTempFilesDirectory = new File("binaryFiles.temp");
    private File ExternalFilesDirectory = new File("binaryFiles");
    private File ExternalCacheFilesDirectory = new File("externalBinaryFiles");

    private ExternalFileManager() {

    }

    /**
     * Locks only when no instance exists yet, then checks again inside the lock so two racing
     * threads cannot both create one.
     */
    public static ExternalFileManager getInstance() {
        if (_instance == null) {
            synchronized (ExternalFileManager.class) {
                if (_instance == null) {
                    _instance = new ExternalFileManager();
                }
            }
        }
        return _instance;
    }

    /**
     * Nothing touches the disk here; the name is appended to the directory's list, creating the
     * list on first use.
     */
    public void addFileToDelete(File directory, String fileName) {
        List<String> files;
        if (_filesToDelete.containsKey(directory)) {
            files = _filesToDelete.get(directory);
        } else {
            files = new ArrayList<>();
            _filesToDelete.put(directory, files);
        }
        files.add(fileName);
    }

    /**
     * Contents go first because File.delete removes a directory only when it is empty.
     */
    public void clearExternalCacheFiles() {
        deleteAllFilesInDirectory(ExternalCacheFilesDirectory);
        ExternalCacheFilesDirectory.delete();
    }

    public void clearExternalFiles() {
        deleteAllFilesInDirectory(ExternalFilesDirectory);
        ExternalFilesDirectory.delete();
    }

    public void clearExternalTempFiles() {
        deleteAllFilesInDirectory(ExternalTempFilesDirectory);
        ExternalTempFilesDirectory.delete();
    }

    /**
     * commitDeleteFiles leaves the queue intact, so without this call a later commit processes the
     * same names again.
     */
    public void clearFilesToDelete() {
        _filesToDelete.clear();
    }

    public void commitDeleteFiles() {
        Set<Map.Entry<File, List<String>>> filesToDelete = _filesToDelete.entrySet();
        for (Map.Entry<File, List<String>> entriesToDelete : filesToDelete) {
            deleteFiles(entriesToDelete.getKey(), entriesToDelete.getValue());
        }
    }

    /**
     * Only subdirectories of the temp tree are moved, for example temp/dbo_X/a.bin to
     * binaryFiles/dbo_X/a.bin; any top-level plain files and anything left behind are removed by
     * clearExternalTempFiles.
     */
    public void commitFiles() {
        File[] directories = ExternalTempFilesDirectory.listFiles();
        if (directories != null) {
            for (File directory : directories) {
                if (directory.isDirectory()) {
                    transferFiles(directory);
                    // Succeeds only when every entry was moved out; otherwise the leftovers are
                    // removed with the rest of the temp tree.
                    directory.delete();
                }
            }
        }
        clearExternalTempFiles();
    }

    /**
     * An asset path whose listing is empty is treated as a file, so the recursion ends on files;
     * success is the AND of every copy.
     */
    public boolean copyDirectoryFromAssets(Context context, String sourceFolder, File destinationFolder) {
        boolean succeed = true;
        AssetManager assetManager = context.getAssets();

        try {
            String[] files = assetManager.list(sourceFolder);
            if (files.length == 0) {
                succeed = copyFileFromAssets(context, sourceFolder, destinationFolder);
            } else {
                for (int i = 0; i < files.length; i++) {
                    // The path is extended with '/', so "maps" with entry "a.png" copies
                    // "maps/a.png" to destinationFolder/maps/a.png, keeping the asset tree's
                    // layout.
                    succeed &= copyDirectoryFromAssets(context, sourceFolder + '/' + files[i], destinationFolder);
                }
            }
        } catch (IOException e) {
            ExceptionHandler.logException(e);
        }

        return succeed;
    }

    /**
     * Copies nothing and returns false unless destinationFolder is an existing directory or can be
     * created; an existing file at the target is overwritten.
     */
    public boolean copyFileFromAssets(Context context, String fileName, File destinationFolder) {
        boolean succeed = false;
        InputStream assetStream = null;
        OutputStream destinationFileStream = null;
        try {
            if (destinationFolder.exists() && destinationFolder.isDirectory() || !destinationFolder.exists() && destinationFolder.mkdirs()) {
                int read;
                byte[] buffer = new byte[BufferSize];
                File destinationFile = new File(destinationFolder, fileName);
                // fileName may contain subfolders, so its own parent folders are created under the
                // destination.
                destinationFile.getParentFile().mkdirs();
                assetStream = context.getAssets().open(fileName);
                destinationFileStream = new FileOutputStream(destinationFile);
                while ((read = assetStream.read(buffer)) != -1) {
                    destinationFileStream.write(buffer, 0, read);
                }
                succeed = true;
            }
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        } finally {
            // Each stream is closed in its own try so that a failing close of one still lets the
            // other close.
            if (assetStream != null) {
                try {
                    assetStream.close();
                } catch (Exception e) {
                    ExceptionHandler.logException(e);
                }
            }
            if (destinationFileStream != null) {
                try {
                    destinationFileStream.close();
                } catch (Exception e) {
                    ExceptionHandler.logException(e);
                }
            }
        }
        return succeed;
    }

    /**
     * Empties the directory recursively but keeps the directory itself; a missing path or a plain
     * file lists as null and is skipped.
     */
    public void deleteAllFilesInDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    deleteAllFilesInDirectory(file);
                }
                file.delete();
            }
        }
    }

    /**
     * Creates the subdirectory on every call and returns the path whatever mkdirs reports.
     */
    public File getDirectory(String name) {
        File directory = new File(ExternalFilesDirectory, name);
        directory.mkdirs();
        return directory;
    }

    public File getExternalCacheDirectory(String name) {
        File directory = new File(ExternalCacheFilesDirectory, name);
        directory.mkdirs();
        return directory;
    }

    /**
     * Returns null when the directory cannot be listed or nothing matches; with several matches
     * the first listed entry wins.
     */
    public File getFileByFileName(File directory, String name) {
        ExternalFileFilter filter = new ExternalFileFilter(name);
        String[] files = directory.list(filter);
        if (files == null || files.length < 1) {
            return null;
        } else {
            return new File(directory, files[0]);
        }
    }

    public File getTempDirectory(String name) {
        File directory = new File(ExternalTempFilesDirectory, name);
        directory.mkdirs();
        return directory;
    }

    /**
     * Only rebases the paths and moves no files; ExternalFilesDirectory and
     * ExternalTempFilesDirectory share filesDirectory as their parent.
     */
    public void initialize(File filesDirectory, File cacheDirectory) {
        ExternalFilesDirectory = new File(filesDirectory, "binaryFiles");
        ExternalTempFilesDirectory = new File(filesDirectory, "binaryFiles.temp");
        ExternalCacheFilesDirectory = new File(cacheDirectory, "externalBinaryFiles");
    }

    /**
     * Returns false for a missing or non-regular package file or any entry failure; entries
     * extracted before the failure stay on disk.
     */
    public boolean unpackZIP(File packageFile, File destinationDirectory) {
        boolean result = false;
        if (packageFile.exists() && packageFile.isFile()) {
            ZipInputStream zipInputStream = null;
            // One buffer serves every entry in the archive.
            byte[] buffer = new byte[BufferSize];
            try {
                zipInputStream = new ZipInputStream(new FileInputStream(packageFile));
                ZipEntry current;
                while ((current = zipInputStream.getNextEntry()) != null) {
                    unpackZIPEntry(zipInputStream, current, destinationDirectory, buffer);
                }
                result = true;
            } catch (Exception e) {
                ExceptionHandler.logException(e);
            } finally {
                if (zipInputStream != null) {
                    try {
                        zipInputStream.close();
                    } catch (Exception e) {
                        ExceptionHandler.logException(e);
                    }
                }
            }

        }
        return result;
    }

    /// region METODY PRYWATNE

    private void deleteFiles(File directory, List<String> fileNames) {
        // Names with no matching file are skipped.
        Iterator<String> iterator = fileNames.iterator();
        while (iterator.hasNext()) {
            File file = getFileByFileName(directory, iterator.next());
            if (file != null) {
                file.delete();
            }
        }
    }

    private void transferFiles(File file) {
        // The destination has the same name as the staging subdirectory and is created under the
        // permanent tree.
        File binaryFileDestinationDirectory = getDirectory(file.getName());
        File[] files = file.listFiles();
        if (files != null) {
            for (File binaryFile : files) {
                // The result of renameTo is not checked; an entry that stays behind is deleted
                // later by clearExternalTempFiles.
                binaryFile.renameTo(new File(binaryFileDestinationDirectory, binaryFile.getName()));
            }
        }
    }

    private void unpackZIPEntry(ZipInputStream zipInputStream, ZipEntry current, File destinationDirectory, byte[] buffer) throws IOException {
        int read;
        String filePathString = current.getName();
        File file = new File(destinationDirectory, filePathString);

        // Entries must not resolve outside the destination directory
        String destinationPath = destinationDirectory.getCanonicalPath() + File.separator;
        // The trailing separator makes a sibling such as /a/outside not match a destination of
        // /a/out.
        if (!file.getCanonicalPath().startsWith(destinationPath)) {
            throw new IOException("Zip entry outside of target directory: " + filePathString);
        }

        if (current.isDirectory()) {
            file.mkdirs();
        } else {
            OutputStream output = null;
            try {
                File parentDirectory = file.getParentFile();
                // Archives may list a file without a preceding directory entry, so the parent
                // folders are created here.
                if (parentDirectory != null) parentDirectory.mkdirs();
                output = new FileOutputStream(file);
                // read returns -1 at the end of the current entry, not at the end of the archive.
                while ((read = zipInputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        ExceptionHandler.logException(e);
                    }
                }
            }
        }
    }

    /// endregion
}
