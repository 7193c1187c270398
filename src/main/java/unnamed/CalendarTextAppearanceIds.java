/*
 * Holds three int constants for the calendar widget's date, header and weekday text appearances,
 * each assigned once in the static initializer.
 */
package unnamed;

public abstract class CalendarTextAppearanceIds {
  public static final int TextAppearance_MaterialCalendarWidget_Date;
  public static final int TextAppearance_MaterialCalendarWidget_Header;
  public static final int TextAppearance_MaterialCalendarWidget_WeekDay;

  static  {
    TextAppearance_MaterialCalendarWidget_Date = 2132083308;
    TextAppearance_MaterialCalendarWidget_Header = 2132083309;
    TextAppearance_MaterialCalendarWidget_WeekDay = 2132083310;
  }
}
