package ZallaTia.Controls.BinaryFile.Views;

import ZallaTia.Controls.BinaryFile.BinaryFileItem;

import android.view.View;

import java.util.List;

/**
 * A file display view that can be given its items and a view to show when it has none.
 */
public interface IDisplayView  {

    /// <summary>
    /// Metoda ustawia źródło danych dla kontrolki
    /// </summary>
    /// <param name="dataSource">Źródło danych <see cref="BinaryFileItem"/></param>
    void setDataSource(final List<BinaryFileItem> dataSource) throws Exception;
    void setEmptyView (View emptyView);
}
