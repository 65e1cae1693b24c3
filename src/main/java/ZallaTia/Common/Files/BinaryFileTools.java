/*
 * Static helpers for binary files. They build paths in the external cache, copy stored files
 * there, expose the copies through a FileProvider and start share or view intents. They also
 * encode bytes or bitmaps as base64 data URIs and find a stored file from its id and type. The
 * main path is shareFile or showFile, then extractFile, createCacheFile and createFilePath, then
 * FileProvider.getUriForFile with the authority packageName + ".provider". lookupBinaryFilePath,
 * which BinaryFile.getPath calls, uses getDirectory and ExternalFileManager. byteToBase64String
 * reuses one static StringBuilder, so every caller on every thread shares that buffer.
 */
package ZallaTia.Common.Files;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class BinaryFileTools {
    /**
     * Fallback MIME type that both shareFile overloads use when the extension is not recognised;
     * showFile does not use it.
     */
    private final static String DefaultBinaryFileMimeType = "application/octet-stream";
    /**
     * Cleared at the start of each byteToBase64String call; its content holds only until the next
     * call.
     */
    private static final StringBuilder AttributeStringBuilder = new StringBuilder();

    /**
     * Entries include the leading dot and are matched exactly, with case, by getBinaryFileType, so
     * ".JPG" does not match ".jpg".
     */
    private static final List<String> PhotoKnownFileType = new ArrayList<>();
    private static final List<String> VideoKnownFileType = new ArrayList<>();

    static {
        PhotoKnownFileType.add(".png");
        PhotoKnownFileType.add(".jpg");
        PhotoKnownFileType.add(".jpeg");
        PhotoKnownFileType.add(".bmp");

        VideoKnownFileType.add(".3gp");
        VideoKnownFileType.add(".mp4");
    }

    public static String bitmapToBase64String(String extension, Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Always compresses as JPEG at quality 100 whatever the extension, while the data URI's
        // MIME type comes from the extension argument.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();

        return byteToBase64String(extension, b);
    }

    public static String buildFilePath(String path) {
        return path == null ? null : "file:///"+path;
    }

    public static String byteToBase64String(String extension, byte[] b) {

        // Strips one leading dot so that ".png" and "png" give the same result; an empty extension
        // throws StringIndexOutOfBoundsException at charAt(0).
        if(extension.charAt(0) == '.')
        {
            extension = extension.substring(1);
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // Returns null for an extension MimeTypeMap does not know; appending null writes "null",
        // giving "data:null;base64,...".
        final String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);

        StringBuilder stringBuilder = AttributeStringBuilder;
        stringBuilder.setLength(0);
        stringBuilder.append("data:");
        stringBuilder.append(mimeType);
        stringBuilder.append(";base64,");
        // NO_WRAP keeps the Base64 text on a single line, with no line breaks inside the data URI.
        String base64String = Base64.encodeToString(b, Base64.NO_WRAP);
        stringBuilder.append(base64String);
        return stringBuilder.toString();
    }

    /**
     * Copies file into the external cache as fileName.fileType and returns the copy, or null. It
     * first makes sure a .nomedia marker exists in the cache root. If any step throws, the partial
     * copy is deleted and the error goes to ExceptionHandler. In that case, or when there is no
     * external cache directory, a toast tells the user the temporary file could not be saved.
     */
    private static File createCacheFile(Context context, File file, String fileName, String fileType) {
        FileChannel outChannel = null;
        FileOutputStream foutStream = null;
        FileChannel inChannel = null;
        FileInputStream finStream = null;
        File externalFile = null;

        try {
            String externalFilepath = BinaryFileTools.createFilePath(context, fileName, fileType);
            if (externalFilepath != null)
            {
                externalFile = new File(externalFilepath);

                // The marker sits directly in the cache directory and has no extension, so media
                // scanners skip the cached copies.
                String emptyFilePath = BinaryFileTools.createFilePath(context, ".nomedia", null);

                File emptyFile = new File(emptyFilePath);

                if(!emptyFile.exists()) {
                    boolean fileCreated = emptyFile.createNewFile();
                    if(fileCreated)
                    {
                        File mediaStorageDir = Environment.getExternalStorageDirectory();
                        // Only after creating the marker for the first time, this asks the media
                        // scanner to rescan the external storage root.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaStorageDir)));
                    }
                }

                foutStream = new FileOutputStream(externalFile);

                finStream = new FileInputStream(file);

                outChannel = foutStream.getChannel();
                inChannel = finStream.getChannel();

                // Copies the whole source in one transfer, starting at position 0 of the target.
                outChannel.transferFrom(inChannel, 0, inChannel.size());

                outChannel.close();
                inChannel.close();

                foutStream.close();
                finStream.close();

                //Jeżeli aplikacja zakończy swoją prace ten plik zostanie skasowany
                externalFile.deleteOnExit();
            }
        } catch (Exception ex) {
            // Deletes the failed copy and clears the variable so that null is returned and the
            // toast below is shown.
            if (externalFile != null)
            {
                externalFile.delete();
                externalFile = null;
            }
            ExceptionHandler.handleException(ex);
        }


        if (externalFile == null)
        {
            Toast.makeText(context.getApplicationContext(), "Nie udało się zapisać tymczasowego pliku.",Toast.LENGTH_SHORT).show();
        }

        return externalFile;
    }

    /**
     * Same as the four-argument form, with no subdirectory.
     */
    public static String createFilePath(Context context, String fileName, String fileType) {
        return createFilePath(context, fileName, fileType,null);
    }

    /**
     * Builds cacheDir/[subDirectory/]fileName[.fileType] under the external cache directory and
     * returns null when that directory is not available. For example, "report" with "pdf" gives
     * ".../report.pdf", while a null fileType keeps the name as is, as with ".nomedia".
     */
    public static String createFilePath(Context context, String fileName, String fileType, String subDirectory) {

        File externalCacheDir = context.getExternalCacheDir();
        String filepath = null;
        if (externalCacheDir != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(externalCacheDir.getAbsolutePath());
            stringBuilder.append('/');
            if(subDirectory != null)
            {
                stringBuilder.append(subDirectory);
                stringBuilder.append('/');
            }
            stringBuilder.append(fileName);
            if(fileType != null) {
                stringBuilder.append('.');
                stringBuilder.append(fileType);
            }
            filepath = stringBuilder.toString();
        }

        return filepath;
    }

    /**
     * Returns null when the file has no path, the path does not exist, or the cache copy fails.
     */
    public static Uri extractFile(Context context, IBinaryFile file) {
        String filePath = file.getPath();
        Uri contentUri = null;
        if (filePath != null) {
            File savedFile = new File(filePath);
            if( savedFile.exists() ) {

                String fileName = file.getName();
                // Spaces become underscores in the cache file name, so "my photo" becomes
                // "my_photo".
                String originalFileName = fileName.replace(' ', '_');
                String fileType = file.getFileType();
                // Keeps what follows the first dot, so ".jpg" gives "jpg" and a type without a dot
                // is used whole.
                String extension = fileType.substring(fileType.indexOf('.') + 1);


                File extracedFile = createCacheFile(context, savedFile, originalFileName, extension);

                if (extracedFile != null && extracedFile.exists()) {
                    String packageName = context.getApplicationContext().getPackageName();
                    // FileProvider.getUriForFile throws IllegalArgumentException unless a provider
                    // with this authority covers the cache file.
                    contentUri = FileProvider.getUriForFile(context, packageName + ".provider", extracedFile);
                }
            }
        }

        return contentUri;
    }

    /**
     * Exact match against the lists above, video list first; anything else, including null, is
     * classed as File.
     */
    public static BinaryFileType getBinaryFileType(String fileType){
        if(VideoKnownFileType.contains(fileType)){
            return BinaryFileType.Media;
        }

        if(PhotoKnownFileType.contains(fileType)){
            return BinaryFileType.Photo;
        }

        return BinaryFileType.File;
    }

    /**
     * Zwraca direcotry gdzie przechowywane są dane binarne
     */
    public static File getDirectory(IBinaryFile binaryFile) throws LibraryException {
        // Resolves the type id through SupportedFileTypes; a type it does not know raises a
        // LibraryException with a translated description.
        ExternalFileManager fileManager = ExternalFileManager.getInstance();
        SupportedFileTypes fileType = SupportedFileTypes.getType(binaryFile.getTypeId());
        if (fileType == null) {
            throw new LibraryException(Dictionary.getInstance().translate("45bae283-2119-4db1-9ba3-ac93d9b018bc", "Nieobsługiwany rodzaj danych binarnych.", ContextType.UserMessage));
        }
        boolean isExternalFile = binaryFile.isExternalFile();
        String directoryName = fileType.getDirectoryName();

        // External files go to the manager's external cache directory and others to its regular
        // directory, both named after the file type.
        File directory = isExternalFile ? fileManager.getExternalCacheDirectory(directoryName) : fileManager.getDirectory(directoryName);
        return directory;
    }

    /**
     * Searches the type's directory for a file matching the binary id and returns its absolute
     * path, or null. Any error is only logged, so callers just see null.
     */
    public static String lookupBinaryFilePath(IBinaryFile binaryFile)
    {        String binaryId = null;
        String filePath = null;

            Integer binarFileId = binaryFile.getBinaryFileId();
            // A file without an id has no stored name to search for, so the result stays null.
            if(binarFileId != null) {
                try {
                    File directory = getDirectory(binaryFile);

                    binaryId = binarFileId.toString();
                    ExternalFileManager fileManager = ExternalFileManager.getInstance();
                    File binaryFileInDirectory = fileManager.getFileByFileName(directory, binaryId);
                    if (binaryFileInDirectory != null && binaryFileInDirectory.exists()) {
                        filePath = binaryFileInDirectory.getAbsolutePath();
                    }
                } catch (Exception ex) {
                    ExceptionHandler.logException(ex);
                }
            }

            return filePath;
    }


    /**
     * Returns true once the chooser has been started, and false when the file has no path or could
     * not be copied and exposed.
     */
    public static boolean  shareFile(Context context, IBinaryFile file){
        boolean result = false;

        String filePath = file.getPath();
        if (filePath != null) {
            Uri contentUri = extractFile(context, file);
            if (contentUri == null) {
                result = false;
            }
            else {

                String contentPath = contentUri.getPath();
                String encodeURL = URLEncoder.encode(contentPath);
                // The extension comes from the provider path, so ".../report.pdf" gives "pdf"; if
                // no MIME type matches it, the octet-stream fallback is used.
                String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(encodeURL);

                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtensionFromUrl);
                if(mimeType == null){
                    mimeType = BinaryFileTools.DefaultBinaryFileMimeType;
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType(mimeType);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Lets the app chosen to receive the share read the provider URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(Intent.createChooser(shareIntent, Dictionary.getInstance().translate("6664a0ec-13bf-4ae3-ba95-29c9ffa49a4b","Udostępnij przez",ContextType.UserMessage)));
                result = true;
            }
        }

        return result;

    }

    /**
     * Shares a plain file by copying it to the cache under its own name, with spaces turned into
     * underscores; "my scan.pdf" is copied as "my_scan.pdf".
     */
    public static boolean  shareFile(Context context, File filePath) {
        boolean result = false;

        if (filePath != null) {
            Uri contentUri = null;
            String fileName = filePath.getName();
            // Splits at the last dot, unlike extractFile, so "a.tar.gz" gives the name "a.tar" and
            // the extension "gz".
            int extensionIndex = fileName.lastIndexOf(".");
            // A name without a dot is used whole, with no extension.
            String namePart = extensionIndex < 0 ? fileName : fileName.substring(0, extensionIndex);
            String originalFileName = namePart.replace(' ', '_');
            String extension = extensionIndex < 0 ? null : fileName.substring(extensionIndex+1);


            File extractedFile = createCacheFile(context, filePath, originalFileName, extension);

            if (extractedFile != null) {
                // Uses a FileProvider URI, like the IBinaryFile overload.
                String packageName = context.getApplicationContext().getPackageName();
                contentUri = FileProvider.getUriForFile(context, packageName + ".provider", extractedFile);
            }

            if (contentUri == null) {
                result = false;
            }
            else {

                String contentPath = contentUri.getPath();
                String encodeURL = URLEncoder.encode(contentPath);
                String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(encodeURL);

                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtensionFromUrl);
                if(mimeType == null){
                    mimeType = BinaryFileTools.DefaultBinaryFileMimeType;
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType(mimeType);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(Intent.createChooser(shareIntent, Dictionary.getInstance().translate("6664a0ec-13bf-4ae3-ba95-29c9ffa49a4b","Udostępnij przez",ContextType.UserMessage)));
                result = true;
            }
        }

        return result;

    }

    /**
     * Opens the file in a viewer app. Returns true whenever a URI was produced, even if no app
     * could open it and only a toast was shown.
     */
    public static boolean  showFile(Context context, IBinaryFile file) {

        String filePath = file.getPath();
        if (filePath != null) {
            Uri contentUri = extractFile(context, file);
            if (contentUri == null) {
                return false;
            }

            String contentPath = contentUri.getPath();
            String encodeURL = URLEncoder.encode(contentPath);
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(encodeURL);

            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // No fallback here, so the MIME type may be null when setDataAndType is called.
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtensionFromUrl);


            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setDataAndType(contentUri, mimeType);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, Dictionary.getInstance().translate("6d217b54-2ba8-4d7c-a162-dff6e2f4b0d1", "Brak aplikacji do wyświetlenia tego pliku.", ContextType.UserMessage), Toast.LENGTH_LONG).show();
            }

            return true;
        }

        return false;
    }
}
