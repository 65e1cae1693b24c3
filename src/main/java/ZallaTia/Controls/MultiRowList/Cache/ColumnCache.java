package ZallaTia.Controls.MultiRowList.Cache;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Klasa przechowująca metadane o kolumnach.<br>
 * Wyróżnia kolumny: <br>
 *     a) indeksu i danych<br>
 *     b) główne i podrzędne<br>
 * Udostępnia metody do pobierania zrelizowanych map, potrzebnych w trakcie budowy widoku oraz wiązania danych.<br>
 */
public class ColumnCache {
	/**
	 * Root columns are split by isInIndex into two lists, and each root keys its own level map in
	 * the matching map below.
	 */
	private final List<IColumnInfo>	_rootColumnsData = new ArrayList<IColumnInfo>(), _rootColumnsIndex = new ArrayList<IColumnInfo>();
	private final Map<IColumnInfo, Map<Integer, List<IColumnInfo>>>	 _columnChildListMapData = new HashMap<IColumnInfo, Map<Integer,List<IColumnInfo>>>(),
																	 _columnChildListMapIndex = new HashMap<IColumnInfo, Map<Integer,List<IColumnInfo>>>();
	
	/**
	 * Konstruktor.<br>
	 * Na podstawie przekazanej listy informacji o kolumnach tworzone są mapy kolumn.<br>
	 * @param columns Lista metainformacji o kolumnach.
	 * @throws LibraryException Jeżeli nie odnaleziono żadnej głównej kolumny danych.
	 */
	public ColumnCache(List<IColumnInfo> columns) throws LibraryException{
		createCache(columns);
	}

	private void createCache(List<IColumnInfo> columns)
			throws LibraryException {
		createRootColumnsCache(columns);
		// Index roots are processed before data roots, but the two passes share no state, so their
		// order only affects build time.
		for (IColumnInfo columnInfo : _rootColumnsIndex) {
			List<IColumnInfo> childList = createChildList(columnInfo, columns);
			Map<Integer, List<IColumnInfo>> levelMap = createLevelMap(columnInfo, childList);
			_columnChildListMapIndex.put(columnInfo, levelMap);
		}
		
		for (IColumnInfo columnInfo : _rootColumnsData) {
			List<IColumnInfo> childList = createChildList(columnInfo, columns);
			Map<Integer, List<IColumnInfo>> levelMap = createLevelMap(columnInfo, childList);
			_columnChildListMapData.put(columnInfo, levelMap);
		}
	}
	
	/**
	 * The root itself is always the first element, so every level map built from this list holds
	 * at least the root on its own level.
	 */
	private List<IColumnInfo> createChildList(IColumnInfo columnInfo, List<IColumnInfo> columns) {
		List<IColumnInfo> childList = new ArrayList<IColumnInfo>();
		childList.add(columnInfo);
		boolean isIndex = columnInfo.isInIndex();
		String mapping = columnInfo.getFieldMapping();
		for (IColumnInfo column : columns) {
			// A child must sit on the same side (index or data) as the root, name the root's field
			// mapping as its parent and be visible; only direct children are collected, not
			// grandchildren.
			if ((column.isInIndex() == isIndex) && mapping.equals(column.getParentMapping()) && !column.isHidden()) {
				childList.add(column);
			}
		}
		
		return childList;
	}
	
	/**
	 * Zwraca mapę rozmieszczenia kolumn na poszczególnych poziomach
	 * @param columnInfo Główna kolumna
	 * @param childList Lista kolumn podrzędnych
	 * @return Mapa kolumn przypisanych do swoich poziomów
	 */
	private Map<Integer, List<IColumnInfo>> createLevelMap(IColumnInfo columnInfo, List<IColumnInfo> childList) {
		Map<Integer, List<IColumnInfo>> levelMap = new HashMap<Integer, List<IColumnInfo>>();
		boolean isIndex = columnInfo.isInIndex();
		for (IColumnInfo column : childList) {
			// This repeats the side and visibility test from createChildList, so here it only
			// matters for the root, which is added unchecked.
			if ((column.isInIndex() == isIndex) && !column.isHidden()) {
				Integer level = column.getLevel();
				// A null level counts as level 1, so the root and children without a level share
				// the default level.
				if(level == null) {
					level = 1;
				}
				List<IColumnInfo> levelList = levelMap.get(level);
				if(levelList == null) {
					levelList = new ArrayList<IColumnInfo>();
					levelMap.put(level, levelList);
				}
				levelList.add(column);
			}
		}
		return levelMap;
	}
	
	private void createRootColumnsCache(List<IColumnInfo> columns) throws LibraryException {
		for (IColumnInfo columnInfo : columns) {
			// Roots are columns with no parent mapping, except ImageButton and hidden columns,
			// which never get a level map of their own.
			if ((columnInfo.getParentMapping() == null) &&
					(columnInfo.getColumnType() != ColumnType.ImageButton) &&
					!columnInfo.isHidden()) {
				if (columnInfo.isInIndex()) {
					_rootColumnsIndex.add(columnInfo);
				} else {
					_rootColumnsData.add(columnInfo);
				}
			}
		}
		// Only missing data roots are an error; an empty index row is allowed and simply yields no
		// index maps.
		if (_rootColumnsData.size() == 0)
				throw new LibraryException(
						Dictionary.getInstance().translate("3a060bb2-3271-4286-a6f7-5c188b8eb5c5", "Nie odnaleziono głównej kolumny. Błąd w definicji.", ContextType.Error));
	}
	
	/**
	 * Zwraca mapę kolumn z metadanymi poziomów zagnieżdżenia potomków, kolumn z wiersza indeksu.
	 * @param column Kolumna rodzic.
	 * @return Mapę potomków danego rodzica pogrupowanych poziomami zagnieżdżenia.
	 */
	public Map<Integer, List<IColumnInfo>> getIndexChildListMap(IColumnInfo column) {
		// Returns null for any column that is not a visible index root, and hasColumnIndexChilds
		// would then throw NullPointerException.
		return _columnChildListMapIndex.get(column);
	}
	
	/**
	 * Zwraca mapę kolumn z metadanymi poziomów zagnieżdżenia potomków, kolumn z wiersza danych.
	 * @param column Kolumna rodzic.
	 * @return Mapę potomków danego rodzica pogrupowanych poziomami zagnieżdżenia.
	 */
	public Map<Integer, List<IColumnInfo>> getDataChildListMap(IColumnInfo column) {
		return _columnChildListMapData.get(column);
	}
	
	/**
	 * Zwraca iterator
	 * @return Iterator po kolumnach indeksu.
	 */
	public Iterator<IColumnInfo> getRootIndexColumnsIterator() {
		return _rootColumnsIndex.iterator();
	}
	
	/**
	 * Metoda sprawdza czy kolumna ma kolumny potomne na innym niż domyślny poziomie.
	 * Przez to odróżnia je od kolumn zawierających wartości do wyświetlenia na 1-szym poziomie.
	 * @param column Kolumna rodzica.
	 * @return True = są kolumny na poziomach innych niż domyślny (1), False = nie ma kolumn na innym poziomie niż domyślny.
	 */
	public boolean hasColumnIndexChilds(IColumnInfo column){
		return hasColumnChilds(getIndexChildListMap(column));
	}
	
	/**
	 * Metoda sprawdza czy kolumna ma kolumny potomne na innym niż domyślny poziomie.
	 * Przez to odróżnia je od kolumn zawierających wartości do wyświetlenia na 1-szym poziomie.
	 * @param column Kolumna rodzica.
	 * @return True = są kolumny na poziomach innych niż domyślny (1), False = nie ma kolumn na innym poziomie niż domyślny.
	 */
	public boolean hasColumnDataChilds(IColumnInfo column){
		return hasColumnChilds(getDataChildListMap(column));
	}
	
	private boolean hasColumnChilds(Map<Integer, List<IColumnInfo>> columnMap){
		int size = columnMap.size();
		// If the root's level is not 1, get(1) may return null and the size call throws.
		List<IColumnInfo> levelColumns = columnMap.get(1);
		// True when there is a second level, or when level 1 holds more than the root; for example
		// {1:[root]} gives false and {1:[root],2:[a]} gives true.
		return (size > 1 || levelColumns.size() > 1);
	}
	
	/**
	 * Zwraca iterator
	 * @return Iterator po kolumnach danych.
	 */
	public Iterator<IColumnInfo> getRootDataColumnsIterator() {
		return _rootColumnsData.iterator();
	}

	/**
	 * Odświeża metadane kolumn.
	 * @param columns Lista metainformacji o kolumnach.
	 * @throws LibraryException Jeżeli nie odnaleziono żadnej głównej kolumny danych.
	 */
	public void refresh(List<IColumnInfo> columns) throws LibraryException {
		// All four collections are final, so refresh empties them in place and rebuilds; if
		// createCache throws, the cache stays partly filled.
		_rootColumnsIndex.clear();
		_rootColumnsData.clear();
		_columnChildListMapIndex.clear();
		_columnChildListMapData.clear();
		createCache(columns);
	}
}
