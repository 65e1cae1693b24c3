/*
 * Builds the rows of the folder list. Each FolderLayout.Item becomes a TextView showing its name,
 * with an icon chosen by whether its path is a directory, a name containing ".xml" or any other
 * file. Row views are recycled, and a ViewHolder kept in each view's tag avoids repeated lookups.
 * The list passed to the constructor is kept by reference, so the adapter shows exactly the list
 * FolderLayout built.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class ChooseFileAdapter extends BaseAdapter {

    private Activity _context;
    /**
     * This empty list is always replaced by the one the constructor receives.
     */
    private List<FolderLayout.Item> _item = new ArrayList<FolderLayout.Item>();

    public ChooseFileAdapter(Activity context, List<FolderLayout.Item> items) {
        super();
        _context = context;
        _item = items;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated only when the list offers no recycled view; the holder saved in
        // the tag lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = _context.getLayoutInflater().inflate(R.layout.row, null);
            holder = new ViewHolder();
            holder.row = (TextView) convertView.findViewById(R.id.rowtext);
            holder.row.setPadding(10, 15, 10, 15);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The File is built from the item's path, not its display name, so the "../" entry is
        // checked against the real parent folder.
        File file = new File(_item.get(position).getPath());
        holder.row.setText(_item.get(position).getName());
        holder.row.setBackgroundColor(Color.WHITE);
        holder.row.setCompoundDrawablePadding(15);

        try {
            BitmapDrawable bd;
            // icon ids: 401 folder, 402 xml file, 403 other file
            if (file.isDirectory()) {
                bd = new BitmapDrawable(BinaryService.getInstance().getBitmap(401));
            } else {
                // contains matches anywhere in the name, so "data.xml.bak" also gets the xml icon.
                if (file.getName().contains(".xml")) {
                    bd = new BitmapDrawable(BinaryService.getInstance().getBitmap(402));
                } else {
                    bd = new BitmapDrawable(BinaryService.getInstance().getBitmap(403));
                }
            }

            // setCompoundDrawables draws nothing unless bounds are set, so the bounds are set to
            // the bitmap's own size.
            bd.setBounds(0, 0, bd.getBitmap().getWidth(), bd.getBitmap().getHeight());
            holder.row.setCompoundDrawables(bd, null, null, null);

        } catch (Exception e) {
            // If the icon cannot be loaded, the row still shows its text.
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView row;

    }

    @Override
    public int getCount() {
        return _item.size();
    }

    @Override
    public Object getItem(int position) {
        return _item.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; FolderLayout finds the clicked item by position, so ids are
        // never needed.
        return 0;
    }

}
