package custom_class;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Measures the list to the height of all its rows and never scrolls it itself, so it moves with
 * the page's ScrollView.
 */
public class FullHeightLinearLayoutManager extends LinearLayoutManager {

    public FullHeightLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
