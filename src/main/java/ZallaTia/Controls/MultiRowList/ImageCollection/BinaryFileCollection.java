package ZallaTia.Controls.MultiRowList.ImageCollection;

import ZallaTia.Common.Files.IBinaryFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reprezentuje kolekcję zdjęć do wyświetlenia.
 */
public class BinaryFileCollection
{
	private final ArrayList<IBinaryFile> _collection;
	
	/**
	 * Tworzy nową kolekcję plików binarnych.
	 */
	public BinaryFileCollection()
	{
		this._collection = new ArrayList<IBinaryFile>();
	}

	/**
	 * Dodaje plik binarny do kolekcji.
	 * @param binaryFile Plik binarny.
	 */
	public void add(IBinaryFile binaryFile)
	{
		this._collection.add(binaryFile);
	}
	
	/**
	 * Zwraca kolekcję plików binarnych.
	 * @return Kolekcja plików binarnych.
	 */
	public ArrayList<IBinaryFile> getCollection()
	{
		// Returns the internal list itself, so changes made through it are seen by getFirstFile,
		// hasElements and iterator.
		return this._collection;
	}

	/**
	 * Ustawia kolekcję plików binarnych.
	 * @param binaryFileCollection Kolekcja plików binarnych.
	 */
	public void setCollection(List<IBinaryFile> binaryFileCollection)
	{
		// Copies the given elements into the existing list, so the caller's list and this
		// collection stay independent; a null argument throws after the current contents are
		// already cleared.
		this._collection.clear();
		this._collection.addAll(binaryFileCollection);
	}
	
	/**
	 * Zwraca pierwszy plik z kolekcji plików.
	 * @return Pierwszy plik binarny lub null, jeśli nie istnieje.
	 */
	public IBinaryFile getFirstFile()
	{
		// An empty collection yields null rather than throwing.
		if(this._collection.isEmpty() == false)
			return this._collection.get(0);
		return null;
	}
	
	/**
	 * Sprawdza, czy kolekcja posiada elementy.
	 * @return Prawda, jeśli zawiera, w przeciwnym razie fałsz.
	 */
	public boolean hasElements()
	{
		return this._collection.isEmpty() == false;
	}

	/**
	 * Zwraca iterator do iterowania po kolekcji.
	 * @return Iterator do kolekcji.
	 */
    public Iterator<IBinaryFile> iterator()
    {
        return this._collection.iterator();
    }
}
