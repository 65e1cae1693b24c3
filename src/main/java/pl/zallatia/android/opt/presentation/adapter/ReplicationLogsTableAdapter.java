/*
 * Renders each SyncInfo row of a replication log table as a TextView per cell. Column 0 shows an
 * icon for the result and for automatic or manual runs, column 1 the end date, and columns 2 and 3
 * the uploaded and downloaded byte counts.
 */
package pl.zallatia.android.opt.presentation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.codecrafters.tableview.TableDataAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

import pl.zallatia.android.opt.domain.model.SyncInfo;
import pl.zallatia.android.wapromobile.R;

public class ReplicationLogsTableAdapter extends TableDataAdapter<SyncInfo> {
    public ReplicationLogsTableAdapter(Context context, List<SyncInfo> data) {
        super(context, data);
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        TextView view = new TextView(getContext());
        view.setPadding(0, 20, 0, 20);
        switch (columnIndex){
            case 0:
                int syncResult = getItem(rowIndex).getSyncResult();
                boolean isAuto = getItem(rowIndex).isAuto();

                // A sync result of 0 selects a green icon and any other value a red one; isAuto
                // picks the autoreplication icon over the plain replication icon.
                Drawable drawable = ContextCompat.getDrawable(getContext(), syncResult == 0 ? isAuto ? R.drawable.ic_autoreplication_green_24dp : R.drawable.ic_replication_green_24dp : isAuto ? R.drawable.ic_autoreplication_red_24dp : R.drawable.ic_replication_red_24dp  );
                view.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                // Replaces the 20-pixel vertical padding set above, so the icon cell has
                // horizontal padding only.
                view.setPadding(10,0,5,0);
                view.setGravity(Gravity.CENTER);
                return view;
            case 1:
                // Day/month/year with 24-hour time.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                view.setText(sdf.format(getItem(rowIndex).getDateEnd()));
                view.setGravity(Gravity.CENTER);
                return view;
            case 2:
                view.setText(String.valueOf(getItem(rowIndex).getBytesUpload()));
                view.setGravity(Gravity.CENTER);
                return view;
            case 3:
                view.setText(String.valueOf(getItem(rowIndex).getBytesDownload()));
                view.setGravity(Gravity.CENTER);
                return view;
            // Columns beyond 3 get no view.
            default:
                return null;
        }
    }
}
