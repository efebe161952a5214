/*
 * Fragment screen for starting, joining, accepting, declining or leaving a wave, driven by a
 * WaveConfigurationPresenter. onViewCreated copies the user, wave and contact chat from the
 * arguments into the presenter and calls refresh, and the presenter then drives the show/update
 * methods here. The positive and negative buttons pick a background task from
 * presenter.requestState and the wave's state, start it on a new Thread, and hand it a callback
 * that wraps the presenter. presenter.firstLoad works as a one-tap latch: a handler proceeds only
 * while it is true and clears it at once. The more-menu listeners are created in setListeners and
 * attached only in showMoreButton.
 */
package app.ui;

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

import com.obvovo.R;
import com.obvovo.components.FaceAdapter;
import com.obvovo.components.ViewPagerAutoHeight;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveChatMember;
import com.obvovo.data.entity.WaveMember;
import com.obvovo.data.entity.WaveMemberStatus;
import com.obvovo.data.entity.WaveStatus;
import com.obvovo.navigator.WaveConfigurationNavigatorImpl;

import java.util.ArrayList;
import java.util.List;

import app.core2.MessageSender;
import app.di.AppComponent;
import app.dialog.GroupOptionsSheet;
import app.dialog.PingDialog;
import app.dialog.SpacingItemDecoration;
import app.dialog.WaveAlertDialog;
import app.navigator.ChatListNavigator;
import app.presenter.BasePresenter;
import app.presenter.ChatListener;
import app.presenter.WaveAcceptCallback;
import app.presenter.WaveConfigurationPresenter;
import app.presenter.WaveFetchCallback;
import app.presenter.WaveLoadCallback;
import app.presenter.WaveLoadCallback3;
import app.presenter.WavePartnerCallback;
import app.presenter.WaveRefreshCallback;
import app.presenter.WaveSaveCallback;
import app.presenter.WaveSyncCallback;

import app.usecase.DeleteWaveTask;
import app.usecase.LeaveWaveTask;
import app.usecase.UpdateWaveRemoteTask;
import app.usecase.UpdateWaveTask;
import app.usecase.WaveFetchTask;
import app.usecase.WaveJoinTask;
import app.usecase.WaveRefreshTask;
import app.usecase.WaveStatusTask;
import app.usecase.WaveSyncTask;
import app.usecase.WaveUpdateTask2;

public class WaveConfigurationView extends BaseViewFragment {

    /**
     * Each page stands for a duration option, and the selected page index is passed to the
     * presenter's onTimeChanged.
     */
    public ViewPagerAutoHeight timeRequestPager;
    public TextView timeLeftText;
    public TextView timeStatusText;
    public Button positiveButton;
    public Button negativeButton;
    public LinearLayout chatButton;
    public TextView groupNameText;
    public TextView groupMembersText;
    public ImageView messageIcon;
    public FrameLayout rootLayout;
    public RecyclerView facesView;
    /**
     * Null until the first updateFaces call. That null check decides between first-time setup and
     * an in-place refresh.
     */
    public FaceAdapter facesAdapter;
    /**
     * The same list instance backs facesAdapter, so it is cleared and refilled rather than
     * replaced.
     */
    public ArrayList<FaceAdapter.FaceItem> faceItems;

    public int pageState;
    public ImageView moreButton;
    /**
     * Created only by showMoreButton, which also makes moreButton visible. The moreButton handler
     * and both menu listeners dereference it.
     */
    public GroupOptionsSheet moreMenu;
    /**
     * Built in setListeners. showMoreButton passes whatever this and membersClickListener hold to
     * the sheet, so setListeners must run before it.
     */
    public View.OnClickListener leaveClickListener;
    public View.OnClickListener membersClickListener;
    public TextView messageCountText;

    @Override
    public String getScreenName() {
        return "WaveConfigurationView";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_wave_configuration;
    }

    /**
     * The hosting activity must implement ChatListNavigator. Every other dependency comes from the
     * AppComponent singleton, and a new MessageSender is built on each call.
     */
    @Override
    public BasePresenter createPresenter() {
        AppComponent appComponent = AppComponent.getInstance();
        return new WaveConfigurationPresenter(
                this,
                ((ChatListNavigator) getActivity()),
                appComponent.createProfileStore(),
                appComponent.createReceiptStore(),
                appComponent.createDraftStore(),
                appComponent.createHistoryStore(),
                appComponent.createDeepLinkRouter(),
                appComponent.createCursorStore(),
                appComponent.createChangeTracker(),
                appComponent.createDeviceRegistry(),
                appComponent.getUserSession(),
                appComponent.getEventBus(),
                appComponent.createRosterStore(),
                appComponent.createSyncHelper(),
                appComponent.getDispatcher(),
                appComponent.createVoiceChannel(),
                appComponent.createPermissionStore(),
                appComponent.createTaskLogger(),
                appComponent.createEventSource(),
                appComponent.createUploader(),
                appComponent.createQueueWorker(),
                appComponent.createMediaStore(),
                appComponent.createBackgroundExecutor(),
                new MessageSender(AppComponent.mContext, appComponent.getFileCache()),
                appComponent.createCountStore(),
                appComponent.createGroupStore()
        );
    }

    @Override
    public void initViews(View view) {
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
        rootLayout = view.findViewById(R.id.rootView);

        // The waiting message is always hidden on this screen.
        view.findViewById(R.id.tvWaitingMessage).setVisibility(View.GONE);
    }

    @Override
    public void setListeners() {
        // Only page selection matters. The selected index goes to onTimeChanged, and scroll events
        // are ignored.
        timeRequestPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                ((WaveConfigurationPresenter) presenter).onTimeChanged(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Dispatch on requestState: 5 joins the wave, 4 sends a status update, 3 shows PingDialog
        // and accepts or syncs, 2 refreshes or leaves, and 0 creates a wave. For any other value
        // firstLoad is still cleared and no task starts.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) WaveConfigurationView.this.presenter;
                // Clearing the latch before any work means a second tap is ignored until some
                // other code sets firstLoad back to true.
                if (presenter.firstLoad) {
                    presenter.firstLoad = false;
                    Long participantId;
                    switch (presenter.requestState) {
                        case 5:
                            presenter.view.showProgress();
                            // The chosen duration is written into the wave before the task reads
                            // it.
                            presenter.wave.setRequestedDuration(presenter.selectedDuration());
                            new Thread(new WaveJoinTask(
                                    presenter.chatRepository,
                                    presenter.wave,
                                    new WaveLoadCallback3(presenter)
                            )).start();
                            break;
                        case 4:
                            presenter.view.showProgress();
                            presenter.wave.setRequestedDuration(presenter.selectedDuration());
                            new Thread(new WaveStatusTask(
                                    presenter.syncContext,
                                    presenter.wave,
                                    new WaveSyncCallback(presenter)
                            )).start();
                            break;
                        case 3:
                            // presenter.model must be a WaveConfigurationNavigatorImpl, or this
                            // cast throws.
                            WaveConfigurationNavigatorImpl waveConfigurationNavigator = (WaveConfigurationNavigatorImpl) presenter.model;
                            PingDialog waveDurationDialog = new PingDialog(waveConfigurationNavigator, null);
                            waveDurationDialog.listener = new ChatListener(presenter);
                            waveDurationDialog.show();

                            // The latch is reopened right after the dialog is shown, so in this
                            // case the positive button stays usable while the task below runs.
                            presenter.firstLoad = true;

                            // ACTIVE runs WaveUpdateTask2 and WAITING runs WaveSyncTask, both
                            // reporting to WaveAcceptCallback. Any other state only shows the
                            // dialog.
                            switch (presenter.wave.getState()) {
                                case ACTIVE:
                                    presenter.view.showProgress();
                                    new Thread(new WaveUpdateTask2(
                                            presenter.waveServiceHolder,
                                            presenter.wave,
                                            new WaveAcceptCallback(presenter)
                                    )).start();
                                    break;
                                case WAITING:
                                    presenter.view.showProgress();
                                    new Thread(new WaveSyncTask(
                                            presenter.waveServiceHolder,
                                            presenter.wave,
                                            new WaveAcceptCallback(presenter)
                                    )).start();
                                    break;
                                default:
                                    break;
                            }

                            break;
                        case 2:
                            // TextUtils.isEmpty is true for null or "". Example: title "Team" with
                            // state ACTIVE refreshes, while a null title, or any WAITING wave,
                            // leaves.
                            if (!TextUtils.isEmpty(presenter.wave.getTitle())
                                    && presenter.wave.getState() != WaveStatus.WAITING) {
                                presenter.view.showProgress();
                                new Thread(new WaveRefreshTask(
                                        presenter.taskContext,
                                        presenter.wave,
                                        new WaveRefreshCallback(presenter)
                                )).start();
                            } else {
                                presenter.view.showProgress();
                                new Thread(new LeaveWaveTask(
                                        presenter.waveMemberRepository,
                                        presenter.wave,
                                        new WaveLoadCallback(presenter)
                                )).start();
                            }
                            break;
                        case 0:
                            // Wave creation takes its members from the first source present: the
                            // existing wave, then the chat, then the single user.
                            presenter.view.showProgress();

                            if (presenter.wave == null) {
                                if (presenter.chat != null) {
                                    // For a group chat, every member except the owner becomes a
                                    // participant. The group is created with the chat's title and
                                    // id and reported to WaveSaveCallback.
                                    if (presenter.chat.isChatGroup()) {
                                        ArrayList<Long> waveMembers = new ArrayList<>();
                                        for (WaveChatMember wm : presenter.chat.getWaveMembersWithoutMe(presenter.ownerId)) {
                                            waveMembers.add(wm.getUser().getId());
                                        }

                                        presenter.waveRepository.createInternal(
                                                presenter.chat.getTitle(),
                                                waveMembers,
                                                presenter.chat.getId(),
                                                presenter.selectedDuration(),
                                                new WaveSaveCallback(presenter)
                                        );
                                    } else {
                                        ContactChat chat = presenter.chat;
                                        User partner = chat.getChatPartner(presenter.ownerId);
                                        // A one-to-one chat without a partner still creates a
                                        // wave, with a null participant id.
                                        if (partner != null) {
                                            participantId = partner.getId();
                                        } else {
                                            participantId = null;
                                        }

                                        presenter.waveRepository.create(
                                                participantId,
                                                presenter.chat.getId(),
                                                presenter.selectedDuration(),
                                                new WavePartnerCallback(presenter)
                                        );
                                    }
                                } else {
                                    // With neither a wave nor a chat, presenter.user must be
                                    // non-null. The wave is created for that user with no chat id.
                                    presenter.waveRepository.create(
                                            (presenter.user.getId()),
                                            null,
                                            presenter.selectedDuration(),
                                            new WavePartnerCallback(presenter)
                                    );
                                }

                            } else {
                                // An existing wave is recreated with its valid members, minus the
                                // owner, and its chat id, using the newly selected duration.
                                if (presenter.wave.isWaveGroup()) {
                                    ArrayList<Long> waveMembers = new ArrayList<>();
                                    for (WaveMember wm : presenter.wave.getWaveMembersValidWithoutMe(presenter.ownerId)) {
                                        waveMembers.add(wm.getUser().getId());
                                    }

                                    presenter.waveRepository.createInternal(
                                            presenter.wave.getTitle(),
                                            waveMembers,
                                            presenter.wave.getChatId(),
                                            presenter.selectedDuration(),
                                            new WaveSaveCallback(presenter)
                                    );

                                } else {
                                    // This assumes getWavePartner returns a member for the owner;
                                    // the result is dereferenced without a check.
                                    presenter.waveRepository.create(
                                            presenter.wave.getWavePartner(presenter.ownerId).getUser().getId(),
                                            presenter.wave.getChatId(),
                                            presenter.selectedDuration(),
                                            new WavePartnerCallback(presenter)
                                    );
                                }
                            }

                            break;
                    }
                }
            }
        });

        // Dispatch on requestState: 1 fetches, 3 updates an active or waiting wave, 5 reverts the
        // duration selection, and 2 declines or deletes. Other values clear firstLoad and do
        // nothing.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) WaveConfigurationView.this.presenter;
                if (presenter.firstLoad) {
                    presenter.firstLoad = false;
                    switch (presenter.requestState) {
                        case 1:
                            presenter.view.showProgress();

                            new Thread(new WaveFetchTask(
                                    presenter.waveServiceHolder2,
                                    presenter.wave,
                                    new WaveFetchCallback(presenter)
                            )).start();
                            break;
                        case 3:
                            // ACTIVE and WAITING run the same UpdateWaveTask. For any other state
                            // nothing starts and firstLoad stays false.
                            switch (presenter.wave.getState()) {
                                case ACTIVE:
                                    presenter.view.showProgress();
                                    new Thread(new UpdateWaveTask(
                                            presenter.waveRepositoryPair,
                                            presenter.wave,
                                            new WaveFetchCallback(presenter)
                                    )).start();
                                    break;
                                case WAITING:
                                    presenter.view.showProgress();
                                    new Thread(new UpdateWaveTask(
                                            presenter.waveRepositoryPair,
                                            presenter.wave,
                                            new WaveFetchCallback(presenter)
                                    )).start();
                                    break;
                                default:
                                    break;
                            }
                            break;

                        case 5:
                            // The latch is reopened at once because no task is started. The
                            // presenter and the pager are both moved back to selectedTimeIndex.
                            presenter.firstLoad = true;
                            presenter.onTimeChanged(presenter.selectedTimeIndex);
                            presenter.view.timeRequestPager.setCurrentItem(presenter.selectedTimeIndex);
                            break;
                        case 2:
                            // A waiting group wave only shows a chat error and starts no task. An
                            // active wave is deleted. Any other state is declined through
                            // UpdateWaveRemoteTask. Both close the screen.
                            if (presenter.wave.getState().equals(WaveStatus.WAITING)
                                    && presenter.wave.isWaveGroup()) {
                                presenter.model.showChatError();
                            } else if (presenter.wave.getState().equals(WaveStatus.ACTIVE)) {
                                presenter.view.showProgress();
                                new Thread(new DeleteWaveTask(
                                        presenter.waveCacheUpdater,
                                        presenter.wave,
                                        new WaveFetchCallback(presenter)
                                )).start();
                            } else {
                                presenter.view.showProgress();
                                new Thread(new UpdateWaveRemoteTask(
                                        presenter.waveCacheUpdater,
                                        presenter.wave,
                                        new WaveFetchCallback(presenter)
                                )).start();
                            }
                            break;
                    }
                }
            }
        });

        // Opens the chat screen for the first context present: the wave, then the contact chat,
        // then the single user. If all three are null, the tap does nothing.
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) WaveConfigurationView.this.presenter;
                if (presenter.wave != null) {
                    String otherPartnerName = "";
                    // A group is shown by its title. Otherwise the name is the partner's nickname,
                    // so getWavePartner must find a member for the own user id.
                    if (presenter.wave.isWaveGroup()) {
                        otherPartnerName = presenter.wave.getTitle();
                    } else {
                        WaveMember waveMember = presenter.wave.getWavePartner(
                                presenter.userSettings.getOwnUserId()
                        );
                        otherPartnerName = waveMember.getUser().getNickname();
                    }

                    // The member count comes from the wave's valid members, and -1 is passed as
                    // the wave-id argument.
                    presenter.model.showWaveCreated(
                            presenter.wave.getChatId(),
                            otherPartnerName,
                            presenter.wave.getValidWaveMembers().size(),
                            -1L,
                            presenter.wave,
                            presenter.wave.isWaveGroup()
                    );
                } else if (presenter.chat != null) {
                    String otherPartnerName = "";
                    long waveId = -1L;
                    ContactChat contactChat = presenter.chat;
                    if (contactChat.isChatGroup()) {
                        otherPartnerName = contactChat.getTitle();
                    } else {
                        // The chat partner must be non-null here, because its nickname is read
                        // without a check.
                        User waveMember = contactChat.getChatPartner(Long.valueOf(presenter.userSettings.getOwnUserId()));
                        otherPartnerName = waveMember.getNickname();
                    }

                    presenter.model.showWaveCreated(
                            contactChat.safeId(),
                            otherPartnerName,
                            contactChat.getWaveChatMembers().size(),
                            waveId,
                            null,
                            contactChat.isChatGroup()
                    );
                } else if (presenter.user != null) {

                    // With only a user, showWaveUpdated is called instead, with the user's safe id
                    // and no wave.
                    presenter.model.showWaveUpdated(
                            -1L,
                            presenter.user.getNickname(),
                            2,
                            presenter.user.safeId(),
                            null,
                            false

                    );
                }

            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreMenu.show();
            }
        });

        leaveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed first so that the dialog does not open on top of it.
                moreMenu.dismiss();
                if (getActivity() != null) {
                    WaveAlertDialog dialog = new WaveAlertDialog(getActivity(), null);
                    // The title is the two strings joined. The second string is also passed on its
                    // own as highlightText.
                    String styledTitle = getString(R.string.leave_dialog_title) + getString(R.string.leave_dialog_title2);
                    String highlightText = getString(R.string.leave_dialog_title2);
                    dialog.styledTitle = styledTitle;
                    dialog.highlightText = highlightText;
                    dialog.body = getString(R.string.leave_dialog_body);
                    dialog.positiveText = getString(R.string.btn_confirm);
                    dialog.negativeText = getString(R.string.btn_cancel);
                    // The dialog's button events go to ContactChatSendCallback, which is given
                    // this fragment.
                    dialog.listener = new ContactChatSendCallback(WaveConfigurationView.this);
                    dialog.show();
                }
            }
        };

        membersClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Members come from the wave if one is set, otherwise from the chat, so one of the
                // two must be non-null. The id that is not taken stays 0.
                moreMenu.dismiss();
                WaveConfigurationPresenter p = (WaveConfigurationPresenter) presenter;
                List<User> users;
                long waveId = 0;
                long chatId = 0;
                String title;
                if (p.wave != null) {
                    users = p.wave.getValidWaveMemberUsers();
                    waveId = p.wave.safeId();
                    title = p.wave.getTitle();
                } else {
                    users = p.chat.getWaveChatMemberUsers();
                    chatId = p.chat.safeId();
                    title = p.chat.getTitle();
                }
                ChatListNavigator navigator = (ChatListNavigator) p.model;
                navigator.showSelectedUsers(
                        users, waveId, chatId, title
                );
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageState starts at 1 on every fragment creation.
        pageState = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chat badge is refreshed on every resume, using the wave's chat id if a wave is set,
        // otherwise the chat's safe id. Neither set means no update.
        WaveConfigurationPresenter waveConfigurationPresenter = (WaveConfigurationPresenter) presenter;
        if (waveConfigurationPresenter.wave != null) {
            waveConfigurationPresenter.updateChatBadge(waveConfigurationPresenter.wave.getChatId());
        } else if (waveConfigurationPresenter.chat != null) {
            waveConfigurationPresenter.updateChatBadge(waveConfigurationPresenter.chat.safeId());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The user, wave, chat and requestCode are all set before refresh, so refresh sees every
        // input. getArguments() must be non-null.
        super.onViewCreated(view, savedInstanceState);

        ((WaveConfigurationPresenter) presenter).user = ((User) getArguments().getSerializable("user")
        );
        ((WaveConfigurationPresenter) presenter).setWave((Wave) getArguments().getSerializable("wave")
        );
        ((WaveConfigurationPresenter) presenter).setChat((ContactChat) getArguments().getSerializable("contact_chat")
        );
        ((WaveConfigurationPresenter) presenter).requestCode = (getArguments().getInt("current_position")
        );
        ((WaveConfigurationPresenter) presenter).refresh();

        // When isWalkthroughCreateWave() is true, every clickable except the positive button is disabled. The
        // walkthrough waits for layout because the button's position is unknown before then.
        WaveConfigurationPresenter waveConfigurationPresenter = (WaveConfigurationPresenter) presenter;
        if (waveConfigurationPresenter.userSettings.isWalkthroughCreateWave()) {
            WaveConfigurationView configurationView = waveConfigurationPresenter.view;
            configurationView.disableClickables(configurationView.getView(), R.id.btnWaveConfPositive);
            WaveConfigurationView walkthroughView = waveConfigurationPresenter.view;
            ViewTreeObserver observer = walkthroughView.positiveButton.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new WalkthroughLayoutListener(walkthroughView));
        }

    }


    /**
     * Each call builds a new sheet, wiring the leave item to leaveClickListener and the edit item
     * to membersClickListener.
     */
    public void showMoreButton() {
        moreButton.setVisibility(View.VISIBLE);
        GroupOptionsSheet sheet = new GroupOptionsSheet(getContext(), null);
        sheet.leaveGroupClickListener = leaveClickListener;
        sheet.editGroupClickListener = membersClickListener;
        moreMenu = sheet;
    }


    public void showNegativeButton() {
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
    }

    public void showPositiveButton() {
        positiveButton.setVisibility(View.VISIBLE);
    }

    /**
     * The first call builds the items, adapter, horizontal layout manager and spacing decoration.
     * Later calls only refill faceItems and notify, so the decoration is added once. Each user
     * gets status EXPIRED, so three users give three faces.
     */
    public void updateFaces(List<User> waveMembers) {
        if (facesAdapter == null) {
            faceItems = new ArrayList<>();
            for (User user : waveMembers) {
                faceItems.add(new FaceAdapter.FaceItem(user, WaveMemberStatus.EXPIRED));
            }
            facesAdapter = new FaceAdapter(faceItems);
            facesAdapter.onMoreClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WaveConfigurationPresenter) presenter).showMembers();
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            facesView.setLayoutManager(layoutManager);
            // The dimension is in pixels and is truncated to an int.
            int offset = (int) getResources().getDimension(R.dimen.margin_12);
            facesView.addItemDecoration(new SpacingItemDecoration(offset));
            facesView.setAdapter(facesAdapter);
        } else {
            faceItems.clear();
            for (User user : waveMembers) {
                faceItems.add(new FaceAdapter.FaceItem(user, WaveMemberStatus.EXPIRED));
            }
            facesAdapter.notifyDataSetChanged();
        }
    }

    public void setTimeLeftText(String msg) {
        // Null or empty input is shown as "", so setText never receives null.
        if (TextUtils.isEmpty(msg)) {
            timeLeftText.setText("");
        } else {
            timeLeftText.setText(msg);
        }
    }

    public void setTimeStatusColor(int colorId) {
        // The color change is skipped when the fragment is detached. colorId is a color resource
        // id resolved through ContextCompat.
        if (getContext() != null) {
            timeStatusText.setTextColor(ContextCompat.getColor(getContext(), colorId));
        }
    }

    public void showExpelledDialog() {
        if (getActivity() != null) {
            // The dialog is not cancelable and has only positive text set. Its listener shows chat
            // loading in onNegative, while onPositive does nothing.
            WaveAlertDialog dialog = new WaveAlertDialog(getActivity(), null);
            dialog.styledTitle = getString(R.string.expelled_dialog_title);
            dialog.positiveText = getString(R.string.btn_accept);
            dialog.setCancelable(false);
            dialog.listener = new WaveAlertDialog.ButtonListener() {
                @Override
                public void onNegative() {
                    ((WaveConfigurationPresenter) presenter).model.showChatLoading();
                }

                @Override
                public void onPositive() {

                }
            };
            dialog.show();
        }
    }
}
