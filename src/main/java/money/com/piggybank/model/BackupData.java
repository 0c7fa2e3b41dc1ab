/*
 * Bundles plans, their saving records, user preferences and timeline records into one container
 * with no logic of its own.
 */
package money.com.piggybank.model;

import java.util.ArrayList;

public class BackupData {
    public ArrayList<TablePlan> plans;
    public ArrayList<TableSavingData> savingData;
    public UserPref userPref;
    public ArrayList<TimelineEntry> records;
}
