/*
 * Row model for OptionListAdapter: a fixed index and name, plus a counter that can change later.
 * The adapter shows the counter only when it is above zero, and updateOptionCounter finds items by
 * their index.
 */
package ZallaTia.Controls.List;

public class OptionItem
{

    private int _optionCounter;
    private final String _optionName;
    private final int _index;

    public OptionItem(int index, int optionCounter, String optionName)
    {
        _index = index;
        _optionCounter = optionCounter;
        _optionName = optionName;
    }

    public int getIndex()
    {
        return _index;
    }

    public Integer getOptionCounter()
    {
        return _optionCounter;
    }

    public String getOptionName()
    {
        return _optionName;
    }

    public void setOptionCounter(int optionCounter)
    {
        _optionCounter = optionCounter;
    }

}
