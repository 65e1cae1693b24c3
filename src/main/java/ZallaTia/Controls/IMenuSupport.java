package ZallaTia.Controls;

import ZallaTia.Controls.Menu.MenuItem;

import java.util.List;

/**
 * Interfejs obsługi menu.
 *
 */
public interface IMenuSupport {

	/**
	 * Pobiera pozycje menu kontekstowego
	 */
	public List<MenuItem> getMenuItems() ;
}
