/*
 * Shows a sortable table of stored replication records with status, date, and uploaded and
 * downloaded byte counts. onCreate loads all SyncInfo entries from SynchInfoRepository, sets
 * column weights and a white header, then binds the list through ReplicationLogsTableAdapter. The
 * home arrow in the action bar closes the screen.
 */
package pl.zallatia.android.wapromobile.activity.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.SyncInfo;
import pl.zallatia.android.opt.presentation.adapter.ReplicationLogsTableAdapter;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;

public class ReplicationLogsActivity extends AppCompatActivity {

    /**
     * Header order fixes column indexes 0 to 3, which the weights set in onCreate refer to.
     */
    public static final String[] TABLE_HEADERS = {"Status", "Data", "Upload [B]", "Download [B]"};
    private SynchInfoRepository mSynchInfoRepository;
    private SortableTableView mTableView;
    private ReplicationLogsTableAdapter mTableAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_replication_logs);
        setupActionBar();

        // Starts as an empty list so a failed repository read still shows an empty table rather
        // than stopping the screen.
        List<SyncInfo> data = new ArrayList<>();
        try {
            mSynchInfoRepository = new SynchInfoRepository(null);
            data = mSynchInfoRepository.getAllReplicationInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTableView = findViewById(R.id.table_view);
        // Relative weights 2, 5, 4 and 4 make the date column the widest and the status column the
        // narrowest.
        TableColumnWeightModel columnModel = new TableColumnWeightModel(5);
        columnModel.setColumnWeight(0, 2);
        columnModel.setColumnWeight(1, 5);
        columnModel.setColumnWeight(2, 4);
        columnModel.setColumnWeight(3, 4);
        mTableView.setColumnModel(columnModel);

        SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(this, TABLE_HEADERS);
        simpleTableHeaderAdapter.setTextColor(Color.WHITE);
        simpleTableHeaderAdapter.setTextSize(14);
        mTableView.setHeaderAdapter(simpleTableHeaderAdapter);

        mTableAdapter = new ReplicationLogsTableAdapter(this, data);
        mTableView.setDataAdapter(mTableAdapter);
    }

    /**
     * Set up the action bar with the up button and the title.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The home arrow shown here is handled in onOptionsItemSelected, which finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.logi_replikacji);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Any other menu item falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
