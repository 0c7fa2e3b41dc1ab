// Stand-in for the unserved calendarview library: one day of the calendar (year, month 1-12, day).
package com.haibin.calendarview;

import java.io.Serializable;

/**
 * Holds one day as a year, a month (1-12) and a day, and equality and hash use those three alone.
 * The library's Calendar also carries scheme, lunar and week data, which this stub leaves out.
 */
public class Calendar implements Serializable {

    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** Start of this day in the default time zone. */
    public long getTimeInMillis() {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        return date.getTimeInMillis();
    }

    static Calendar of(java.util.Calendar date) {
        Calendar calendar = new Calendar();
        calendar.year = date.get(java.util.Calendar.YEAR);
        calendar.month = date.get(java.util.Calendar.MONTH) + 1;
        calendar.day = date.get(java.util.Calendar.DAY_OF_MONTH);
        return calendar;
    }

    static Calendar copyOf(Calendar other) {
        Calendar calendar = new Calendar();
        calendar.year = other.year;
        calendar.month = other.month;
        calendar.day = other.day;
        return calendar;
    }

    boolean isSameMonth(int year, int month) {
        return this.year == year && this.month == month;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar other = (Calendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
