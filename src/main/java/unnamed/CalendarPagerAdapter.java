/*
 * Pages a MaterialCalendarView one month per position. createIndexer builds a MonthIndexer over
 * the allowed range, getItem turns a position into the first day of that month, and createView
 * builds a DayView for it using the view's first day of week. indexOf and indexOfDay go the other
 * way, turning a DayView's date back into a position through the same indexer.
 */
package unnamed;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class CalendarPagerAdapter extends BasePagerAdapter
{
    /**
     * Create an adapter for paging
     *
     * @param mcv View being controlled
     */
    public CalendarPagerAdapter(MaterialCalendarView mcv)
    {
        super(mcv);
    }

    public int indexOfDay(DayView dayView)
    {
        return getIndexer().indexOf(dayView.getDate());
    }

    @Override
    public DayView createView(int position)
    {
        return new DayView(calendarView, getItem(position), calendarView.getFirstDayOfWeek());
    }

    @Override
    public int indexOf(com.prolificinteractive.materialcalendarview.b object)
    {
        // The cast assumes a DayView, which isInstanceOfView tests for; any other object throws
        // ClassCastException.
        final DayView dayView = (DayView) object;
        return indexOfDay(dayView);
    }

    @Override
    public boolean isInstanceOfView(Object object)
    {
        return object instanceof DayView;
    }

    @Override
    public Indexer createIndexer(CalendarDay min, CalendarDay max)
    {
        return new MonthIndexer(min, max);
    }

    public static class MonthIndexer implements Indexer
    {
        public ItemCache cache;

        /**
         * first month in the range
         */
        public final CalendarDay firstMonth;

        /**
         * Number of months in the range
         */
        public final int monthCount;

        public MonthIndexer(CalendarDay min, CalendarDay max)
        {
            this.cache = new ItemCache();
            // Day of month is reset to 1, so months are compared by year and month only.
            this.firstMonth = CalendarDay.of(min.getYear(), min.getMonth(), 1);
            final CalendarDay lastMonth = CalendarDay.of(max.getYear(), max.getMonth(), 1);
            // Example: min and max in the same month give index 0, so monthCount is 1.
            this.monthCount = indexOf(lastMonth) + 1;
        }

        @Override
        public int indexOf(CalendarDay day)
        {
            return (day.getYear() - firstMonth.getYear()) * 12 + (day.getMonth() - firstMonth.getMonth());
        }

        @Override
        public CalendarDay getItem(int position)
        {
            // Results are cached per position, so repeated calls return the same instance.
            CalendarDay day = (CalendarDay) cache.get(position);
            if (day != null)
            {
                return day;
            }

            final int yearOffset = position / 12;
            final int monthOffset = position % 12;

            int year = firstMonth.getYear() + yearOffset;
            // Example: firstMonth is month 10 of year Y and position is 3. The offsets are 0 and
            // 3, month 13 wraps to month 1 of Y+1, and indexOf of that day gives 12 + (1 - 10) = 3
            // again.
            int month = firstMonth.getMonth() + monthOffset;

            if (month >= 12)
            {
                year = year + 1;
                month = month - 12;
            }

            day = CalendarDay.of(year, month, 1);
            cache.put(position, day);

            return day;
        }

        @Override
        public int getCount()
        {
            return monthCount;
        }
    }
}
