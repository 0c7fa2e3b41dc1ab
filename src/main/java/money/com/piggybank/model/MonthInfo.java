package money.com.piggybank.model;

/**
 * Layout of the month shown in MenuAct's 7-column grid. Months are Calendar.MONTH values (0-based);
 * cells and columns are 0-based, with Sunday in column 0. MenuAct.updateMonthInfo fills the month
 * fields and buildCalendarCells the today and selected cell fields.
 */
public class MonthInfo {

    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;

    public int todayYear;
    public int todayMonth;
    public int todayDay;

    /** Weekday of day 1, 0 for Sunday. */
    public int firstWeekday;
    public int daysInMonth;
    public int prevMonthDays;

    /** Number of leading cells that belong to the previous month. */
    public int firstOffset;
    /** Cell of day 1. */
    public int firstCell;
    /** Cell of the last day of the month. */
    public int lastCell;
    public int nextMonthFirstCell;

    public int todayCell;
    public int todayColumn;
    public int todayRowStart;
    public int todayRowEnd;

    public int selectedCell;
    public int selectedColumn;
    public int selectedRowStart;
    public int selectedRowEnd;

    /** Row of the cell last matched in buildCalendarCells. */
    public int row;
}
