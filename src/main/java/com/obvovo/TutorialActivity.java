/*
 * Shows the tutorial slides in one of two modes chosen by intent extras. When the user is done, it
 * either returns to the caller or moves on to contact sync or the contacts screen. The walkthrough
 * mode uses the newer layout, a start button that advances slides and a page callback that
 * relabels the button on the last slide. The other mode uses the older layout and leaves on the
 * first button press.
 */
package com.obvovo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.obvovo.locator.ServiceLocator;
import com.obvovo.service.ContactSyncManager;
import com.obvovo.utils.AppUtils;

/**
 * Show the Tutorial view
 */
public class TutorialActivity extends BaseActivity implements CirclePageIndicator.a_2 {

    protected static final String TAG = TutorialActivity.class.getSimpleName();

    private ViewPager pager;

    private CirclePageIndicator indicator;

    private TutorialPagerAdapter pagerAdapter;

    private TextView startButton;

    /**
     * Both flags default to false when the intent has no extras.
     */
    private boolean walkthroughMode;

    private boolean finishGoesBack;

    private ContactSyncManager syncManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            walkthroughMode = bundle.getBoolean("com.obvovo.extra.WALKTHROUGH", false);
            finishGoesBack = bundle.getBoolean("com.obvovo.extra.WHEN_FINISH_GO_BACK", false);
        }

        // Only this branch sets startButton, gives the adapter a finish listener and registers
        // this activity as the indicator callback.
        if (walkthroughMode) {
            setContentView(R.layout.wave_slide_pager);

            startButton = (TextView) findViewById(R.id.button_start);

            pagerAdapter = new TutorialPagerAdapter(
                    getSupportFragmentManager(), true);
            pagerAdapter.setListener(adapterListener);

            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(pagerAdapter);

            indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            indicator.setCallback(this);
            indicator.setViewPager(pager);
        } else {
            setContentView(R.layout.wave_slide_pager_old);
            getSupportActionBar().hide();

            pagerAdapter = new TutorialPagerAdapter(
                    getSupportFragmentManager(), false);

            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(pagerAdapter);

            indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(pager);
        }

        syncManager = ServiceLocator.getInstance().getContactSyncManager();

        AppUtils.setupUi(findViewById(R.id.container), this);
    }

    TutorialPagerAdapter.OnTutorialFinishedListener adapterListener = new TutorialPagerAdapter.OnTutorialFinishedListener() {

        @Override
        public void onTutorialFinished() {
            logout();
        }
    };

    public void onClickNext(View v) {
        if (walkthroughMode) {
            // On the last page, for example page 3 of 4, it leaves; otherwise it scrolls one page
            // forward with animation.
            int page = pager.getCurrentItem();
            // If it is the last slide, do the action:
            if (page == pagerAdapter.getCount() - 1) {
                logout();
            } else {
                pager.setCurrentItem(page + 1, true);
            }
        } else {
            logout();
        }
    }

    private void logout() {
        // Finishes only when the caller asked to go back. Otherwise it opens the sync screen when
        // the manager still needs a sync, or else the contacts screen, and this activity stays
        // open underneath.
        if (finishGoesBack) {
            finish();
        } else {
            if (syncManager.needsSync()) {
                Intent intent = new Intent(this,
                        SyncContactActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ContactsActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void a(int position) {
        // The limit comes from the adapter's page-count constant for the current mode. With a
        // count of 4, position 3 shows the start-waving label and every other position shows the
        // next label.
        int limit = walkthroughMode ? TutorialPagerAdapter.PAGE_COUNT_WALKTHROUGH : TutorialPagerAdapter.PAGE_COUNT_OLD;
        if (position == limit - 1) {
            startButton.setText(getResources().getString(
                    R.string.tutorial_walkthough_start_waving));
        } else {
            startButton.setText(getResources().getString(R.string.next_tutorial));
        }
    }

}
