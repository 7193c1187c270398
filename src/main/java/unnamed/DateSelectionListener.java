package unnamed;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * A listener to capture date selection
 */
public interface DateSelectionListener {
    /**
     * Called when the selection of a date changes on the calendar
     */
    void onDateSelected(MaterialCalendarView calendarWidget, CalendarDay dateSelected, boolean selected);
}
