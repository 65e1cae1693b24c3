/*
 * A vertical view that browses the file system: a read-only path box sits above a list of one
 * directory's entries. getDir lists a directory, adds "/" and "../" entries unless it is at the
 * root, sorts them and gives the list a new ChooseFileAdapter. A short click on a folder opens it,
 * and a short click on a file whose name contains ".xml" is passed to the IFolderItemListener. A
 * long click on a file tries to open it in another app by its guessed MIME type. The context must
 * be an Activity, because setItemList casts it.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.TextBox.TextBox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;

public class FolderLayout extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private IFolderItemListener folderListener;
    private List<Item> item = null;
    /**
     * Used both as the starting directory and as the path of the "/" shortcut entry.
     */
    private String root = "/";
    private ChooseFileAdapter fileListAdapter;
    private ListView lstView;
    private Context context;
    private static final int BackgroundColor = Color.WHITE;
    private TextBox myPath;

    public FolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.35f));

        myPath = new TextBox(context, attrs);
        myPath.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Disabled so the path box only displays the location and cannot be edited.
        myPath.setEnabled(false);
        myPath.setSingleLine(false);
        myPath.setBackgroundColor(BackgroundColor);
        myPath.setTextSize(18);
        myPath.setTextColor(Color.DKGRAY);

        lstView = new ListView(context, attrs);
        lstView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lstView.setBackgroundColor(BackgroundColor);
        lstView.setCacheColorHint(BackgroundColor);

        addView(myPath);
        addView(lstView);

        // Lists the root at once so the list is never empty before setDir is called.
        getDir(root);
    }

    public void setIFolderItemListener(IFolderItemListener folderItemListener) {
        this.folderListener = folderItemListener;
    }

    public void setDir(String dirPath) {
        getDir(dirPath);
    }


    private void getDir(String dirPath) {

        myPath.setText("Location: " + dirPath);
        item = new ArrayList<Item>();

        File f = new File(dirPath);
        // The filter accepts every entry, so this acts like plain listFiles; the result is null
        // when the path is not a readable directory, which the null check below handles.
        File[] files = f.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return true;
            }
        });

        // At "/sdcard/Download" this adds "/" pointing to "/" and "../" pointing to "/sdcard"; at
        // the root itself neither is added.
        if (!dirPath.equals(root)) {
            item.add(new Item(root, root));
            item.add(new Item("../", f.getParent()));

        }

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Folder names get a trailing slash, e.g. "Music/", both to show them as folders
                // and for sorting.
                item.add(new Item(file.isDirectory() ? file.getName() + "/" : file.getName(), file.getPath()));
            }
        }

        Collections.sort(item, _fileComparator);
        this.setItemList(item);
    }

    public void setItemList(final List<Item> item) {
        // A new adapter is made for every directory; the cast fails if the view was built with a
        // non-Activity context.
        fileListAdapter = new ChooseFileAdapter((Activity) context, item);
        lstView.setAdapter(fileListAdapter);
        lstView.setOnItemClickListener(this);
        lstView.setOnItemLongClickListener(this);
    }

    private Comparator<Item> _fileComparator = new Comparator<Item>() {
        @Override
        public int compare(Item lhs, Item rhs) {
            // Any comparison involving "/" or "../" returns 0, so those entries count as equal to
            // everything. Other names are compared ignoring case, so "b.xml" sorts before "C/".
            if (lhs == null || rhs == null)
                return 0;
            if (lhs.getName().compareTo(root) == 0 || lhs.getName().compareTo("../") == 0)
                return 0;
            if (rhs.getName().compareTo(root) == 0 || rhs.getName().compareTo("../") == 0)
                return 0;
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    private enum ClickType {
        SHORT, LONG
    }

    public void onListItemClick(ListView listView, View convertView, int position, long id, ClickType clickType) {
        // The item is found by position in the current adapter; the listView and id arguments are
        // not used.
        final String localPath = ((Item) fileListAdapter.getItem(position)).getPath();
        if (localPath == null)
            return;

        File localFile = new File(localPath);
        // Readable folders are opened in place; unreadable ones are reported to the listener
        // instead.
        if (localFile.isDirectory()) {
            if (localFile.canRead()) {
                getDir(localPath);
            } else {
                if (folderListener != null) {
                    folderListener.OnCannotFileRead(localFile);
                }
            }
        } else {
            if (folderListener != null) {
                // Short clicks react only to names containing ".xml" and ignore other files; long
                // clicks try to open any file. Both need a listener to be set.
                if (clickType == ClickType.SHORT) {
                    if (localFile.getName().contains(".xml"))
                        folderListener.OnFileClicked(localFile);
                } else {
                    openFile(localFile);
                }
            }
        }
    }

    private void openFile(File file) {
        // The type is guessed from the file name's extension alone; an unknown extension gives
        // null and is reported as unreadable.
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());

        if (mimeType == null) {
            if (folderListener != null) {
                folderListener.OnCannotFileRead(file);
            }
            return;
        }

        if (mimeType.startsWith("text/")) {
            mimeType = "text/*";
        } else if (mimeType.startsWith("image/")) {
            mimeType = "image/*";
        } else if (mimeType.startsWith("audio/")) {
            mimeType = "audio/*";
        } else if (mimeType.startsWith("video/")) {
            mimeType = "video/*";
        } else if (mimeType.startsWith("application/")) {
            mimeType = "application/*";
        }

        if (mimeType.length() > 0) {
            final Intent intent = new Intent();
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                Application.getInstance().getApplication().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app accepts this type, so the file is reported as unreadable.
                if (folderListener != null) {
                    folderListener.OnCannotFileRead(file);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onListItemClick((ListView) parent, view, position, id, ClickType.SHORT);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        onListItemClick((ListView) parent, view, position, id, ClickType.LONG);
        // Returning true consumes the long click, so a short click is not also delivered for the
        // same touch.
        return true;
    }

    /**
     * Name is the label shown in the list and path is what gets opened; for "../" these differ.
     */
    class Item {
        private String _name;
        private String _path;

        Item(String name, String path) {
            this._name = name;
            this._path = path;
        }

        public String getName() {
            return _name;
        }

        public String getPath() {
            return _path;
        }
    }
}
