package money.com.piggybank.version_3_0.model;

/**
 * Holder of the save-button states of a calendar plan cell.
 */
public class CalendarPlanCellSaveBtnState {

    /**
     * Save-button state of one calendar plan cell.
     */
    public enum Type {
        NONE,

        // 尚未到存錢日
        YET,
        // 尚未到存錢日，但是使用者事先動作要先存
        YET_AWAIT_CONFIRM,
        // 已經存錢。
        ALREADY,

        // 該日期在未來甚至不是存錢日。
        FUTURE,
        // 完成
        IS_FINISH,
    }
}
