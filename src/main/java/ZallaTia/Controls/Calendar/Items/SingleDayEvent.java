/*
 * Collects the timed events of one calendar day and lays them out in a rectangle. add keeps an
 * absence event out of the list. process turns each event's start and end times into y coordinates
 * and groups events whose ranges chain into overlaps into blocks. It then lets each block assign
 * columns and sets x coordinates from the column ids. clear resets the state, so the instance can
 * be refilled with add for another day.
 */
package ZallaTia.Controls.Calendar.Items;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Calendar.CalendarData;
import ZallaTia.Controls.Calendar.CalendarMeasure;
import ZallaTia.Data.DataRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SingleDayEvent
{

	/**
	 * One comparator sorts ascending by top edge and the other descending by height; process
	 * applies the height sort first and the start sort last.
	 */
	private final DisplayItemByStartComparator _displayItemByStartComparator = new DisplayItemByStartComparator(true);
	private final DisplayItemByLengthComparator _displayItemByLengthDescComparator = new DisplayItemByLengthComparator(false);
	private final List<DisplayItem> _items = new ArrayList<DisplayItem>();
	/**
	 * Set once an absence event has been seen; after that no absence check runs on later items.
	 */
	private boolean _hasAbsence = false;
	private final CalendarData _calendarData;

	public SingleDayEvent(final CalendarData calendarData) {
		_calendarData = calendarData;
	}

	public void add(final DisplayItem displayItem) throws NumberFormatException,
			LibraryException
	{
		// Every added item must be an EventItem, or this cast throws ClassCastException.
		final EventItem eventItem = (EventItem) displayItem;
		final DataRow eventRow = eventItem.getEventRow();
		boolean isAbsence = false;

		// Only the first absence event is taken out of the item list.
		if (!_hasAbsence )
		{
			// An item counts as an absence when its ActivityStereotypeId value equals
			// CalendarData.AbsenceStereotype.
			isAbsence = eventRow.getValueAsInt("ActivityStereotypeId").equals(CalendarData.AbsenceStereotype);
			_hasAbsence = isAbsence;
		}

		if (!isAbsence)
		{
			_items.add(eventItem);
		}
	}

	public boolean hasAbsence()
	{
		return _hasAbsence;
	}

	public void process(final float beginX, final float beginY,
			final float endX, final float endY, final float width,
			final float hourHeight, final float eventHeight)
	{
		final float regionWidth = endX - beginX;
		final float regionHeight = endY - beginY;

		// A region with no width or no height leaves all items unpositioned.
		if (regionWidth > 0 && regionHeight > 0)
		{
			// Only the day of month of the shown date is used, to decide which end of a multi-day
			// event to clip.
			final Calendar calendar = _calendarData.getCurrentDate();
			final int day = calendar.get(Calendar.DAY_OF_MONTH);
			final int beginHour = _calendarData.getDayHourBegin();

			for (final DisplayItem item : _items)
			{
				calculateYCoords(item, day, beginY, endY, hourHeight,
						eventHeight, beginHour);
			}

			// Collections.sort is stable, so sorting by length first and then by start leaves
			// items ordered by start, with longer items first among equal starts. Events at 9-11
			// and 9-10 come out in that order, so the longer one takes column 0.
			sortDisplayItemCollectionByLength();
			sortDisplayItemCollectionByStart();

			final List<Block> blocks = new ArrayList<Block>();

			for (final DisplayItem item : _items)
			{
				// Blocks are built in one pass. An item joins the newest block if it overlaps that
				// block's whole span, otherwise it opens a new block. Since items arrive sorted by
				// start, no later item can reach back into a block that an earlier item left.
				Block lastBlock = getLastBlock(blocks);

				if (lastBlock == null || !lastBlock.overlapsWith(item))
				{
					lastBlock = new Block();

					blocks.add(lastBlock);
				}

				lastBlock.addDisplayItem(item);
			}

			for (final Block block : blocks)
			{
				// Columns must be assigned here before setupXCoords reads item.getColumn().
				block.process();

				setupXCoords(block, regionWidth, beginX);
			}
		}
	}

	public void clear()
	{
		_hasAbsence = false;
		_items.clear();
	}

	private void calculateYCoords(final DisplayItem item, final int day,
			final float beginY, final float endY, final float hourHeight,
			final float eventHeight, final int beginHour)
	{
		final EventItem eventItem = (EventItem) item;

		final Date startDate = eventItem.getStartDate();
		final Date endDate = eventItem.getEndDate();
		final int startHour = startDate.getHours();
		final int startMinutes = startDate.getMinutes();
		final int startDay = startDate.getDate();

		final int endHour = endDate.getHours();
		final int endMinutes = endDate.getMinutes();
		final int endDay = endDate.getDate();

		// The defaults cover the whole region, so a multi-day event on a day that is neither its
		// start day nor its end day fills the day from beginY to endY.
		float beginItemY = beginY;
		float endItemY = endY;

		final float startMinutesHeight = CalendarMeasure.calculateMinutesHeight(
				startMinutes, hourHeight);
		// Hours are counted from the first shown hour. With beginHour 8, hourHeight 60 and a start
		// at 9, this is 60 before the minutes part and 1 are added.
		float startItemHeight = (startHour - beginHour) * hourHeight;

		final float endMinutesHeight = CalendarMeasure.calculateMinutesHeight(
				endMinutes, hourHeight);
		float endItemHeight = (endHour - beginHour) * hourHeight;

		// Events spanning several days are clipped to the shown day.
		if (startDay != endDay)
		{
			// On the start day the event runs from its start time to the bottom of the region; on
			// the end day it runs from the top to its end time.
			if (day == startDay)
			{
				startItemHeight += startMinutesHeight + 1;

				beginItemY = beginItemY + startItemHeight;
			}
			else if (day == endDay)
			{
				endItemHeight += endMinutesHeight + 1;

				endItemY = beginItemY + endItemHeight;
			}
		}
		else
		{
			startItemHeight += startMinutesHeight + 1;
			beginItemY = beginItemY + startItemHeight;

			endItemHeight += endMinutesHeight + 1;
			endItemY = beginY + endItemHeight;
		}

		eventItem.setBeginY(beginItemY);

		// Short events are stretched downward from their top to at least eventHeight, so a
		// 10-minute event still gets the full minimum height.
		if (endItemY - beginItemY < eventHeight)
		{
			endItemY = beginItemY + eventHeight;
		}

		eventItem.setEndY(endItemY);
	}

	private void setupXCoords(final Block block, final float regionWidth,
			final float beginX)
	{
		// Every column in a block gets the same width. With regionWidth 300 and 3 columns, an item
		// in column 2 spans beginX+200 to beginX+300; items never widen into free neighbouring
		// columns.
		final float columnWidth = regionWidth / block.getColumnCount();

		for (final Iterator<DisplayItem> itemIterator = block.itemIterator(); itemIterator
				.hasNext();)
		{
			final DisplayItem item = itemIterator.next();
			final float currentColumnBeginX = item.getColumn().getId()
					* columnWidth + beginX;

			item.setBeginX(currentColumnBeginX);
			item.setEndX(currentColumnBeginX + columnWidth);
		}
	}

	private void sortDisplayItemCollectionByStart()
	{
		Collections.sort(_items, _displayItemByStartComparator);
	}

	private void sortDisplayItemCollectionByLength()
	{
		Collections.sort(_items, _displayItemByLengthDescComparator);
	}

	private Block getLastBlock(final List<Block> blocks)
	{
		// Returns null while there are no blocks, which process treats as the signal to open the
		// first block.
		Block lastBlock;
		final int blocksSize = blocks.size();

		if (blocksSize == 0)
		{
			lastBlock = null;
		}
		else
		{
			lastBlock = blocks.get(blocksSize - 1);
		}

		return lastBlock;
	}
}
