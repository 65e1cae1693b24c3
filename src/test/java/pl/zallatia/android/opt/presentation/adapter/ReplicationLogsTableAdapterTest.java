package pl.zallatia.android.opt.presentation.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.opt.domain.model.SyncInfo;
import pl.zallatia.android.wapromobile.R;

/** The replication log table, set up as ReplicationLogsActivity sets it up (job 19). */
@RunWith(RobolectricTestRunner.class)
public class ReplicationLogsTableAdapterTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showsOneRowPerLogWithStatusIconDateUploadAndDownload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SortableTableView<SyncInfo> table = (SortableTableView<SyncInfo>) LayoutInflater.from(context)
                .inflate(R.layout.activity_replication_logs, null);
        TableColumnWeightModel columnModel = new TableColumnWeightModel(5);
        columnModel.setColumnWeight(0, 2);
        columnModel.setColumnWeight(1, 5);
        columnModel.setColumnWeight(2, 4);
        columnModel.setColumnWeight(3, 4);
        table.setColumnModel(columnModel);
        table.setHeaderAdapter(new SimpleTableHeaderAdapter(context, "Status", "Data", "Upload [B]", "Download [B]"));
        Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 14:30");
        table.setDataAdapter(new ReplicationLogsTableAdapter(context, Arrays.asList(
                new SyncInfo(3, end, end, 100, 2000, 0, true),
                new SyncInfo(2, end, end, 5, 0, 1, false))));

        List<TextView> cells = new ArrayList<>();
        collectTextViews(table, cells);
        List<String> texts = new ArrayList<>();
        for (TextView cell : cells)
            texts.add(cell.getText().toString());
        assertEquals(Arrays.asList("Status", "Data", "Upload [B]", "Download [B]",
                "", "05/03/2024 14:30", "100", "2000",
                "", "05/03/2024 14:30", "5", "0"), texts);
        // the status cells carry the result icon
        assertNotNull(cells.get(4).getCompoundDrawables()[0]);
        assertNotNull(cells.get(8).getCompoundDrawables()[0]);
    }

    private static void collectTextViews(View view, List<TextView> found) {
        if (view instanceof TextView)
            found.add((TextView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTextViews(((ViewGroup) view).getChildAt(i), found);
    }
}
