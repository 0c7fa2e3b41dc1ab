/*
 * Holds one row tagged RECORD or LOG, together with a timeline entry and saving data, all stored
 * exactly as passed in.
 */
package money.com.piggybank.model;

public class RecordItem {

	public enum Type {
		RECORD, LOG
	}

	public TimelineEntry timelineEntry;
	public TableSavingData savingData;
	public Type type;

	public RecordItem(Type type, TimelineEntry timeline,
			TableSavingData savingData) {
		super();
		this.type = type;
		this.timelineEntry = timeline;
		this.savingData = savingData;
	}
}
