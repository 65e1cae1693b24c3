/*
 * Maps tab tags to TabPage views so that TabHost can get each page's content by tag; Tab registers
 * a page under its title before adding a TabSpec with the same tag.
 */
package ZallaTia.Controls.Tab;

import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFactory implements TabHost.TabContentFactory
{
  private final Map<String, TabPage> _contentMap = new HashMap<String, TabPage>();

  public TabFactory()
  {
  }

  public void addPage(String text, TabPage control)
  {
    // A repeated title replaces the page stored earlier.
    _contentMap.put(text, control);
  }

  public void clear()
  {
    _contentMap.clear();
  }

  public View createTabContent(String tag)
  {
    // Unknown tags return null.
    return _contentMap.get(tag);
  }

  public void removePage(String title)
  {
    _contentMap.remove(title);

  }

  public List<View> getPagesViews()
  {
    return new ArrayList<View>(_contentMap.values());
  }
}
