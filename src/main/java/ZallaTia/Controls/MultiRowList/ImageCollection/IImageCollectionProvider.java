package ZallaTia.Controls.MultiRowList.ImageCollection;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.DataSource.IDataSource;

/**
 * Interfejs dostarczający niezbędne dane do pobrania kolekcji zdjęć dla elementów listy.
 */
public interface IImageCollectionProvider
{
	/**
	 * Tworzy obiekt danych encji wyznaczających obiekty do pobrania ze źródła danych.
	 * @param dataSource Źródło danych.
	 * @return Instancja klasy danych encji wyznaczającej obiekty.
	 * @throws Exception
	 */
	public EntityData createPrimaryKeyEntityData(IDataSource dataSource) throws Exception;
}
