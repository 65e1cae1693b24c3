/*
 * Process-wide cache of dictionary data read from the local SQLite database. It holds entity
 * dictionaries keyed by EntityType value, warehouses and units keyed by id, and the product
 * category tree both grouped by parent and flattened in display order. initialize must run before
 * the getters; it always loads users and parameters, and loads the rest only when Updater reports
 * the script version as current. Until then getWarehouses and getUnits return null and the
 * category list is empty. clear empties the dictionaries and categories but leaves warehouses and
 * units in place.
 */
package pl.zallatia.android.wapromobile.cacheddictionary;

import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.SQLite3.SQLite3;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.model.Warehouse;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.DictionaryRepositoryFactory;
import pl.zallatia.android.wapromobile.synchronize.Updater;

public class CachedDictionaryManager
{
	/**
	 * Children of one parent category, kept in the name order in which the query returns them.
	 */
	private static class SubCategory{
		List<ProductCategoryTree> subCategoryList;

		SubCategory(){
			subCategoryList = new ArrayList<ProductCategoryTree>();
		}

		void add(ProductCategoryTree productCategoryTree){
			subCategoryList.add(productCategoryTree);
		}
	}
	
	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile CachedDictionaryManager _instance;
	/**
	 * The outer key is EntityType.getValue() and the inner key is the element id; this stays null
	 * until initialize runs, so every dictionary getter needs initialize first.
	 */
	private SparseArray<SparseArray<IEntityElement>> _entityListCollection = null;
	private SparseArray<SubCategory> _productSubCategoryCollection = new SparseArray<SubCategory>();
	private SparseArray<Warehouse> _warehouseCollection = null;
	private SparseArray<Unit> _unitCollection = null;
	private List<ProductCategoryTree> _productCategoryList = new ArrayList<ProductCategoryTree>();

	private final SQLite3 sqlite = SQLite3.getInstance();
	
	public static CachedDictionaryManager getInstance()
	{
		if(_instance == null)
		{
			synchronized (CachedDictionaryManager.class)
			{
				if (_instance == null){
					_instance = new CachedDictionaryManager();
				}	
			}
		}	
		return _instance;
	}

	private CachedDictionaryManager()
	{

	}
	
	public void initialize()
	{
		_entityListCollection = new SparseArray<SparseArray<IEntityElement>>();
		loadDictionary(EntityType.User);
		loadDictionary(EntityType.Parameter);

		if(Updater.isActualScriptVersion()) {
			loadDictionary(EntityType.CustomerClassification);
			loadDictionary(EntityType.CustomerGroup);
			loadDictionary(EntityType.PaymentForm);
			loadDictionary(EntityType.CountryRegion);
			loadDictionary(EntityType.ProductCategory);
			loadDictionary(EntityType.ProductCategoryTree);
			loadDictionary(EntityType.ProductType);
			loadDictionary(EntityType.ProductUnit);
			loadDictionary(EntityType.Warehouse);
			loadDictionary(EntityType.MeasureUnit);
			loadDictionary(EntityType.Price);
			loadDictionary(EntityType.Company);
			loadProductCategories();
			_warehouseCollection = loadWarehouses();
			_unitCollection = loadUnits();
		}
	}

	/**
	 * Ladowanie hierarchii kategorii produktow
	 */
	public void loadProductCategories()
	{
		// Both caches are emptied before reading, so a second call rebuilds the tree instead of
		// appending duplicates.
		_productCategoryList.clear();
		_productSubCategoryCollection.clear();
		List<ProductCategoryTree> tempProductCategoryList = new ArrayList<ProductCategoryTree>();

		int categoryId;
		int parentCategoryId;
		String name;

		long statement = 0;

		try{
			// tworzymy i wykonujemy zapytanie w bazie danych
			final String query = "SELECT " +
								"CategoryId, " +
								"Name, " +
								"ParentCategoryId " +
								"FROM dbo_ProductCategoryTree order by Name";
			statement = sqlite.prepareStatement(query);
			sqlite.executeStatement(statement);

			//iterujemy po kolekcji i tworzymy listy obiektow
			while (sqlite.nextStep(statement)) {
				categoryId = sqlite.getIntValue(statement, 0);
				name = sqlite.getStringValue(statement, 1);
				// A null or zero parent becomes -1, the marker for a root category that is checked
				// below and in the root walk.
				parentCategoryId = (!sqlite.isNull(statement, 2) && sqlite.getIntValue(statement, 2) != 0) ? sqlite.getIntValue(statement, 2) : -1;
				ProductCategoryTree productCategoryTree = ProductCategoryTree.Build(categoryId, name, parentCategoryId);
				tempProductCategoryList.add(productCategoryTree);

				// Non-root categories are grouped under their parent id, and because the rows come
				// ordered by Name, each group is in name order too.
				if(parentCategoryId != -1){
					SubCategory subCategory = _productSubCategoryCollection.get(parentCategoryId);
					if(subCategory == null){
						subCategory = new SubCategory();
						_productSubCategoryCollection.put(parentCategoryId, subCategory);
					}
					subCategory.add(productCategoryTree);
				}
			}

			// Example: rows A (id 1, root), B (id 2, parent 1) and C (id 3, root) give A at level
			// 0, B at level 1, C at level 0. A category whose parent id has no row is never
			// reached and stays out of the list.
			for(ProductCategoryTree categoryTree : tempProductCategoryList){
				if(categoryTree.getParentCategoryId() == -1){ //root
					sortCategories(categoryTree, 0, tempProductCategoryList, _productSubCategoryCollection.get(categoryTree.getCategoryId()), _productCategoryList);
				}
			}

		}catch (Exception e){

			// A query failure is only logged, and the caches keep whatever rows were read before
			// it.
			Log.e("rep", "" + e.getMessage());

		}finally {
			if(statement > 0)
				sqlite.closeStatement( statement );
			else
				Log.e("sql", "not (statement > 0) & not sqlite.closeStatment( statment );");
		}
	}

	/**
	 * Depth-first: adds the category with its level, then each child one level deeper, so every
	 * subtree sits directly after its parent as one contiguous block.
	 */
	private void sortCategories(ProductCategoryTree categoryTree, int level, List<ProductCategoryTree> tempProductCategoryTree, SubCategory subCategory, List<ProductCategoryTree> resultList){
		categoryTree.setLevel(level);
		resultList.add(categoryTree);
		if(subCategory != null){
			for(ProductCategoryTree subCategoryTree : subCategory.subCategoryList){
				sortCategories(subCategoryTree, level + 1, tempProductCategoryTree, _productSubCategoryCollection.get(subCategoryTree.getCategoryId()), resultList);
			}
		}
	}

	/**
	 * Returns the cached list itself, so changes made by the caller alter the cache; returns null
	 * when the category has no children.
	 */
	public List<ProductCategoryTree> getProductSubCategories(int parentCategoryId){
		SubCategory subCategory = _productSubCategoryCollection.get(parentCategoryId);
		return (subCategory != null) ? subCategory.subCategoryList : null;
	}

	public List<ProductCategoryTree> getCategoryList(){
		return _productCategoryList;
	}

	/**
	 * Ladowanie magazynów
	 */
	private SparseArray<Warehouse> loadWarehouses()
	{
		SparseArray<Warehouse> warehousesCollection;
		warehousesCollection = new SparseArray<Warehouse>();
		int warehouseId;
		String name;

		long statement = 0;

		try{
			// tworzymy i wykonujemy zapytanie w bazie danych
			final String query = "SELECT " +
								"warehouseId, " +
								"name " +
								"FROM dbo_Warehouse";
			statement = sqlite.prepareStatement(query);
			sqlite.executeStatement(statement);

			//iterujemy po kolekcji i tworzymy listy obiektow
			while (sqlite.nextStep(statement)) {
				warehouseId = sqlite.getIntValue(statement, 0);
				name = sqlite.getStringValue(statement, 1);

				// A repeated warehouseId overwrites the earlier entry.
				warehousesCollection.put(warehouseId, Warehouse.Build(warehouseId,name));
			}

			return warehousesCollection;

		}catch (Exception e){

			Log.e("rep", "" + e.getMessage());
			// On failure the rows read so far are returned, so the collection can be partial.
			return warehousesCollection;

		}finally {
			// The statement is closed only when prepareStatement returned a positive handle.
			if(statement > 0)
				sqlite.closeStatement( statement );
		}
	}
	
	/**
	 * Ladowanie jednostek
	 */
	private SparseArray<Unit> loadUnits()
	{
		SparseArray<Unit> unitsCollection;
		unitsCollection = new SparseArray<Unit>();

		int unitId;
		String name;

		long statement = 0;

		try{
			// tworzymy i wykonujemy zapytanie w bazie danych
			final String query = "SELECT " +
								"unitId, " +
								"name " +
								"FROM dbo_Unit";

			statement = sqlite.prepareStatement(query);
			sqlite.executeStatement(statement);

			//iterujemy po kolekcji i tworzymy listy obiektow
			while (sqlite.nextStep(statement)) {
				unitId = sqlite.getIntValue(statement, 0);
				name = sqlite.getStringValue(statement, 1);

				unitsCollection.put(unitId, Unit.Build(unitId, name));
			}

			return unitsCollection;

		}catch (Exception e){

			Log.e("rep", "" + e.getMessage());
			return unitsCollection;

		}finally {
			if(statement > 0)
				sqlite.closeStatement( statement );
		}
	}

	/**
	 * A repository failure goes to ExceptionHandler and that type is left out of the collection,
	 * so getDictionary later returns null for it.
	 */
	private void loadDictionary(EntityType entityType)
	{
		SparseArray<IEntityElement> dictionary = null;
		try
		{
			dictionary = DictionaryRepositoryFactory.getRepository(entityType).getEntityCollection();

		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
		if(dictionary != null)
			_entityListCollection.put(entityType.getValue(), dictionary);
	}
	
	public SparseArray<Warehouse> getWarehouses()
	{
		return _warehouseCollection;
	}

	public SparseArray<Unit> getUnits()
	{
		return _unitCollection;
	}

	public Warehouse getWarehouse(int warehouseId)
	{
		// An unknown id gives Warehouse.Empty instead of null, but the collection must already
		// have been loaded by initialize.
		Warehouse warehouse = _warehouseCollection.get(warehouseId, Warehouse.Empty);
		return warehouse;
	}

	public Unit getUnit(int unitId)
	{
		Unit unit = _unitCollection.get(unitId, Unit.Empty);

		return unit;
	}

	public IEntityElement getDictionaryElement(EntityType entityType, int id)
	{
		SparseArray<IEntityElement> entityList = _entityListCollection.get(entityType.getValue());

		return entityList != null ? entityList.get(id) : null;
	}
	
	public SparseArray<IEntityElement> getDictionary(EntityType entityType)
	{
		return _entityListCollection.get(entityType.getValue());
	}
	
	public IEntityElement getFirstDictionaryElement(EntityType entityType)
	{
		SparseArray<IEntityElement> entityList = _entityListCollection.get(entityType.getValue());

		// SparseArray keeps its keys sorted, so this is the element with the smallest id.
		return entityList != null ? entityList.valueAt(0) : null;
	}

	public void clear()
    {
        if(_entityListCollection != null)
        {
            // Each inner dictionary is emptied as well, so a SparseArray a caller got from
            // getDictionary is empty afterwards too.
            for(int i = 0; i < _entityListCollection.size(); i++){
				SparseArray<IEntityElement> list = _entityListCollection.valueAt(i);
				list.clear();
			}
            _entityListCollection.clear();
        }

		_productCategoryList.clear();
		_productSubCategoryCollection.clear();
    }
}
