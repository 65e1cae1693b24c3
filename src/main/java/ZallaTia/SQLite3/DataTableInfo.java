package ZallaTia.SQLite3;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.ColumnInfo;
import ZallaTia.Data.DbType;
import ZallaTia.Data.TableInfo;

public class DataTableInfo {
	private final SQLite3 _database;
	private long _stm;
	/**
	 * Each id stays -1 until setupIds resolves it, and then keeps that position for every later
	 * row and call.
	 */
	private int _nameId = -1;
	private int _typeId = -1;
	private int _notNullId = -1;
	private int _primaryKeyId = -1;

	public DataTableInfo(SQLite3 database)
			throws LibraryException {
		if (database == null) {
			throw new LibraryException(Dictionary.getInstance().translate("0981c87a-1652-459a-842c-31aa00ffc938", "Referencja do bazy danych nie może by nullem.", ContextType.Error));
		}
		if (!database.isOpen()) {
			throw new LibraryException(Dictionary.getInstance().translate("651ac272-13ea-4585-9b4d-c1db647f337b", "Baza danych jest zamknięta.", ContextType.Error));
		}
		
		_database = database;
	}

	public final TableInfo getTableInfo(String tableName)
			throws LibraryException {
		TableInfo tableInfo = new TableInfo(tableName);

		try {
			_stm = _database.prepareStatement("PRAGMA table_info(" + tableName + ");");
			if (_database.executeStatement(_stm)) {
				while (_database.nextStep(_stm)) {
					tableInfo.add(readColumn());
				}
			}
		} finally {
			_stm = _database.closeStatement(_stm);
		}

		return tableInfo;
	}

	private ColumnInfo readColumn() throws LibraryException {
		setupIds();

		String name = _database.getStringValue(_stm,  _nameId);
		DbType type = DbType.getType(_database.getStringValue(_stm, _typeId));

		// The notnull column holds 1 for a NOT NULL column and 0 otherwise.
		boolean notNull = (_database.getIntValue(_stm, _notNullId) == 1);
		// In pk, 0 marks a column outside the primary key and any other value gives its position
		// in the key, so both 1 and 2 count as key columns.
		boolean primaryKey = (_database.getIntValue(_stm, _primaryKeyId) != 0);

		return new ColumnInfo(name, type, notNull, primaryKey);
	}

	private void setupIds() {
		if (_nameId == -1) {
			_nameId = _database.getColumnIndex(_stm, "name");
		}

		if (_typeId == -1) {
			_typeId = _database.getColumnIndex(_stm, "type");
		}

		if (_notNullId == -1) {
			_notNullId = _database.getColumnIndex(_stm, "notnull");
		}

		if (_primaryKeyId == -1) {
			_primaryKeyId = _database.getColumnIndex(_stm, "pk");
		}
	}
}
