package money.com.piggybank.model;

import java.util.ArrayList;

/**
 * State of one day cell of MenuAct's month grid. day is the day of month shown in the cell, also
 * for the leading and trailing cells of the neighbouring months, which keep inMonth false.
 */
public class CalendarCellStatus {

    public enum CellType {
        NONE,
        YET,
        ALREADY
    }

    public CellType cellType;
    public int day;
    public boolean inMonth;
    public boolean inTodayRow;
    public boolean isSelected;
    public boolean isToday;
    public ArrayList<DataPlan> plans;
}
