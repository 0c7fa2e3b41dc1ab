package callback;

import java.util.ArrayList;

import money.com.piggybank.model.TablePlan;

/**
 * Outcome of the multi-save dialog. The dialog reports onSaved and onCancel.
 */
public interface SaveResultCallback {

    void onSaveSucceeded(boolean showPlanComplete, ArrayList<TablePlan> plans, String message);

    void onSaveCancelled();

    default void onSaved(boolean showPlanComplete, ArrayList<TablePlan> plans, String message) {
        onSaveSucceeded(showPlanComplete, plans, message);
    }

    default void onCancel() {
        onSaveCancelled();
    }
}
