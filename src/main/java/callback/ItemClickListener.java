package callback;

import android.view.View;

/**
 * Click on a list row, with the row's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
