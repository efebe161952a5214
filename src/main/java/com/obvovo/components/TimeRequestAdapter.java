/*
 * Feeds a pager with one page per time request, each page a fragment showing the request's
 * duration and a status icon. The adapter holds the list given to its constructor. For each
 * position the pager asks for, it builds a RequestTimeFragment whose only input is that item,
 * carried as a Serializable in the fragment's arguments. The fragment reads the item back in
 * onCreate and formats its time into value and unit parts. onCreateView then lays those parts out,
 * draws a one-year duration as a symbol, and picks the icon from the item's state and active flag.
 */
package com.obvovo.components;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.di.AppComponent;
import com.obvovo.R;
import com.obvovo.data.helper.entity.TimeWithUnit;
import app.core.DisplayHelper;
import app.core.WaveFormatter;
import app.core2.TimeTextFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TimeRequestAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept as the caller's list reference, so getCount and getItem read it at call time, and
     * positions index straight into it.
     */
    private ArrayList<TimeRequestItem> items;

    public TimeRequestAdapter(FragmentManager fm, ArrayList<TimeRequestItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each request. Because the item travels in the arguments
        // bundle, a fragment that the state adapter destroys and later restores can still find its
        // item.
        return RequestTimeFragment.newInstance(items.get(position));

    }

    /**
     * Must stay Serializable, because newInstance stores it in the fragment's arguments with
     * putSerializable.
     */
    public static class TimeRequestItem implements Serializable {

        private long time;
        /**
         * A numeric status with no getter, read directly by the fragment's icon switch; 1, 2, 3
         * and 5 are the values it distinguishes.
         */
        private int state;
        private boolean active;

        public TimeRequestItem(long time, int state, boolean active) {
            this.time = time;
            this.state = state;
            this.active = active;
        }

        public long getTime() {
            return time;
        }

        public boolean isActive() {
            return active;
        }
      public  void setState(int state){
            this.state=state;
        }
    }

    public static class RequestTimeFragment extends Fragment {

        private TimeRequestItem requestItem;
        private TimeTextFormatter.TimeParts timeWithUnit;
        private WaveFormatter repository;
        private DisplayHelper screenHelper;

        /**
         * Use this rather than the bare constructor: onCreate reads the item from the arguments
         * under the same key and fails when no arguments are set.
         */
        public static RequestTimeFragment newInstance(TimeRequestItem timeRequestItem) {

            Bundle args = new Bundle();
            args.putSerializable("time_request_item", timeRequestItem);
            RequestTimeFragment fragment = new RequestTimeFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestItem = (TimeRequestItem) getArguments().getSerializable("time_request_item");
            // repository must be assigned before the formatting call below, which depends on it.
            // screenHelper is used only later, inside the sizing Runnable in onCreateView.
            repository = AppComponent.getInstance().getDispatcher();
            screenHelper = AppComponent.getInstance().createBackgroundExecutor();
            timeWithUnit = (TimeTextFormatter.TimeParts) repository.toFormattedDate(requestItem.getTime());
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.time_request_item, container, false);
            TextView digitsView = (TextView) view.findViewById(R.id.tvTimeRequestDigits);
            TextView textView = (TextView) view.findViewById(R.id.tvTimeRequestText);
            ImageView iconView = (ImageView) view.findViewById(R.id.ivTimeRequestIcon);
            // Sizing is deferred to a posted Runnable so it runs after the current pass. The
            // digits' height and text size both become a quarter of the display height in pixels,
            // with integer division: for example 1920 / 4 = 480 px.
            digitsView.post(new Runnable() {
                @Override
                public void run() {
                    int textSize = screenHelper.getContext().getResources().getDisplayMetrics().heightPixels / 4;
                    ViewGroup.LayoutParams layoutParams = digitsView.getLayoutParams();
                    layoutParams.height = textSize;
                    digitsView.setLayoutParams(layoutParams);
                    digitsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            });

            digitsView.setText(timeWithUnit.value);
            textView.setText(timeWithUnit.unit);
            // A year stands for an unlimited request
            if (requestItem.getTime() == TimeUnit.DAYS.toMillis(365)) {
                textView.setText(getString(R.string.wave_conf_request_unlimited));
                digitsView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.wave_symbols_font));
                digitsView.setGravity(Gravity.BOTTOM);
                digitsView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.margin_8));
                digitsView.setText("A");
            }
            // States 2 and 3 always show their own icon. States 1 and 5 show the active icon only
            // when the item is active, and every other value hides the icon, so the icon can be
            // hidden even for a known state.
            switch (requestItem.state) {
                case 2:
                    iconView.setImageResource(R.drawable.ic_wave_waiting_me);
                    break;
                case 3:
                    iconView.setImageResource(R.drawable.ic_wave_waiting_other);
                    break;
                case 1:
                    if (requestItem.isActive()) {
                        iconView.setImageResource(R.drawable.ic_wave_active);
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    if (requestItem.isActive()) {
                        iconView.setImageResource(R.drawable.ic_wave_active);
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    iconView.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
