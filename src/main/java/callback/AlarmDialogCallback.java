package callback;

/**
 * Outcome of the reminder-hour dialog. The dialog reports onEnable (hour stored, reminder on),
 * onDisable (reminder off) and onCancel (closed without a choice); by default each one reaches the
 * names the callers implement for it.
 */
public interface AlarmDialogCallback {

    default void onEnable() {
        onAlarmSet();
        onTimeSet();
        onConfirm();
        onSwitchChanged();
        onDismiss();
    }

    default void onDisable() {
        onAlarmCancel();
        onSwitchChanged();
        onDismiss();
    }

    default void onCancel() {
        onAlarmDismiss();
        onDismiss();
    }

    default void onAlarmSet() {
    }

    default void onAlarmCancel() {
    }

    default void onAlarmDismiss() {
    }

    default void onTimeSet() {
    }

    default void onConfirm() {
    }

    default void onSwitchChanged() {
    }

    default void onDismiss() {
    }
}
