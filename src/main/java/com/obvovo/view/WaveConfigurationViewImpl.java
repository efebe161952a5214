/*
 * Hosts the screen for configuring a wave: a paged time-request picker, positive and negative
 * action buttons, a horizontal row of member faces, a chat button with an unread count and an
 * optional overflow menu. The fragment reads its user, wave, contact chat and position from
 * arguments written by newInstance and passes them to the presenter before asking it to load the
 * wave. After that, the presenter drives the screen through the public show, hide and set methods.
 * User input goes back the other way through listeners that forward each click or page change to
 * the presenter. The faceAdapter, faceItems and moreMenu fields are created lazily and reused
 * across later updates.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.AlertDialogBuilder;
import com.obvovo.components.FaceAdapter;
import com.obvovo.components.MoreMenu;
import com.obvovo.components.PageTransformer;
import com.obvovo.components.SpacingItemDecoration;
import com.obvovo.components.TimeRequestAdapter;
import com.obvovo.components.ViewPagerAutoHeight;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;
import com.obvovo.data.entity.WaveMemberStatus;
import com.obvovo.helper.ScreenHelper;
import com.obvovo.helper.Walkthrough;
import com.obvovo.navigator.WaveNavigator;
import com.obvovo.presenter.WaveConfigurationPresenter;

import java.util.ArrayList;
import java.util.List;

public class WaveConfigurationViewImpl extends BaseViewImpl<WaveConfigurationPresenter> implements WaveConfigurationView {
    private ViewPagerAutoHeight timeRequestPager;

    private TextView timeLeftText;
    private TextView timeStatusText;
    private Button negativeButton;

    private TextView groupNameText;
    private TextView groupMembersText;
    private RecyclerView facesView;

    private LinearLayout chatButton;
    private ImageView moreButton;
    private ImageView messageIcon;
    private TextView messageCountText;

    private FaceAdapter faceAdapter;

    /**
     * Index of the page to select when the pager adapter is attached; onCreate sets it to 1, so
     * the second page is chosen unless it is changed first.
     */
    private int selectedPage;
    private Button positiveButton;
    private ArrayList<FaceAdapter.FaceItem> faceItems;
    private MoreMenu moreMenu;

    /**
     * Both menu listeners are assigned in setupListeners and are passed to the builder only when
     * showMoreMenu runs, so they must exist by then or the menu gets null listeners.
     */
    private View.OnClickListener leaveMenuListener;
    private View.OnClickListener otherMenuListener;
    private FrameLayout rootView;

    /**
     * The keys written here are the same ones onViewCreated reads back, so a key renamed in one
     * place must be renamed in the other. currentPosition is stored as an int and read back with
     * getInt.
     */
    public static WaveConfigurationViewImpl newInstance(User user, Wave wave, ContactChat chat, int currentPosition) {
        WaveConfigurationViewImpl view = new WaveConfigurationViewImpl();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        args.putSerializable("wave", wave);
        args.putSerializable("contact_chat", chat);
        args.putInt("current_position", currentPosition);
        view.setArguments(args);
        return view;
    }

    public void enablePositiveButton() {
        positiveButton.setEnabled(true);
    }

    @Override
    protected WaveConfigurationPresenter createPresenter() {
        return AppComponent.getComponent().waveConfigurationPresenter(
                this, (WaveNavigator) getActivity());
    }

    public int getCurrentPage() {
        return timeRequestPager.getCurrentItem();
    }

    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
    }

    public void hideMessageCount() {
        messageCountText.setVisibility(View.GONE);
    }

    public void hidePositiveButton() {
        positiveButton.setVisibility(View.GONE);
    }

    /**
     * Builds a new MoreMenu on every call, replacing any earlier one. The moreButton click handler
     * calls moreMenu.show() without a null check, so the button should only be clickable after
     * this has run.
     */
    public void showMoreMenu() {
        moreButton.setVisibility(View.VISIBLE);
        MoreMenu.Builder moreMenuBuilder = new MoreMenu.Builder(getContext());
        moreMenuBuilder.setLeaveListener(leaveMenuListener);
        moreMenuBuilder.setOtherListener(otherMenuListener);
        moreMenu = moreMenuBuilder.build();
    }

    public void showChatMessage(ChatMessage message) {
        presenter.openChatMessage(message);
    }

    public void openWaveChat(long waveId) {
        presenter.openWaveChat(waveId);
    }

    public void openWaveDetail(long waveId) {
        presenter.openWaveDetail(waveId);
    }

    public void setPage(int page) {
        timeRequestPager.setCurrentItem(page);
    }

    public void setSelectedPage(int page) {
        selectedPage = page;
    }

    /**
     * The first call decides how the faces row is set up: it creates the adapter from the wave and
     * attaches the layout manager, spacing decoration and adapter only once. Later calls only
     * refill faceItems and hand the new wave to the existing adapter, so the decoration is not
     * added a second time and the spacing does not double.
     */
    public void showWaveMembers(Wave wave) {
        if (faceAdapter == null) {
            faceItems = new ArrayList<>();
            for (WaveMember waveMember : wave.getValidWaveMembers()) {
                faceItems.add(new FaceAdapter.FaceItem(waveMember.getUser(), waveMember.getWaveMemberStatus()));
            }
            faceAdapter = new FaceAdapter(wave);
            faceAdapter.setOnFooterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onAddMemberClicked();
                }
            });
            // The horizontal layout manager, not reversed, lays the faces out left to right in a
            // single row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            facesView.setLayoutManager(layoutManager);
            facesView.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.margin_12)));
            facesView.setAdapter(faceAdapter);
        } else {
            faceItems.clear();
            for (WaveMember waveMember : wave.getValidWaveMembers()) {
                faceItems.add(new FaceAdapter.FaceItem(waveMember.getUser(), waveMember.getWaveMemberStatus()));
            }
            faceAdapter.setWave(wave);
            faceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same lazy setup as showWaveMembers, but gives every user the EXPIRED status and
     * builds the adapter from faceItems instead of from a wave. Whichever of the two methods runs
     * first creates faceAdapter, and the other then takes its update branch.
     */
    public void showUsers(List<User> userList) {
        if (faceAdapter == null) {
            faceItems = new ArrayList<>();
            for (User user : userList) {
                faceItems.add(new FaceAdapter.FaceItem(user, WaveMemberStatus.EXPIRED));
            }
            faceAdapter = new FaceAdapter(faceItems);
            faceAdapter.setOnFooterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onAddMemberClicked();
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            facesView.setLayoutManager(layoutManager);
            facesView.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.margin_12)));
            facesView.setAdapter(faceAdapter);
        } else {
            faceItems.clear();
            for (User user : userList) {
                faceItems.add(new FaceAdapter.FaceItem(user, WaveMemberStatus.EXPIRED));
            }
            // Unlike showWaveMembers, this branch gives the adapter no wave and only signals that
            // the data changed.
            faceAdapter.notifyDataSetChanged();
        }
    }

    public void setGroupName(String text) {
        groupNameText.setText(text);
    }

    public void setGroupMembers(String text) {
        groupMembersText.setText(text);
    }

    public void setMessageIcon(int id) {
        messageIcon.setImageResource(id);
    }

    public void setNegativeText(String title) {
        negativeButton.setText(title);
    }

    @Override
    protected void bindViews(View view) {
        timeRequestPager = view.findViewById(R.id.vpTimeRequest);
        timeLeftText = view.findViewById(R.id.tvWaveConfTimeLeft);
        timeStatusText = view.findViewById(R.id.tvWaveConfTimeStatus);
        positiveButton = view.findViewById(R.id.btnWaveConfPositive);
        negativeButton = view.findViewById(R.id.btnWaveConfNegative);
        groupNameText = view.findViewById(R.id.tvGroupName);
        groupMembersText = view.findViewById(R.id.tvGroupMembers);
        facesView = view.findViewById(R.id.rvFacesView);
        moreButton = view.findViewById(R.id.ivBtnMore);
        chatButton = view.findViewById(R.id.llBtnChat);
        messageIcon = view.findViewById(R.id.ivMessageIcon);
        messageCountText = view.findViewById(R.id.tvNumberOfMessages);
        rootView = view.findViewById(R.id.rootView);
        // The waiting message is always hidden on this screen once the views are bound.
        view.findViewById(R.id.tvWaitingMessage).setVisibility(View.GONE);
    }

    public void openContactChat(ContactChat contactChat) {
        presenter.openContactChat(contactChat);
    }

    /**
     * The list is cast to ArrayList because the presenter methods take that type, so callers must
     * pass an ArrayList instance.
     */
    public void inviteUsers(String message, List<User> userList) {
        presenter.inviteUsers(message, (ArrayList<User>) userList);
    }

    public void addUsers(List<User> userList) {
        presenter.addUsers((ArrayList<User>) userList);
    }

    public void sendMessage(long waveId, String message) {
        presenter.sendMessage(waveId, message);
    }

    public void showBlueButton() {
        positiveButton.setBackgroundResource(R.drawable.blue_button);
    }

    public void showRedButton() {
        positiveButton.setBackgroundResource(R.drawable.red_button);
    }

    public void showOrangeButton() {
        positiveButton.setBackgroundResource(R.drawable.orange_button);
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selects page 1 before any adapter exists; setTimeRequestAdapter applies it later through
        // setPage.
        setSelectedPage(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads presenter state each time the fragment comes back to the foreground, not only on
        // first creation.
        presenter.refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires the arguments bundle created by newInstance. All four values are given to the
        // presenter before loadWave and onViewReady, so those calls can use them.
        presenter.setUser((User) getArguments().getSerializable("user"));
        presenter.setWave((Wave) getArguments().getSerializable("wave"));
        presenter.setContactChat((ContactChat) getArguments().getSerializable("contact_chat"));
        presenter.setCurrentPosition(getArguments().getInt("current_position"));
        presenter.loadWave();
        presenter.onViewReady();
    }

    public void setTimeLeftText(String timeLeft) {
        // TextUtils.isEmpty is true for both null and a zero-length string, so a null argument
        // clears the label instead of being passed to setText.
        if (TextUtils.isEmpty(timeLeft)) {
            timeLeftText.setText("");
        } else {
            timeLeftText.setText(timeLeft);
        }
    }

    /**
     * Padding is set in a runnable posted to the pager, so it runs later on the UI thread, while
     * the transformer, offscreen limit and adapter are applied at once. setPage has to come after
     * setAdapter because selecting an item needs the adapter's pages to exist.
     */
    public void setTimeRequestAdapter(TimeRequestAdapter adapter) {
        timeRequestPager.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = presenter.getPageWidth();
                // A quarter of the page width goes on each side; for example, a width of 1080
                // gives 270 on the left and 270 on the right, leaving 540 for the centred page so
                // its neighbours peek in at the edges.
                int recyclerViewPadding = screenWidth / 4;
                timeRequestPager.setPadding(recyclerViewPadding, 0, recyclerViewPadding, 0);
            }
        });
        timeRequestPager.setPageTransformer(false, new PageTransformer());
        timeRequestPager.setOffscreenPageLimit(0);
        timeRequestPager.setAdapter(adapter);
        setPage(selectedPage);
    }

    public void setTimeStatus(String status) {
        timeStatusText.setText(status);
    }

    /**
     * color is a color resource id, resolved through ContextCompat. The call does nothing while
     * the fragment has no context, for example after it is detached.
     */
    public void setTimeStatusColor(int color) {
        if (getContext() != null) {
            timeStatusText.setTextColor(ContextCompat.getColor(getContext(), color));
        }
    }

    /**
     * Shows a single-button dialog only while attached to an activity. Accepting it reports the
     * expulsion to the presenter, and the negative callback is empty because that button is
     * hidden.
     */
    public void showExpelledDialog() {
        if (getActivity() != null) {
            AlertDialogBuilder.DialogBuilder alertDialogBuilder = new AlertDialogBuilder.DialogBuilder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.expelled_dialog_title));
            alertDialogBuilder.setPositiveButton(getString(R.string.btn_accept));
            alertDialogBuilder.hideNegativeButton();
            alertDialogBuilder.setListener(new AlertDialogBuilder.DialogListener() {
                @Override
                public void onPositiveClick() {
                    presenter.onExpelledConfirmed();
                }

                @Override
                public void onNegativeClick() {

                }
            });
            alertDialogBuilder.show();
        }
    }

    public void showLeaveDialog() {
        if (getActivity() != null) {
            AlertDialogBuilder.DialogBuilder alertDialogBuilder = new AlertDialogBuilder.DialogBuilder(getActivity());
            // The first argument is the full title, built from both strings, and the second part
            // is also passed on its own to the builder.
            alertDialogBuilder.setTitle(getString(R.string.leave_dialog_title) + getString(R.string.leave_dialog_title2), getString(R.string.leave_dialog_title2));
            alertDialogBuilder.setMessage(getString(R.string.leave_dialog_body));
            alertDialogBuilder.setPositiveButton(getString(R.string.btn_confirm));
            alertDialogBuilder.setNegativeButton(getString(R.string.btn_cancel));
            alertDialogBuilder.setListener(new AlertDialogBuilder.DialogListener() {
                @Override
                public void onPositiveClick() {
                    // Leaving takes effect only after this confirmation; cancelling does nothing.
                    presenter.onLeaveConfirmed();
                }

                @Override
                public void onNegativeClick() {

                }
            });
            alertDialogBuilder.show();
        }
    }

    public void showNegativeButton() {
        negativeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the count as plain decimal text, so 0 is shown as "0" rather than hidden;
     * hideMessageCount is the way to hide it.
     */
    public void showMessageCount(int messageCount) {
        messageCountText.setText(String.valueOf(messageCount));
        messageCountText.setVisibility(View.VISIBLE);
    }

    public void showPositiveButton() {
        positiveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Waits for a global layout pass so the button has a real position and size before the hint is
     * placed.
     */
    public void showWalkthrough() {
        positiveButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                // The listener removes itself first, so the hint is placed once and not again on
                // every later layout.
                positiveButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                positiveButton.getLocationInWindow(location);
                // Anchor the walkthrough hint to the positive button once it has been laid out
                int right = location[0] + positiveButton.getMeasuredWidth();
                // Worked example: with the button top at y=1500, a screen height of 2000 and a
                // button height of 120, bottom is 1500 + 500 - 30 = 1970. The last show argument
                // is the button's horizontal centre.
                int bottom = location[1] + new ScreenHelper(getContext()).getScreenHeight()/4 - positiveButton.getMeasuredHeight()/4;
                Walkthrough walkthrough = new Walkthrough(getContext());
                walkthrough.show(rootView, bottom, right, getString(R.string.walkthrough_choose_duration_title), getString(R.string.walkthrough_choose_duration_body), location[0] + positiveButton.getMeasuredWidth()/2);
                // Replaces the positive-button listener set in setupListeners, so while the
                // walkthrough is active a tap goes to onWalkthroughClicked instead of
                // onPositiveClicked.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onWalkthroughClicked();
                    }
                });
            }
        });
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    public String getViewName() {
        return "WaveConfigurationView";
    }

    public void openWaveChatById(long waveId) {
        presenter.openWaveChatById(waveId);
    }

    @Override
    protected void setupListeners() {
        // Only page selection is forwarded; the scroll-state and scroll-progress callbacks are
        // left empty.
        timeRequestPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                presenter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onPositiveClicked();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onNegativeClicked();
            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onChatClicked();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Depends on moreMenu having been built by showMoreMenu.
                moreMenu.show();
            }
        });

        // Each menu action dismisses the menu before acting. Leave opens the confirmation dialog,
        // and other hands off to the presenter.
        leaveMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreMenu.dismiss();
                showLeaveDialog();
            }
        };

        otherMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenu.dismiss();
                presenter.onOtherMenuClicked();
            }
        };
    }

    public void sendInvite(String username) {
        presenter.inviteUser(username);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_wave_configuration;
    }

    /**
     * Passes the wave id and the ids of added members to the presenter.
     */
    public void updateWaveMembers(long waveId, List<String> addedMembers) {
        presenter.updateWaveMembers(waveId, addedMembers);
    }

    public void removeMember(long waveId, String removedUserId) {
        presenter.removeMember(waveId, removedUserId);
    }

    /**
     * Disabling keeps the button visible but stops it taking clicks; hidePositiveButton removes it
     * from the layout instead.
     */
    public void disablePositiveButton() {
        positiveButton.setEnabled(false);
    }
}
