package callback;

import android.view.View;

/**
 * Long click on a list row, with the row's adapter position. Returns true when consumed.
 */
public interface ItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
