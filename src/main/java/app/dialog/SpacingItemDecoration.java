package app.dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the items of a horizontal list: each item but the first is pushed right by the
 * spacing. The optional second value is kept after the last item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;
    public final int endSpacing;

    public SpacingItemDecoration(int spacing) {
        this(spacing, 0);
    }

    public SpacingItemDecoration(int spacing, int endSpacing) {
        this.spacing = spacing;
        this.endSpacing = endSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position > 0) {
            outRect.left = spacing;
        }
        if (position == state.getItemCount() - 1) {
            outRect.right = endSpacing;
        }
    }
}
