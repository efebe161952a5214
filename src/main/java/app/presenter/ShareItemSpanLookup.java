/*
 * Gives share items two grid spans and every other item one.
 */
package app.presenter;

import androidx.recyclerview.widget.GridLayoutManager;

import com.obvovo.data.entity.MainContact;

import java.util.List;

public class ShareItemSpanLookup extends GridLayoutManager.SpanSizeLookup {

    public final List items;

    public ShareItemSpanLookup(WavePresenter presenter, List items) {
        this.items = items;
    }

    @Override
    public int getSpanSize(int position) {
        // Positions at or past the list end fall back to 1: with three items, position 3 gets span
        // 1.
        return position < items.size() && ((MainContact) items.get(position)).isShareItem() ? 2 : 1;
    }

}
