/*
 * Runs the wave list screen as a fragment. It binds its widgets, wires their clicks to a
 * WavePresenter, and exposes public methods through which the presenter and the host activity
 * drive the UI. onCreateView sets up and loads data. A contact-sync listener is registered only
 * between onResume and onPause, and an onViewReady that came too early is replayed once the view
 * exists. The add button switches between the wave grid and an options panel with paired slide
 * animations. Walkthrough tooltips are placed at the on-screen position of the list item found by
 * a fixed view tag.
 */
package com.obvovo.view;

import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.AlertDialogBuilder;
import com.obvovo.components.AvatarImageView;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.helper.Walkthrough;
import com.obvovo.navigator.ProfileNavigator;
import com.obvovo.presenter.WavePresenter;
import com.obvovo.receivers.ContactSyncManager;
import com.obvovo.usesCase.error.WaveErrors;
import com.obvovo.view.adapter.WaveListAdapter;

import java.util.ArrayList;
import java.util.List;

public class WaveViewImpl extends BaseViewImpl<WavePresenter> implements MvpView {

    /**
     * Only item views carrying exactly this tag are found by findWaveViewId and the walkthroughs;
     * when no such view is attached they return -1 or do nothing.
     */
    private static final String NEAREST_WAVE_TAG = "+1212555WAVE";

    private AvatarImageView profileAvatar;
    private ImageButton addButton;
    private LinearLayout createGroupButton;
    private LinearLayout waveAnyoneButton;
    private LinearLayout inviteFriendsButton;
    private ScrollView addOptions;
    /**
     * Set when onViewReady arrives before the presenter exists; onViewCreated checks it and
     * replays onViewReady.
     */
    private boolean pendingInit;
    private RecyclerView waveList;
    private LinearLayout searchButton;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout rootView;
    private ContactSyncManager.ReceiverListener receiverListener;
    private RelativeLayout profileButton;
    private View profileLive;
    /**
     * Created lazily by addLayoutListener and kept so the same instance can be removed and added
     * again.
     */
    private View.OnLayoutChangeListener walkthroughLayoutListener;

    public static WaveViewImpl newInstance() {
        return new WaveViewImpl();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.wave);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_wave;
    }

    @Override
    protected void bindViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.rootView);
        addOptions = rootView.findViewById(R.id.svAddOptions);
        addButton = rootView.findViewById(R.id.ibtnAdd);
        waveList = rootView.findViewById(R.id.rvWaveList);
        searchButton = rootView.findViewById(R.id.llSearchButton);
        profileAvatar = rootView.findViewById(R.id.rivProfile);
        profileLive = rootView.findViewById(R.id.vProfileLive);
        profileButton = rootView.findViewById(R.id.llBtnProfile);
        refreshLayout = rootView.findViewById(R.id.srlRefresh);
        // The refresh spinner travels from offset 0 to the app bar height, so it comes to rest
        // that far from the top.
        refreshLayout.setProgressViewOffset(false, 0, ((int) getResources().getDimension(R.dimen.appbar_height)));
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary_blue_light));
        createGroupButton = rootView.findViewById(R.id.llBtnCreateGroup);
        waveAnyoneButton = rootView.findViewById(R.id.llBtnWaveAnyone);
        inviteFriendsButton = rootView.findViewById(R.id.llBtnInviteFriends);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize receiver listener
        receiverListener = new ContactSyncManager.ReceiverListener() {
            @Override
            public void onError(WaveErrors error) {
                // Only error code -1 reaches the presenter; every other sync error code is ignored
                // here.
                if (error.getCode() == -1) {
                    presenter.onSyncError();
                }
            }

            @Override
            public void onContactsSynced(int numberOfContacts) {
                presenter.onContactsSynced(numberOfContacts);
            }

            // Progress counts are ignored; this screen reacts only to completion and errors.
            @Override
            public void onProgress(int rc, int pc) {
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // presenter is dereferenced right after super returns, so it must already exist by then;
        // setUp runs before loadInitialData.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        presenter.setUp();
        presenter.loadInitialData();
        return view;
    }

    @Override
    public void onPause() {
        // Detaching before super.onPause stops sync callbacks while the screen is paused; onResume
        // attaches the same listener again.
        ContactSyncManager.getInstance().removeListener();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is repeated on every resume because onPause cleared it; waves are then
        // reloaded and presenter updates resumed.
        ContactSyncManager.getInstance().setListener(receiverListener);
        presenter.loadWaves();
        presenter.resumeUpdates();
        presenter.checkState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onViewCreated();
        // Replays an onViewReady call that arrived while presenter was still null.
        if (pendingInit) {
            onViewReady();
        }
        presenter.checkWalkthrough();
    }

    @Override
    protected void setupListeners() {
        searchButton.setOnClickListener(v -> {
            // Each click first logs the action through repository, then lets the presenter act.
            repository.logSearch();
            presenter.openSearch();
        });

        profileButton.setOnClickListener(v -> presenter.openProfile());

        addButton.setOnClickListener(v -> presenter.toggleAddMenu());

        refreshLayout.setOnRefreshListener(() -> presenter.refresh());

        createGroupButton.setOnClickListener(v -> {
            // All three add-menu options follow the same order: log, flip the add-menu state
            // through toggleAddMenu, then navigate.
            repository.logCreateGroup();
            presenter.toggleAddMenu();
            presenter.openCreateGroup();
        });

        waveAnyoneButton.setOnClickListener(v -> {
            repository.logWaveAnyone();
            presenter.toggleAddMenu();
            presenter.openWaveAnyone();
        });

        inviteFriendsButton.setOnClickListener(v -> {
            repository.logInviteFriends();
            presenter.toggleAddMenu();
            presenter.openInviteFriends();
        });
    }

    @Override
    public String getScreenName() {
        return "WaveView";
    }

    private void animateAddButtonToRight() {
        // The cast requires the button background to be a TransitionDrawable, otherwise it throws
        // ClassCastException. Rotation and cross-fade both last 200 ms, so they end together.
        TransitionDrawable drawable = (TransitionDrawable) addButton.getBackground();
        Animation rotation = AnimationUtils.loadAnimation(getContext(),
                R.anim.rotate_to_right);
        rotation.setDuration(200);
        addButton.startAnimation(rotation);
        drawable.startTransition(200);
    }

    private void animateAddButtonToLeft() {
        TransitionDrawable drawable = (TransitionDrawable) addButton.getBackground();
        Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_to_left);
        rotation.setDuration(200);
        addButton.startAnimation(rotation);
        // reverseTransition fades back toward the first layer, undoing the startTransition of
        // animateAddButtonToRight.
        drawable.reverseTransition(200);
    }

    /**
     * When presenter is still null, the request is remembered in pendingInit and onViewCreated
     * runs it later; otherwise search opens at once and the flag clears.
     */
    public void onViewReady() {
        if (presenter != null) {
            presenter.openSearch();
            pendingInit = false;
        } else {
            pendingInit = true;
        }
    }

    public void showAvatar(User user) {
        profileAvatar.setUser(user);
    }

    public void setAvatarBitmap(Bitmap bitmap) {
        profileAvatar.setImageBitmap(bitmap);
    }

    @Override
    protected WavePresenter createPresenter() {
        // The host activity must implement ProfileNavigator, otherwise this cast throws
        // ClassCastException.
        return AppComponent.getInstance()
                .createWavePresenter(this, (ProfileNavigator) getActivity());
    }

    public void markWaveRead(long nDistance) {
        // As with the other null-guarded forwards, a call made while presenter is null is dropped
        // without effect.
        if (presenter != null) {
            presenter.markWaveRead(nDistance);
        }
    }

    /**
     * Opens the options panel: the button rotates, the toolbar slides out at the top, the options
     * slide in from the bottom, and the list slides out and is removed from layout (GONE).
     * showWaveList reverses each step.
     */
    public void showAddOptions() {
        animateAddButtonToRight();
        Animation slideOutUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        getToolbar().setAnimation(slideOutUp);
        getToolbar().setVisibility(View.INVISIBLE);

        Animation slideInBottom = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        addOptions.setAnimation(slideInBottom);
        addOptions.setVisibility(View.VISIBLE);

        Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        waveList.setAnimation(slideDown);
        waveList.setVisibility(View.GONE);
    }

    /**
     * Reverse of showAddOptions: the list and toolbar become VISIBLE and the options GONE again.
     */
    public void showWaveList() {
        animateAddButtonToLeft();

        Animation slideInBottom = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        waveList.setAnimation(slideInBottom);
        waveList.setVisibility(View.VISIBLE);

        Animation slideInTop = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        getToolbar().setAnimation(slideInTop);
        getToolbar().setVisibility(View.VISIBLE);

        Animation slideOutBottom = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        addOptions.setAnimation(slideOutBottom);
        addOptions.setVisibility(View.GONE);
    }

    public void openChat(long waveId, String distance) {
        // Unlike the guarded forwards, this requires presenter to be non-null.
        presenter.openChat(waveId, distance);
    }

    public void openWave(Wave wave) {
        // Always opens with the fixed extra arguments 0 and false.
        presenter.openWave(wave, 0, false);
    }

    public void onUriReceived(Uri uri) {
        // URIs arriving while the fragment is not attached are ignored, not queued.
        if (isAdded()) {
            presenter.handleUri(uri);
        }
    }

    public void showOptionsDialog(String title, String description, String[] choices,
                           String primaryButton, final boolean denied) {
        AlertDialogBuilder.DialogBuilder builder = new AlertDialogBuilder.DialogBuilder(getContext());
        builder.setTitleAndMessage(title, description);
        builder.setItems(choices, R.dimen.font_l);
        builder.setPositiveButton(primaryButton);
        builder.applyDefaultStyle();
        builder.setSingleButton();
        // Single-button dialog: only onPositive does work, passing on the denied flag captured
        // when the dialog was built; onNegative does nothing.
        builder.setListener(new AlertDialogBuilder.DialogListener() {
            @Override
            public void onPositive() {
                presenter.onDialogConfirmed(denied);
            }

            @Override
            public void onNegative() { }
        });
        builder.show();
    }

    public void stopRefreshing() {
        // The null check lets this run before bindViews; only a refresh that is in progress is
        // stopped.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public boolean isChatOpen() {
        // Returns false whenever presenter does not exist yet.
        return presenter != null && presenter.isChatOpen();
    }

    public void sendChatMessage(ChatMessage chatMessage) {
        if (presenter != null) {
            presenter.sendChatMessage(chatMessage);
        }
    }

    public void updateWave(int distanceInMeters, Wave wave) {
       if (presenter != null) {
           presenter.updateWave(distanceInMeters, wave);
       }
    }

    public void updateChat(int distanceInMeters, ContactChat selectedChat) {
        if (presenter != null) {
            presenter.updateChat(distanceInMeters, selectedChat);
        }
    }

    public void showUsers (String distance, List<User> users) {
        // The list is cast to ArrayList, so callers must pass an ArrayList instance or a
        // ClassCastException follows.
        presenter.showUsers(distance, (ArrayList<User>) users);
    }

    public void showChatTooltip(long distanceInMeters, String wavedContactUserAlias) {
        presenter.showChatTooltip(distanceInMeters, wavedContactUserAlias);
    }

    public void scrollListTo(int scrollToPosition) {
        waveList.scrollToPosition(scrollToPosition);
    }

    public void refreshWaves() {
        if (presenter != null) {
            presenter.refreshWaves();
        }
    }

    /**
     * enableRefresh undoes this; the walkthrough button handlers call enableRefresh when the
     * walkthrough is dismissed.
     */
    public void disableRefresh() {
        refreshLayout.setEnabled(false);
    }

    public void enableRefresh() {
        refreshLayout.setEnabled(true);
    }

    public void loadWaves() {
        presenter.loadWaves();
    }

    public void scrollToTop() {
        // Animates the scroll, unlike scrollListTo, which jumps straight to the position.
        waveList.smoothScrollToPosition(0);
    }

    public void onChatSelected(ContactChat contactChat) {
        if (presenter != null) {
            presenter.onChatSelected(contactChat);
        }
    }

    public void onChatRemoved(long position) {
        if (presenter != null) {
            presenter.onChatRemoved(position);
        }
    }

    public void onChatUpdated(long position, ContactChat selectedChat) {
        if (presenter != null) {
            presenter.onChatUpdated(position, selectedChat);
        }
    }

    public void onChatRefreshed(long nDistance, ContactChat selectedChat) {
        if (presenter != null) {
            presenter.onChatUpdated(nDistance, selectedChat);
        }
    }

    public void openAddMenu() {
        presenter.toggleAddMenu();
    }

    public void setupWaveList(WaveListAdapter adapter,
                       GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        // Grid of 2 columns in which spanSizeLookup chooses each item's span, so a span-2 item
        // fills a row and a span-1 item takes half. setHasFixedSize tells RecyclerView that
        // adapter changes do not alter its own size.
        waveList.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        waveList.setLayoutManager(layoutManager);
        waveList.setAdapter(adapter);
    }

    public int findWaveViewId() {
        // Searches the whole root hierarchy; the result is -1 when no view carries the tag, such
        // as before the list has laid out its items.
        View wave = rootView.findViewWithTag(NEAREST_WAVE_TAG);
        if (wave != null) {
            return wave.getId();
        }
        return -1;
    }

    public void onWaveResumed() {
        if (presenter != null) {
            presenter.onWaveResumed();
        }
    }

    public void showProfileLive() {
        profileLive.setVisibility(View.VISIBLE);
    }

    public void hideProfileLive() {
        profileLive.setVisibility(View.GONE);
    }

    public void showFirstWaveWalkthrough(boolean withFirstUserCaption) {
        View nearestWaveContact = rootView.findViewWithTag(NEAREST_WAVE_TAG);
        // Without the tagged item there is nothing to anchor to, so no walkthrough is shown.
        if (nearestWaveContact == null) {
            return;
        }

        int[] waveCoordinates = new int[2];
        View contactAvatar = nearestWaveContact.findViewById(R.id.rivImageContact);
        contactAvatar.getLocationOnScreen(waveCoordinates);

        int contactAvatarWidth = getResources().getDimensionPixelOffset(R.dimen.avatar_large);
        // Anchor point inside the avatar. Integer division happens before the 2.5 factor: with a
        // 96 px avatar, 96/3 = 32 and 32 * 2.5 = 80, so x is the screen x + 80 and y the screen y
        // + 48; with 100 px, 100/3 = 33 and 33 * 2.5 = 82.5, truncated to 82.
        int waveX = waveCoordinates[0] + (int) ((contactAvatarWidth / 3) * 2.5);
        int waveY = waveCoordinates[1] + (int) (contactAvatarWidth / 2);

        Walkthrough walkthrough = new Walkthrough(getContext());
        if (withFirstUserCaption) {
            // showTooltipWithButtons takes the y coordinate before x.
            walkthrough.showTooltipWithButtons(rootView,
                    waveY, waveX, getString(R.string.walkthrough_first_wave_title),
                    getString(R.string.walkthrough_first_wave_body),
                    getString(R.string.walkthrough_first_wave_btn_white),
                    v -> {
                        // Primary button: dismiss, restore clicks and refresh, tell the presenter
                        // the walkthrough finished, then click the captured wave item as if the
                        // user had tapped it.
                        walkthrough.dismiss();
                        restoreClicks(rootView);
                        enableRefresh();
                        presenter.finishWalkthrough();
                        nearestWaveContact.performClick();
                    },
                    getString(R.string.walkthrough_first_wave_btn_purple),
                    v -> {
                        // Secondary button records a skip and finishes the walkthrough without
                        // clicking the item.
                        walkthrough.dismiss();
                        presenter.skipWalkthrough();
                        restoreClicks(rootView);
                        enableRefresh();
                        presenter.finishWalkthrough();
                    });
        } else {
            // Without the caption the tooltip has no buttons, so none of the cleanup in the other
            // branch runs here.
            walkthrough.showTooltip(rootView, waveY, waveX,
                    getString(R.string.walkthrough_first_wave_title),
                    getString(R.string.walkthrough_first_wave_body));
        }
    }

    public void showWendyAcceptedWalkthrough() {
        View nearestWaveContact = rootView.findViewWithTag(NEAREST_WAVE_TAG);
        if (nearestWaveContact == null) {
            return;
        }
        int[] waveCoordinates = new int[2];
        View contactStatus = nearestWaveContact.findViewById(R.id.tvContactStatus);
        // The panel top is the status text's screen y. The same array is then reused for the
        // avatar, whose x plus half the avatar width gives the left edge; a 96 px avatar adds 48.
        contactStatus.getLocationOnScreen(waveCoordinates);
        int waveTop = waveCoordinates[1];

        View contactAvatar = nearestWaveContact.findViewById(R.id.rivImageContact);
        contactAvatar.getLocationOnScreen(waveCoordinates);
        int contactAvatarWidth = getResources().getDimensionPixelOffset(R.dimen.avatar_large);
        int waveLeft = waveCoordinates[0] + contactAvatarWidth / 2;

        Walkthrough walkthrough = new Walkthrough(getContext());
        walkthrough.showPanelWithButtons(rootView,
                waveTop, waveLeft,
                getString(R.string.walkthrough_wendy_accepted_title),
                getString(R.string.walkthrough_wendy_accepted_body),
                getString(R.string.walkthrough_wendy_accepted_btn_white),
                v -> {
                    walkthrough.dismiss();
                    restoreClicks(rootView);
                    enableRefresh();
                    presenter.finishWalkthrough();

                    // The tagged item is looked up again at click time because the list may have
                    // rebound since the panel opened; if it is gone, no click happens.
                    View contact = rootView.findViewWithTag(NEAREST_WAVE_TAG);
                    if (contact != null) {
                        contact.performClick();
                    }
                },
                getString(R.string.walkthrough_wendy_accepted_btn_purple),
                v -> {
                    // Skip path: finishes the walkthrough and records the skip without clicking
                    // the item.
                    walkthrough.dismiss();
                    restoreClicks(rootView);
                    enableRefresh();
                    presenter.finishWalkthrough();
                    presenter.skipWalkthrough();
                });
    }

    /**
     * This listener is attached at most once at a time. The next layout pass of the list runs
     * showWendyAcceptedWalkthrough once and then detaches it.
     */
    public void addLayoutListener() {
        // The same listener object is reused on later calls so that it can be found and removed.
        if (walkthroughLayoutListener == null) {
            walkthroughLayoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Detaching first means the walkthrough runs only on this layout pass, not on
                    // later ones.
                    v.removeOnLayoutChangeListener(this);
                    showWendyAcceptedWalkthrough();
                }
            };
        }
        // Removing before adding keeps a single registration of the shared instance, even when
        // this is called again before the next layout pass.
        waveList.removeOnLayoutChangeListener(walkthroughLayoutListener);
        waveList.addOnLayoutChangeListener(walkthroughLayoutListener);
    }
}
