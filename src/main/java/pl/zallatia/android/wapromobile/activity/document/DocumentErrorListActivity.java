/*
 * Shows a list of document errors and opens a detail window for the error the user taps. onCreate
 * inflates the list layout and builds column definitions sorted by PositionName, descending. It
 * reads the entity data that the previous window stored in the application container under the
 * DocumentError key, then loads the list from the DocumentErrorList repository with it. The click
 * listener copies three fields of the first selected row into new entity data, stores it under the
 * DocumentErrorDetail key and starts that window.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class DocumentErrorListActivity extends BaseListActivity {

    /**
     * Polish window title, applied in onCreate.
     */
    private final String DocumentErrorListTitle = "Wykaz błędów";
    /**
     * Only the first selected row is used, and an empty selection does nothing. Failures while
     * reading the row or opening the window go to ExceptionHandler and are not thrown to the list
     * control.
     */
    private OnItemClicked _onItemClicked = new OnItemClicked() {
        public void itemClicked(int position) throws Exception {
            List<DataRow> selectedItems = _listView.getSelectedItems();
            try {
                if (selectedItems.size() > 0) {
                    // Pass the selected error row to the detail window
                    DataRow row = selectedItems.get(0);
                    String positionName = row.getValueAsString("PositionName");
                    String description = row.getValueAsString("Description");
                    String name = row.getValueAsString("Name");
                    WaproMobileApplication application = (WaproMobileApplication) getApplication();
                    EntityData data = new EntityData();
                    // Readers of this data must use the same entity type and field names to get
                    // these values back.
                    Entity entity = new Entity(EntityType.DocumentDetail.getValue());
                    data.setValue(entity, "PositionName", positionName);
                    data.setValue(entity, "Description", description);
                    data.setValue(entity, "Name", name);
                    // The data is stored before the window is started, so it is already in the
                    // container when that window reads it.
                    application.addContainerData(WindowType.DocumentErrorDetail.getValue(), data);
                    application.startActivity(WindowType.DocumentErrorDetail);
                }
            } catch (Exception exc) {
                ExceptionHandler.handleException(exc);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setWindowTitle(DocumentErrorListTitle);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // _listView can only be looked up after setContentView, because findViewById searches
            // the view set here.
            View view = inflater.inflate(R.layout.document_list, null);
            setContentView(view);
            _listView = (MultiRowList) findViewById(R.id.documentListView);
            ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
            columnsDataFactory.createColumnsData(RepositoryType.DocumentErrorList);
            // The column definitions carry the descending PositionName sort, and the same sort is
            // applied again to the list after it is initialized.
            columnsDataFactory.setSort("PositionName", SortDirection.Descending);
            ColumnsData columnsData = columnsDataFactory.getColumnsData();
            _listView.setOnItemClicked(_onItemClicked);
            // The calling window places this data under the DocumentError key, and it is handed
            // unchanged to initializeList.
            EntityData data = (EntityData) ((WaproMobileApplication) getApplication())
                    .getContainerData(WindowType.DocumentError.getValue());
            initializeList(new RepositoryIdentity(RepositoryType.DocumentErrorList.getValue()),
                    1, columnsData, data);
            sort("PositionName", SortDirection.Descending);
        } catch (Exception e) {
            // Any setup failure goes to ExceptionHandler, and the activity stays open with
            // whatever was set up before the failure.
            ExceptionHandler.handleException(e);
        }
    }


}
