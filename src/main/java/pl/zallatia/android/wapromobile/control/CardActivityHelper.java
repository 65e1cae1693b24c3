/*
 * Static helpers that build a MultiRowList for a card screen and bind it to a repository.
 * createListFromRepository runs three public steps in order: it creates the list with the standard
 * look, adds the column collection that ColumnsDataFactory builds for the repository type, and
 * attaches a DataSource for that repository's identity. Callers can also run the steps separately.
 * No refresh is called here, so loading rows is left to the caller.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.view.ViewGroup;

import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class CardActivityHelper
{
	public static MultiRowList createListFromRepository(Context context, RepositoryType repositoryType,
			String listTitle, boolean disableSelector) throws LibraryException, Exception
	{
		MultiRowList multiRowList = createList(context, listTitle, disableSelector);
		addColumnsToListFromRepository(multiRowList, repositoryType);
		setDataSourceToListFromRepository(multiRowList, repositoryType);
		return multiRowList;
	}

	public static MultiRowList createList(Context context, String listTitle, boolean disableSelector)
			throws LibraryException, Exception
	{
		// Uses the BinaryService singleton. The header is shown and titled here, and whether the
		// selector is disabled is left to the caller.
		MultiRowList multiRowList = new MultiRowList(context, BinaryService.getInstance(), ListType.Simple);
		multiRowList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		multiRowList.setHeaderStyle(BackgroundStyle.WaproGray);
		multiRowList.hideSortFilterMenu(true);
		multiRowList.showHeader(true);
		multiRowList.setTitle(listTitle);
		multiRowList.disableSelector(disableSelector);
		return multiRowList;
	}

	public static void addColumnsToListFromRepository(MultiRowList multiRowList, RepositoryType repositoryType)
			throws LibraryException, Exception
	{
		ColumnsDataFactory columnsDataProvider = new ColumnsDataFactory();
		// createColumnsData must run before getColumnsData, which returns what that call built.
		columnsDataProvider.createColumnsData(repositoryType);
		multiRowList.addColumnCollection(columnsDataProvider.getColumnsData());
	}

	public static void setDataSourceToListFromRepository(MultiRowList multiRowList, RepositoryType repositoryType)
			throws LibraryException, Exception
	{
		DataSourceProvider dataSourceProvider = new DataSourceProvider();
		RepositoryIdentity repositoryIdentity = new RepositoryIdentity(repositoryType.getValue());
		// Always binds collection index 1 of the repository named by repositoryType.getValue().
		DataSource dataSource = new DataSource(repositoryIdentity, 1, dataSourceProvider, null, null);
		multiRowList.setDataSource(dataSource);
	}
}
