package ZallaTia.Controls.Wizard;

import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Klasa ułatwiająca tworzenie zawartości komponentu Wizard.
 */
class StepsFactory implements TabHost.TabContentFactory {

	/**
	 * The key is the step index; addPage with an existing index replaces the previous step.
	 */
	private Map<Integer, Step> _contentMap;
	
	public StepsFactory() {
		this._contentMap = new HashMap<Integer, Step>();
	}
	
	protected void addPage(int index, Step step) {
		_contentMap.put(index, step);
	}
	
	protected void clear() {
		_contentMap.clear();
	}
	
	/**
	 * The tab tag must be the decimal index used in addPage. A non-numeric tag throws
	 * NumberFormatException, and an unknown index returns null.
	 */
	@Override
	public View createTabContent(String tag) {
		return _contentMap.get(Integer.parseInt(tag));
	}

	/**
	 * Zwraca krok o sprecyzowanym indeksie.
	 * @param index Indeks kroku.
	 * @return Krok, które zostanie zwrócone albo wartość null, jeżeli taki krok nie istnieje.
	 */
	public Step getStep(int index) {
		return _contentMap.get(index);
	}
	
	protected void removePage(int index) {
		_contentMap.remove(index);
	}
	
	protected int size() {
		return _contentMap.size();
	}
	
	/**
	 * Zwraca iterator dla kolekcji kroków.
	 * @return Iterator dla kolekcji kroków.
	 */
	public Iterator<Step> iterator() {
		return _contentMap.values().iterator();
	}
}
