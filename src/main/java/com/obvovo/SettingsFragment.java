/*
 * Builds a settings panel of clickable rows in code and forwards most row clicks to the hosting
 * activity, which must implement SettingsListener. onAttach casts the activity and announces the
 * fragment, then onCreateView inflates the layout and populateRows adds each row and the two
 * collapsible panels in display order. The TV spots and About rows expand their own panel and
 * close the other one. The Legal and FAQ subrows open pages through openUrl, and the video
 * thumbnails go to playVideo. animatePanel and isPanelShown let the host slide the whole panel in
 * or out and ask whether it is visible.
 */
package com.obvovo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;

/**
 * Drop Down Menu Panel with the settings rows.
 */
public class SettingsFragment extends Fragment {

    /**
     * Interface for the listener to the Settings Fragment
     */
    public interface SettingsListener {
        // Listener of this Fragment must implement this method to pass panel
        // reference with the activity.
        void onFragmentAttached(SettingsFragment panel);

        void openUrl(String url);

        void playVideo(String url);

        void onWalkthroughClicked();

        void onChooseWayClicked();

        void onCloseClicked();

        void onInviteClicked();
    }

    /**
     * Row constants select a row's behaviour in the click listener; they are not positions, since
     * the invite row (4) is shown third.
     */
    private final int WALKTHROUGH_ROW = 0;
    private final int CHOOSE_WAY_ROW = 1;
    private final int TV_SPOTS_ROW = 2;
    private final int ABOUT_ROW = 3;
    private final int INVITE_ROW = 4;

    /**
     * Set in onCreateView; while it is null, animatePanel does nothing and isPanelShown returns
     * false.
     */
    private View rootView;

    /**
     * Each panel row is kept next to its panel so one panel's click handler can close the other by
     * clicking that row.
     */
    private View tvSpotsRow, tvSpotsPanel;
    private View aboutRow, aboutPanel;

    private SettingsListener listener;

    public SettingsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement SettingsListener fails here, after the error is logged,
        // with an AssertionError wrapping the ClassCastException, instead of failing later on a
        // click.
        try {
            listener = (SettingsListener) activity;
            listener.onFragmentAttached(this);
        } catch (ClassCastException e) {
            Logger.error("SettingsFragment", "Activity "
                    + activity.getClass().getSimpleName()
                    + " must implement "
                    + SettingsListener.class.getSimpleName());
            throw new AssertionError(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        populateRows(v);
        this.rootView = v;
        return v;
    }

    private void populateRows(View v) {
        ViewGroup c = (ViewGroup) v.findViewById(R.id.container);
        // Clears the container first so running this again does not duplicate rows.
        c.removeAllViews();

        // Each panel is added right after its own row, so it expands below it; the close row comes
        // last.
        addRow(v, c, R.string.walkthrough, WALKTHROUGH_ROW);
        addRow(v, c, R.string.choose_the_way_you_wave, CHOOSE_WAY_ROW);
        addRow(v, c, R.string.invite_facebook, INVITE_ROW);
        tvSpotsRow = addRow(v, c, R.string.tv_spots, TV_SPOTS_ROW);
        tvSpotsPanel = addTvSpotsContent(v, c);
        aboutRow = addRow(v, c, R.string.about, ABOUT_ROW);
        aboutPanel = addAboutContent(v, c);
        addCloseRow(v, c);
    }

    private View addRow(View v, ViewGroup c, int textId, int row) {
        return addExpandableRow(v, c, textId, R.color.wave_grey_light, row);
    }

    /**
     * Inflates one row straight into c, then looks it up by id from the root v. This lookup finds
     * the new row only because every earlier row had its ids reset to NO_ID at the end of this
     * method, so the returned container is always the latest one. colorId sets the title colour.
     * The two expandable rows start with a down arrow, while the others get a right arrow.
     */
    private View addExpandableRow(View v, ViewGroup c, int textId, int colorId,
                                  final int row) {
        LayoutInflater.from(getActivity()).inflate(R.layout.wave_settings_row,
                c);
        final View container = v.findViewById(R.id.container_row);

        final TextView tv = (TextView) v.findViewById(R.id.text_name);
        tv.setText(textId);
        tv.setTextColor(getResources().getColor(colorId));

        final ImageView iv = (ImageView) v.findViewById(R.id.indicator);
        if (row == ABOUT_ROW || row == TV_SPOTS_ROW) {
            iv.setImageResource(R.drawable.ic_arrow_down);
        } else {
            iv.setImageResource(R.drawable.ic_expandable_arrow_right);
        }

        container.setOnClickListener(createRowClickListener(row, iv));

        // Clearing the ids lets the next addExpandableRow or addCloseRow find its own freshly
        // inflated views; without it, findViewById would return this row again.
        tv.setId(View.NO_ID);
        container.setId(View.NO_ID);
        iv.setId(View.NO_ID);
        return container;
    }

    private View.OnClickListener createRowClickListener(
            final int row, final ImageView iv) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The walkthrough, choose-way and invite rows call the listener only when one is
                // attached, and the invite row records an invite event first. The two panel rows
                // toggle their panel and arrow.
                switch (row) {
                    case WALKTHROUGH_ROW:
                        if (listener != null)
                            listener.onWalkthroughClicked();
                        break;
                    case CHOOSE_WAY_ROW:
                        if (listener != null)
                            listener.onChooseWayClicked();
                        break;
                    case TV_SPOTS_ROW:
                        if (tvSpotsPanel.getVisibility() == View.VISIBLE) {
                            tvSpotsPanel.setVisibility(View.GONE);
                            iv.setImageResource(R.drawable.ic_arrow_down);
                        } else {
                            // Clicking the About row runs that row's own listener, which hides the
                            // About panel and resets its arrow before this panel opens, so at most
                            // one panel is visible.
                            if (aboutPanel.getVisibility() == View.VISIBLE) {
                                // If another panel is open, and a new one is
                                // opened, close the other:
                                aboutRow.performClick();
                            }

                            ErrorReporter.track("Click on 'Tv Spots'").send();
                            tvSpotsPanel.setVisibility(View.VISIBLE);
                            iv.setImageResource(R.drawable.ic_arrow_up);
                        }
                        break;
                    case ABOUT_ROW:
                        if (aboutPanel.getVisibility() == View.VISIBLE) {
                            aboutPanel.setVisibility(View.GONE);
                            iv.setImageResource(R.drawable.ic_arrow_down);
                        } else {
                            // Same rule in the other direction: an open TV spots panel is closed
                            // through its row before About opens.
                            if (tvSpotsPanel.getVisibility() == View.VISIBLE) {
                                // If another panel is open, and a new one is
                                // opened, close the other:
                                tvSpotsRow.performClick();
                            }

                            ErrorReporter.track("Click on 'About'").send();
                            aboutPanel.setVisibility(View.VISIBLE);
                            iv.setImageResource(R.drawable.ic_arrow_up);
                        }
                        break;
                    case INVITE_ROW:
                        if (listener != null) {
                            ErrorReporter.trackInvite();
                            listener.onInviteClicked();
                        }
                        break;

                    default:
                        createRowClickListener(WALKTHROUGH_ROW, iv);
                }
            }
        };
    }

    /**
     * Adds the About panel, hidden, after its row and fills it with a version line and the Legal
     * and FAQ subrows.
     */
    private View addAboutContent(View v, ViewGroup c) {
        View content = LayoutInflater.from(getActivity()).inflate(
                R.layout.wave_settings_about_content, c, false);
        c.addView(content);

        content.setVisibility(View.GONE);

        // Fallback kept when the package manager can't find this package's info, so the line then
        // reads "Wave 2".
        String versionName = "2";
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getActivity()
                    .getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore it
        }

        TextView tv = (TextView) v.findViewById(R.id.text_version);
        tv.setText("Wave " + versionName);

        // Both subrows use the same container_row and text_name ids, so those views are searched
        // inside each subrow to keep them apart.
        View subrow = v.findViewById(R.id.subrow_legal);
        // Tracks the click even when no listener is attached, then asks the host to open the legal
        // page.
        subrow.findViewById(R.id.container_row).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ErrorReporter.track("Click on 'Legal'").send();
                        if (listener != null)
                            listener.openUrl("http://www.app.example/m/privacy.php");
                    }
                });
        tv = (TextView) subrow.findViewById(R.id.text_name);
        tv.setText(R.string.legal);
        tv.setTextColor(getResources().getColor(R.color.wave_grey_light));

        subrow = v.findViewById(R.id.subrow_faq);
        subrow.findViewById(R.id.container_row).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ErrorReporter.track("Click on 'FAQ'").send();
                        if (listener != null)
                            listener.openUrl("http://app.example/m/faq.php");
                    }
                });

        tv = (TextView) subrow.findViewById(R.id.text_name);
        tv.setText(R.string.faq);
        tv.setTextColor(getResources().getColor(R.color.wave_grey_light));

        return content;
    }

    /**
     * Adds the TV spots panel, hidden, and gives each of the two video thumbnails a listener that
     * asks the host to play its video.
     */
    private View addTvSpotsContent(View v, ViewGroup c) {
        View content = LayoutInflater.from(getActivity()).inflate(
                R.layout.wave_settings_tvspots_content, c, false);
        c.addView(content);

        content.setVisibility(View.GONE);

        ImageView iv = (ImageView) v.findViewById(R.id.img_video1);
        iv.setOnClickListener(createVideoClickListener("https://media.example/videos/Video1.mp4"));

        iv = (ImageView) v.findViewById(R.id.img_video2);
        iv.setOnClickListener(createVideoClickListener("https://media.example/videos/Video2.mp4"));

        return content;
    }

    /**
     * The url is captured per listener, so each thumbnail plays its own file.
     */
    private View.OnClickListener createVideoClickListener(final String url) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.playVideo(url);
            }
        };
    }

    /**
     * Uses the same lookup-then-clear-id approach as addExpandableRow, for the final row that asks
     * the host to close the panel.
     */
    private View addCloseRow(View v, ViewGroup c) {
        LayoutInflater.from(getActivity()).inflate(
                R.layout.wave_settings_row_close, c);
        final View container = v.findViewById(R.id.container_row_close);

        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCloseClicked();
            }
        });

        container.setId(View.NO_ID);
        return container;
    }

    /**
     * Acts only once onCreateView has set rootView. When showing, the root becomes visible from
     * inside the listener passed to the animation call, not before it. Hiding with goesDown sets
     * it GONE at once; otherwise it is set GONE inside the listener of the slide-out call.
     */
    public void animatePanel(boolean show, boolean goesDown) {
        if (rootView != null) {
            if (show) {
                com.b.a.a.c_2.a(com.b.a.a.b_2.SlideInDown).a(500L)
                        .a(new com.d.a.a_2.a_3() {

                            @Override
                            public void c(com.d.a.a_2 animation) {
                                // Do nothing
                            }

                            @Override
                            public void b(com.d.a.a_2 animation) {
                                // Do nothing
                            }

                            @Override
                            public void a(com.d.a.a_2 animation) {
                                rootView.setVisibility(View.VISIBLE);
                            }
                        }).a(rootView);
            } else {
                // Hide at once, without animation
                if (goesDown) {
                    rootView.setVisibility(View.GONE);
                } else {
                    com.b.a.a.c_2.a(com.b.a.a.b_2.SlideOutUp).a(500L)
                            .a(new com.d.a.a_2.a_3() {

                                @Override
                                public void c(com.d.a.a_2 animation) {
                                    // Do nothing
                                }

                                @Override
                                public void b(com.d.a.a_2 animation) {
                                    rootView.setVisibility(View.GONE);
                                }

                                @Override
                                public void a(com.d.a.a_2 animation) {
                                    // Do nothing
                                }
                            }).a(rootView);
                }
            }
        }
    }

    /**
     * False before the view exists and whenever the root is invisible or gone.
     */
    public boolean isPanelShown() {
        return (rootView != null && rootView.getVisibility() == View.VISIBLE);
    }
}
