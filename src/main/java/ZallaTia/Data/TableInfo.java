package ZallaTia.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasa sluzaca do przedstawienia skladowych struktury danych.
 * 	Dane skladowe:
 * 		<br>_name nazwa tabeli
 *		<br>_columnList lista obiektów klasy ColumnInfo zawierajacych informacje o kolumnach tabeli
 * @see ColumnInfo
 */
public class TableInfo
{

	/**
	 * Column order is the insertion order of add.
	 */
	private final List<ColumnInfo>	_columnList	= new ArrayList<ColumnInfo>();
	private String			_name;
	
	public TableInfo(
		String name
	)
	{
		_name = name;
	}
	
	public final void add(
		ColumnInfo columnInfo
	)
	{
		_columnList.add(columnInfo);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for index outside 0..size()-1.
	 */
	public final ColumnInfo getColumnInfo(
		int index
	)
	{
		return _columnList.get(index);
	}
	
	public final String getName()
	{
		return _name;
	}
	
	public final void setName(
		String value
	)
	{
		_name = value;
	}
	
	public final int size()
	{
		return _columnList.size();
	}
}
