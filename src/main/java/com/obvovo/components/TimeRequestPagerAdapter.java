/*
 * Pages through time requests, giving each TimeRequestItem its own fragment. getItem serializes
 * the item into the fragment's arguments, and the fragment reads it back in onCreate. There it
 * takes a formatter and a display helper from AppComponent and splits the duration into value and
 * unit. onCreateView then shows these with a status icon chosen from the item's state and active
 * flag.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obvovo.R;

import app.core.DisplayHelper;
import app.core.WaveFormatter;
import app.core2.TimeTextFormatter;
import app.di.AppComponent;
import app.model.PersistableData;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeRequestPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Public and shared with the caller; getCount and getItem read it directly, so a requested
     * position must lie within its current size.
     */
    public ArrayList<TimeRequestItem> timeRequests;

    public TimeRequestPagerAdapter(FragmentManager fragmentManager, ArrayList<TimeRequestItem> timeRequests) {
        super(fragmentManager);
        this.timeRequests = timeRequests;
    }

    @Override
    public int getCount() {
        return timeRequests.size();
    }

    @Override
    public Fragment getItem(int position) {
        TimeRequestItem item = timeRequests.get(position);
        int defaultType = TimeRequestFragment.DEFAULT_TYPE;
        Bundle bundle = new Bundle();
        // The item travels in the arguments Bundle, which the fragment manager keeps when it
        // recreates a fragment, rather than through a constructor.
        bundle.putSerializable(TimeRequestFragment.ARG_TIME_REQUEST_ITEM, item);
        Fragment timeRequestFragment = new TimeRequestPagerAdapter.TimeRequestFragment();
        timeRequestFragment.setArguments(bundle);
        return timeRequestFragment;
    }

    /**
     * Serializable so it can be stored in a Bundle with putSerializable.
     */
    public static class TimeRequestItem implements Serializable {
        public long duration;
        public int state;
        public boolean active;

        public TimeRequestItem(long duration, int state, boolean active) {
            this.duration = duration;
            this.state = state;
            this.active = active;
        }
    }

    public static class TimeRequestFragment extends Fragment {
        public static final String ARG_TIME_REQUEST_ITEM = "time_request_item";
        public static final int DEFAULT_TYPE = 0;
        public TimeRequestPagerAdapter.TimeRequestItem timeRequestItem;
        public WaveFormatter formatter;
        public DisplayHelper displayHelper;
        public PersistableData timeParts;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Assumes the fragment came from getItem; without arguments, bundle is null and the
            // next line throws.
            Bundle bundle = getArguments();
            timeRequestItem = (TimeRequestItem) bundle.getSerializable(ARG_TIME_REQUEST_ITEM);
            formatter = AppComponent.getInstance().getDispatcher();
            displayHelper = AppComponent.getInstance().createBackgroundExecutor();
            // Computed once per fragment instance and reused by every onCreateView.
            timeParts = formatter.toFormattedDate(timeRequestItem.duration);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.time_request_item, container, false);
            TextView digitsView = view.findViewById(R.id.tvTimeRequestDigits);
            TextView textView = view.findViewById(R.id.tvTimeRequestText);
            ImageView iconView = view.findViewById(R.id.ivTimeRequestIcon);
            // Posted so it runs after the view is attached and its layout params exist. A quarter
            // of the screen width is used as both the height and the pixel text size; for example,
            // a width of 1080 gives 270.
            digitsView.post(new Runnable() {
                @Override
                public void run() {
                    int size = displayHelper.screenWidth() / 4;
                    ViewGroup.LayoutParams layoutParams = digitsView.getLayoutParams();
                    layoutParams.height = size;
                    digitsView.setLayoutParams(layoutParams);
                    digitsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            });
            // The cast requires toFormattedDate to return TimeTextFormatter.TimeParts; any other
            // type throws ClassCastException.
            digitsView.setText(((TimeTextFormatter.TimeParts) timeParts).value);
            textView.setText(((TimeTextFormatter.TimeParts) timeParts).unit);
            // 365 days in milliseconds marks an unlimited duration
            if (timeRequestItem.duration == 31536000000L) {
                textView.setText(getString(R.string.wave_conf_request_unlimited));
                // For the unlimited duration, the number is replaced by a single glyph in the
                // symbol font, aligned to the bottom with margin_8 bottom padding.
                digitsView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.wave_symbols_font));
                digitsView.setGravity(Gravity.BOTTOM);
                digitsView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.margin_8));
                digitsView.setText("A");
            }
            // States 1 and 5 show the active icon only when active is true and hide it otherwise.
            // States 2 and 3 always show a waiting icon, and any other state hides the icon.
            switch (timeRequestItem.state) {
                case 1:
                    if (timeRequestItem.active) {
                        iconView.setImageResource(R.drawable.ic_wave_active);
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    iconView.setImageResource(R.drawable.ic_wave_waiting_me);
                    break;

                case 3:
                    iconView.setImageResource(R.drawable.ic_wave_waiting_other);
                    break;

                case 5:
                    if (timeRequestItem.active) {
                        iconView.setImageResource(R.drawable.ic_wave_active);
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    iconView.setVisibility(View.GONE);
                    break;
            }
            return view;
        }
    }
}
