/*
 * Builds full-width, dialog-mode combo box filters that show a list and map a display column and a
 * value column named by the caller. Every method repeats the same combo and manager setup and
 * differs only in where the rows come from. createComboFilter loads a repository through a
 * DataSourceProvider. The others fill an in-memory two-column table of display name and id and
 * pass it to a data source that is not loaded here. Each call returns a new combo with its own
 * data source.
 */
package pl.zallatia.android.wapromobile.activity.filter;

import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory.ListType;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.util.SparseArray;
import android.widget.LinearLayout;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductType;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class BusinessFilterFactory
{
	/**
	 * The repository is chosen by the numeric value of dataSourceType. load runs on the calling
	 * thread before returning, so the combo receives a source that is already filled.
	 */
	public static ComboBox createComboFilter(Context context, RepositoryType dataSourceType, String title, String columnMapping, String valueMapping)
			throws LibraryException, Exception
	{
		ComboBox comboBox = new ComboBox(context);
		// Sized for a LinearLayout parent: full width, and height of its own content.
		LinearLayout.LayoutParams comboLayout = new LinearLayout.LayoutParams(
																				LinearLayout.LayoutParams.MATCH_PARENT,
																				LinearLayout.LayoutParams.WRAP_CONTENT);
		comboBox.setLayoutParams(comboLayout);
		comboBox.setLabelText(title);
		comboBox.setDialogMode(true);
		comboBox.setEnabled(true);

		ComboBoxManager comboBoxManager = comboBox.getManager();
		comboBoxManager.setListType(ListType.List);
		comboBoxManager.setColumnMapping(columnMapping);
		comboBoxManager.setValueMapping(valueMapping);

		DataSourceProvider dataSourceProvider = new DataSourceProvider();
		RepositoryIdentity ident = new RepositoryIdentity(dataSourceType.getValue());
		DataSource dataSource = new DataSource(ident, 1, dataSourceProvider, null, null);
		dataSource.load();

		comboBoxManager.setDataSource(dataSource);

		return comboBox;
	}

	public static ComboBox createCustomerTypeFilter(Context context, String title, String columnMapping, String valueMapping)
			throws LibraryException, Exception
	{
		ComboBox comboBox = new ComboBox(context);
		LinearLayout.LayoutParams comboLayout = new LinearLayout.LayoutParams(
																				LinearLayout.LayoutParams.MATCH_PARENT,
																				LinearLayout.LayoutParams.WRAP_CONTENT);
		comboBox.setLayoutParams(comboLayout);
		comboBox.setLabelText(title);
		comboBox.setDialogMode(true);
		comboBox.setEnabled(true);

		ComboBoxManager comboBoxManager = comboBox.getManager();
		comboBoxManager.setListType(ListType.List);
		comboBoxManager.setColumnMapping(columnMapping);
		comboBoxManager.setValueMapping(valueMapping);

		// Adds two fixed rows, each a (Name, CustomerTypeId) pair with ids 1 and 2. The caller's
		// column and value mappings choose between these two column names.
		DataTable dt = new DataTable();

		DataColumnCollection dcc = new DataColumnCollection();
		dcc.add(new DataColumn("Name"));
		dcc.add(new DataColumn("CustomerTypeId"));
		dt.loadColumns(dcc);
		dt.loadDataRow(new Object[] {new String("Odbiorca"), 1});
		dt.loadDataRow(new Object[] {new String("Dostawca"), 2});

		Data data = new Data(dt);
		// No provider is given and load is never called; setItems supplies the rows directly. The
		// other in-memory filters below are built the same way.
		DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
		dataSource.setItems(data);

		comboBoxManager.setDataSource(dataSource);

		return comboBox;
	}

	public static ComboBox createAvailableFilter(Context context, String title, String columnMapping, String valueMapping)
			throws LibraryException, Exception
	{
		ComboBox comboBox = new ComboBox(context);
		LinearLayout.LayoutParams comboLayout = new LinearLayout.LayoutParams(
																				LinearLayout.LayoutParams.MATCH_PARENT,
																				LinearLayout.LayoutParams.WRAP_CONTENT);
		comboBox.setLayoutParams(comboLayout);
		comboBox.setLabelText(title);
		comboBox.setDialogMode(true);
		comboBox.setEnabled(true);

		ComboBoxManager comboBoxManager = comboBox.getManager();
		comboBoxManager.setListType(ListType.List);
		comboBoxManager.setColumnMapping(columnMapping);
		comboBoxManager.setValueMapping(valueMapping);

		DataTable dt = new DataTable();

		DataColumnCollection dcc = new DataColumnCollection();
		dcc.add(new DataColumn("Name"));
		dcc.add(new DataColumn("Available"));
		dt.loadColumns(dcc);

		// A single row with value 0 under the Available column, so the list offers exactly one
		// choice.
		dt.loadDataRow(new Object[] {new String("Towary na stanie"), 0});

		Data data = new Data(dt);
		DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
		dataSource.setItems(data);

		comboBoxManager.setDataSource(dataSource);

		return comboBox;
	}

	public static ComboBox createActivePromotionFilter(Context context, String title, String columnMapping, String valueMapping)
			throws LibraryException, Exception
	{
		ComboBox comboBox = new ComboBox(context);
		LinearLayout.LayoutParams comboLayout = new LinearLayout.LayoutParams(
																				LinearLayout.LayoutParams.MATCH_PARENT,
																				LinearLayout.LayoutParams.WRAP_CONTENT);
		comboBox.setLayoutParams(comboLayout);
		comboBox.setLabelText(title);
		comboBox.setDialogMode(true);
		comboBox.setEnabled(true);

		ComboBoxManager comboBoxManager = comboBox.getManager();
		comboBoxManager.setListType(ListType.List);
		comboBoxManager.setColumnMapping(columnMapping);
		comboBoxManager.setValueMapping(valueMapping);

		DataTable dt = new DataTable();

		DataColumnCollection dcc = new DataColumnCollection();
		dcc.add(new DataColumn("Name"));
		dcc.add(new DataColumn("ActivePromotion"));
		dt.loadColumns(dcc);

		// Likewise one row, with value 0 under the ActivePromotion column.
		dt.loadDataRow(new Object[] {new String("Aktywne promocje"), 0});

		Data data = new Data(dt);
		DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
		dataSource.setItems(data);

		comboBoxManager.setDataSource(dataSource);

		return comboBox;
	}

	public static ComboBox createProductTypeFilter(Context context, String title, String columnMapping, String valueMapping)
			throws LibraryException, Exception
	{
		ComboBox comboBox = new ComboBox(context);
		LinearLayout.LayoutParams comboLayout = new LinearLayout.LayoutParams(
																				LinearLayout.LayoutParams.MATCH_PARENT,
																				LinearLayout.LayoutParams.WRAP_CONTENT);
		comboBox.setLayoutParams(comboLayout);
		comboBox.setLabelText(title);
		comboBox.setDialogMode(true);
		comboBox.setEnabled(true);
		ComboBoxManager comboBoxManager = comboBox.getManager();
		comboBoxManager.setListType(ListType.List);
		comboBoxManager.setColumnMapping(columnMapping);
		comboBoxManager.setValueMapping(valueMapping);

		DataTable dt = new DataTable();

		DataColumnCollection dcc = new DataColumnCollection();
		dcc.add(new DataColumn("Name"));
		dcc.add(new DataColumn("ProductTypeId"));
		dt.loadColumns(dcc);
		// Rows come from the shared cached product-type dictionary. When it is null, count stays 0
		// and the combo gets an empty list without error.
		SparseArray<IEntityElement> dictionary = CachedDictionaryManager.getInstance().getDictionary(EntityType.ProductType);
		int count = 0;
		if (dictionary != null)
		{
			count = dictionary.size();
		}
		// SparseArray indexes in ascending key order, so rows appear sorted by dictionary key; for
		// example, keys 3, 1, 7 give rows for 1, 3, 7.
		for (int i = 0; i < count; i++)
		{
			// Each cached value must be a ProductType; any other element type throws
			// ClassCastException here.
			ProductType productType = (ProductType)dictionary.valueAt(i);
			dt.loadDataRow(new Object[] {productType.getName(), productType.getProductTypeId()});
		}

		// The table copies names and ids at creation time, so later changes to the cached
		// dictionary are not seen until the filter is built again.
		Data data = new Data(dt);
		DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
		dataSource.setItems(data);

		comboBoxManager.setDataSource(dataSource);

		return comboBox;
	}
}
