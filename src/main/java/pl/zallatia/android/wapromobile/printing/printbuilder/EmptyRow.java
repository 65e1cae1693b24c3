package pl.zallatia.android.wapromobile.printing.printbuilder;

/**
 * A row that stays blank. Any attempt to add content is rejected.
 */
public class EmptyRow extends PrintRow {

	public EmptyRow(PrintSection printSection) {
		super(printSection);
	}
	
	// Do pustej linii nie można dodać żadnego elementu klasy PrintElement
	@Override
	public void add(@SuppressWarnings("unused") PrintElement printElement) throws Exception {
		throw new Exception("Do pustej linii nie można dodawać obiektów.");
	}
	
	/**
	 * There is nothing to remove, so this is a no-op.
	 */
	@Override
	public void clear() {
	}

}
