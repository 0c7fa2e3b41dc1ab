/*
 * Pairs a TablePlan with its status Type; both fields start null.
 */
package money.com.piggybank.model;

public class DataPlan {

	public enum Type {
		NONE,
		YET,
		YET_AWAIT_CONFIRM,
		ALREADY,
		FUTURE,
		IS_FINISH
	}

	public TablePlan tablePlan;
	public Type type;
}
