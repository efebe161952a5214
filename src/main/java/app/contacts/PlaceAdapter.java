/*
 * Lists places with their name and address, and reports row taps to a shared clickListener
 * attached when each row is created. A row fades in only when its position is higher than any
 * position animated so far, so scrolling back to earlier rows does not replay the effect.
 */
package app.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;
import com.obvovo.data.entity.Place;

import java.util.List;

import app.alphabet.ViewInflater;

/**
 * Adapter that shows place search results in a list.
 *
 * @see Place
 */
public class PlaceAdapter extends RecyclerView.Adapter {

    public View.OnClickListener clickListener;
    public Context context;
    /**
     * Starts at -1 so position 0 animates. For example, binding 0, 1, 2 animates each and leaves
     * 2; binding 1 again does nothing; binding 3 animates and stores 3.
     */
    public int lastAnimatedPosition = -1;
    public List<Place> places;

    public PlaceAdapter(List<Place> places, View.OnClickListener clickListener, Context context) {
        this.places = places;
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The places list must be non-null, since its size is read directly.
        return places.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        PlaceViewHolder viewHolder = (PlaceViewHolder) holder;

        viewHolder.title.setText(places.get(position).getName());

        viewHolder.subtitle.setText(places.get(position).getAddress());

        View v = holder.itemView;

        // The counter is never reset, so after the list is replaced, new items at positions
        // already passed do not animate.
        if (position > lastAnimatedPosition) {
            v.startAnimation(
                    AnimationUtils.loadAnimation(
                            context,
                            android.R.anim.fade_in));

            lastAnimatedPosition = position;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = ViewInflater.inflate(parent, R.layout.search_item, parent, false);

        // Attached once per created row; the handler must find the item from the view it receives.
        row.setOnClickListener(clickListener);

        return new PlaceViewHolder(row);
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;

        public PlaceViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);

            subtitle = itemView.findViewById(R.id.tvSubtitle);
        }
    }

}
