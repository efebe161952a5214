/*
 * Drives the wave configuration screen. From whichever of wave, chat or user is set, refresh()
 * picks a request state (none, active, pending for me, pending for the other side, nil or
 * change-time), fills the view's labels, buttons, member faces and message badge, and rebuilds the
 * time-request pager. The pager's options come from a resource array plus a final sentinel
 * duration, and addTimeOption merges the wave's own time into that ordered list and records its
 * position in selectedTimeIndex; onTimeChanged compares the pager index with that position to
 * enter or leave the change-time state. Chat creation and member edits run asynchronously and
 * return results or errors through static helpers that post runnables onto the main looper.
 * requestState, previousState, timeOptions and selectedTimeIndex are shared by these methods, so
 * refresh must run before selectedDuration or onTimeChanged.
 */
package app.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obvovo.R;
import com.obvovo.components.FaceAdapter;
import com.obvovo.components.TimeRequestPagerAdapter;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;
import com.obvovo.data.entity.WaveStatus;
import com.obvovo.data.entity.request.ChatCreation;

import java.util.ArrayList;
import java.util.List;

import app.callback.ResultCallback;
import app.core.DisplayHelper;
import app.core.UserSettings;
import app.core.WaveFormatter;
import app.core.WaveStore;
import app.core2.MessageSender;
import app.core2.TimeTextFormatter;
import app.dialog.SpacingItemDecoration;
import app.dialog.TimeRequestPageTransformer;
import app.model.PersistableData;
import app.navigator.ChatListNavigator;
import app.ui.ActionClickListener3;
import app.ui.PaddingUpdater;
import app.ui.WaveConfigurationView;
import app.usecase.ChatCreator;
import app.usecase.ChatService;
import app.usecase.ContactChatLoader;
import app.usecase.ContactGroupEditTask;
import app.usecase.DataCursor;
import app.usecase.GroupMembersEditor;
import app.usecase.SessionAdapter;
import app.usecase.TaskContext;
import app.usecase.WaveCacheUpdater;
import app.usecase.WaveCreationUseCase;
import app.usecase.WaveLoader;
import app.usecase.WaveMemberJoiner;
import app.usecase.WaveRepositoryHolder;
import app.usecase.WaveRepositoryHolder2;
import app.usecase.WaveRepositories;
import app.usecase.WaveRepositoryPair;
import app.usecase.WaveService2;
import app.usecase.WaveServiceHolder;
import app.usecase.WaveServiceHolder2;
import app.usecase.WaveSyncContext;

public class WaveConfigurationPresenter extends BasePresenter<WaveConfigurationView, ChatListNavigator> {

	/**
	 * Request state codes kept in requestState and previousState. STATE_CHANGE_TIME is entered
	 * only from onTimeChanged, and is also passed as the item state of the base options that
	 * pending waves list.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_ACTIVE = 1;
	private static final int STATE_PENDING_ME = 2;
	private static final int STATE_PENDING_OTHER = 3;
	private static final int STATE_NIL = 4;
	private static final int STATE_CHANGE_TIME = 5;
	/**
	 * One minute in milliseconds, added to an active wave's time in addTimeOption.
	 */
	private static final long MINUTE = 60000L;

	@NonNull
	public final WaveCreationUseCase waveRepository;
	public WaveCacheUpdater waveCacheUpdater;
	public WaveServiceHolder2 waveServiceHolder2;
	public SessionAdapter sessionAdapter;
	public TaskContext taskContext;
	public WaveServiceHolder waveServiceHolder;
	public UserSettings userSettings;
	public WaveStore waveStore;
	public ChatCreator chatCreator;
	public GroupMembersEditor groupMembersEditor;
	public WaveFormatter waveFormatter;
	public WaveLoader waveLoader;
	public ChatService chatService;
	public WaveRepositoryPair waveRepositoryPair;
	public WaveService2 waveService;
	public DataCursor dataCursor;
	public WaveRepositoryHolder2 waveRepositoryHolder2;
	public ContactChatLoader contactChatLoader;
	public DisplayHelper timeFormatter;
	public MessageSender waveSettings;
	public WaveRepositories waveRepositories;
	public WaveMemberJoiner chatRepository;
	public WaveRepositoryHolder waveMemberRepository;
	public User user;
	public ContactChat chat;
	public Wave wave;
	/**
	 * State saved on entering STATE_CHANGE_TIME, so onTimeChanged can restore it when the pager
	 * returns to selectedTimeIndex.
	 */
	public int previousState;
	/**
	 * Current screen state, set by refresh and the set*State methods; updateRequestStatusText,
	 * onTimeChanged and the option building in refresh branch on it.
	 */
	public int requestState;
	/**
	 * Own user id, reread on each refresh and used to find the wave or chat partner.
	 */
	public long ownerId;
	public boolean firstLoad;
	/**
	 * Items backing the pager, replaced on each refresh; selectedDuration indexes it with the
	 * pager's current item.
	 */
	public ArrayList<TimeRequestPagerAdapter.TimeRequestItem> timeOptions;
	/**
	 * Index of the wave's own time inside timeOptions; the constructor starts it at 1, and
	 * addTimeOption resets it to 0 before searching.
	 */
	public int selectedTimeIndex;
	public int requestCode;

	public WaveConfigurationPresenter(WaveConfigurationView view, ChatListNavigator model, @NonNull WaveCreationUseCase waveRepository, WaveMemberJoiner chatRepository, WaveRepositoryHolder waveMemberRepository, WaveCacheUpdater waveCacheUpdater
												 , WaveServiceHolder2 waveServiceHolder2
												 , WaveSyncContext syncContext
												 , TaskContext taskContext
												 , WaveServiceHolder waveServiceHolder, UserSettings userSettings
												 , WaveStore waveStore
												 , ChatCreator chatCreator
												 , GroupMembersEditor groupMembersEditor, WaveFormatter waveFormatter, WaveLoader waveLoader
												 , ChatService chatService
												 , WaveRepositoryPair waveRepositoryPair
												 , WaveService2 waveService2
												 , DataCursor dataCursor
												 , WaveRepositoryHolder2 waveRepositoryHolder2
												 , ContactChatLoader contactChatLoader, DisplayHelper timeFormatter, MessageSender waveSettings, SessionAdapter sessionAdapter, WaveRepositories waveRepositories) {
		// Stores each collaborator; until refresh runs, selectedTimeIndex is 1 and firstLoad is
		// true.
		super(view, model);
		this.waveRepository = waveRepository;
		this.chatRepository = chatRepository;
		this.waveMemberRepository = waveMemberRepository;
		this.waveCacheUpdater = waveCacheUpdater;

		this.waveServiceHolder2 = waveServiceHolder2;
		this.syncContext = syncContext;
		this.taskContext = taskContext;
		this.waveServiceHolder = waveServiceHolder;
		this.userSettings = userSettings;
		this.waveStore = waveStore;
		this.selectedTimeIndex = 1;
		this.chatCreator = chatCreator;
		this.groupMembersEditor = groupMembersEditor;
		this.waveFormatter = waveFormatter;
		this.waveLoader = waveLoader;
		this.chatService = chatService;
		this.waveRepositoryPair = waveRepositoryPair;
		this.waveService = waveService2;
		this.dataCursor = dataCursor;
		this.waveRepositoryHolder2 = waveRepositoryHolder2;
		this.contactChatLoader = contactChatLoader;
		this.timeFormatter = timeFormatter;
		this.firstLoad = true;
		this.waveSettings = waveSettings;
		this.sessionAdapter = sessionAdapter;
		this.chatCreator = chatCreator;
		this.waveRepositories = waveRepositories;
	}

	public WaveSyncContext syncContext;

	/**
	 * Background callbacks use these post helpers: each one builds a Handler on the context's main
	 * looper and posts a runnable wrapping the presenter and its result, so view work happens on
	 * the UI thread. presenter.getContext() must be non-null when a callback fires.
	 */
	public static void postWaveJoined(WaveConfigurationPresenter presenter, Wave wave) {
		new Handler(presenter.getContext().getMainLooper()).post(new WaveStoreTask(presenter, wave));
	}

	public static void postError(WaveConfigurationPresenter presenter, Throwable error) {
		new Handler(presenter.getContext().getMainLooper()).post(new LoginErrorRunnable(presenter, error));
	}

	public static void postWaveResult(WaveConfigurationPresenter presenter, Wave wave) {
		new Handler(presenter.getContext().getMainLooper()).post(new WaveUpdateRunnable(presenter, wave));
	}

	public static void postChatResult(WaveConfigurationPresenter presenter, Wave wave, ContactChat chat) {
		new Handler(presenter.getContext().getMainLooper()).post(new WaveLoadedRunnable(presenter, wave, chat));
	}

	public static void postDelayedWave(WaveConfigurationPresenter presenter, Wave wave) {
		new Handler(presenter.getContext().getMainLooper()).post(new DelayedWaveTask(presenter, wave));
	}

	/**
	 * Delegates to postChatResult with a null chat, so the WaveLoadedRunnable carries only the
	 * wave.
	 */
	public static void postWaveUpdate(WaveConfigurationPresenter presenter, Wave wave) {
		postChatResult(presenter, wave, null);
	}

	public static void postRefresh(WaveConfigurationPresenter presenter) {
		new Handler(presenter.getContext().getMainLooper()).post(new WavePingSuccessRunnable(presenter));
	}

	/*
	** Shows the number of stored messages of the given chat on the chat icon.
	 */
	public final void updateChatBadge(long chatId) {
		// A count of zero or less shows the plain icon and hides the counter; for example, a count
		// of 3 shows the icon with messages and the text "3".
		final int count = dataCursor.countOf(chatId);
		if (count > 0) {
			this.view.messageIcon.setImageResource(R.drawable.ic_action_open_chat_with_messages);
			this.view.messageCountText.setText(String.valueOf(count));
			this.view.messageCountText.setVisibility(View.VISIBLE);
		} else {
			this.view.messageIcon.setImageResource(R.drawable.ic_action_open_chat_dark);
			this.view.messageCountText.setVisibility(View.GONE);
		}
	}

	/**
	 * Only shows the more button for a group wave; a null or one-to-one wave leaves the button as
	 * it was, and nothing here hides it.
	 */
	public void setWave(Wave wave) {
		this.wave = wave;
		if (wave != null && wave.isWaveGroup()) {
			view.showMoreButton();
		}
	}

	/**
	 * The condition reads the parameter wave while the branches read this.wave; refresh passes
	 * this.wave, so both are the same. Group waves, and states other than the two pending ones,
	 * use the formatter's duration unless the wave has the sentinel duration. An active wave whose
	 * duration differs from its requested one uses the requested one. Otherwise an active wave
	 * gets one minute added, capped at its duration: 600000 ms from the formatter with a duration
	 * of 900000 gives 660000. Pending one-to-one waves and sentinel-duration waves use the
	 * requested duration.
	 */
	public final void addTimeOption(ArrayList<TimeRequestPagerAdapter.TimeRequestItem> timeOptions, Wave wave, int state) {
		long waveTime;
		if ((wave.isWaveGroup() || (state != STATE_PENDING_OTHER && state != STATE_PENDING_ME))
				&& wave.getDuration() != 31536000000L) {
			if (this.wave.getState() == WaveStatus.ACTIVE && this.wave.getDuration() != this.wave.getRequestedDuration()) {
				waveTime = this.wave.getRequestedDuration();
			} else {
				waveTime = waveFormatter.getWaveDuration(wave);
				if (this.wave.getState() == WaveStatus.ACTIVE) {
					waveTime += MINUTE;
					if (waveTime > this.wave.getDuration()) {
						waveTime = this.wave.getDuration();
					}
				}
			}
		} else {
			waveTime = this.wave.getRequestedDuration();
		}
		// If no option is at least waveTime, nothing is inserted and the index stays 0.
		selectedTimeIndex = 0;
		if (timeOptions.size() == 0) {
			timeOptions.add(new TimeRequestPagerAdapter.TimeRequestItem(waveTime, state, true));
		} else {
			// Insert the wave's time in order, or mark the existing option with the same duration
			boolean flag = false;
			// With options 300000 and 900000 ms, a waveTime of 600000 is inserted at index 1 and
			// selectedTimeIndex becomes 1; a waveTime of 900000 only sets the state of the
			// existing item at index 1. The flag stops the loop after the first match.
			for (int i = 0; i < timeOptions.size() && !flag; i++) {
				if (waveTime <= timeOptions.get(i).duration) {
					if (waveTime == timeOptions.get(i).duration) {
						timeOptions.get(i).state = state;
					} else {
						timeOptions.add(i, new TimeRequestPagerAdapter.TimeRequestItem(waveTime, state, true));
					}
					selectedTimeIndex = i;
					flag = true;
				}
			}
		}
		// refresh passes view.pageState to setCurrentItem, so the pager opens on the wave's time.
		this.view.pageState = selectedTimeIndex;
	}

	/**
	 * Only NIL, PENDING_ME, PENDING_OTHER and NONE are rewritten here, using the unlimited string
	 * variant when the current page holds the sentinel duration. ACTIVE and CHANGE_TIME keep the
	 * text set by setActiveState or onTimeChanged, and so do pending-other on an active wave and
	 * pending-me on an active one-to-one wave.
	 */
	public final void updateRequestStatusText() {
		switch (requestState) {
			case STATE_NIL:
				if (selectedDuration() == 31536000000L) {
					this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_new_wave_unlimited));
				} else {
					this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_new_wave));
				}
				break;
			case STATE_PENDING_ME:
				if (wave != null) {
					if (wave.getState() == WaveStatus.ACTIVE) {
						if (wave.isWaveGroup()) {
							if (selectedDuration() == 31536000000L) {
								this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_pending_me_group_active_unlimited));
							} else {
								this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_pending_me_group_active));
							}
						}
					} else {
						if (wave.isWaveGroup()) {
							if (selectedDuration() == 31536000000L) {
								this.view.timeStatusText.setText(getFormattedString(R.string.wave_conf_request_status_pending_me_group_unlimited, wave.getWaveOwnerName()));
							} else {
								this.view.timeStatusText.setText(getFormattedString(R.string.wave_conf_request_status_pending_me_group, wave.getWaveOwnerName()));
							}
						} else {
							if (selectedDuration() == 31536000000L) {
								// Expects a partner with a user for ownerId.
								this.view.timeStatusText.setText(getFormattedString(R.string.wave_conf_request_status_pending_me_active_unlimited, wave.getWavePartner(ownerId).getUser().getNickname()));
							} else {
								this.view.timeStatusText.setText(getFormattedString(R.string.wave_conf_request_status_pending_me_active, wave.getWavePartner(ownerId).getUser().getNickname()));
							}
						}
					}
				}
				break;
			case STATE_PENDING_OTHER:
				if (wave != null && wave.getState() != WaveStatus.ACTIVE) {
					if (selectedDuration() == 31536000000L) {
						this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_pending_other_unlimited));
					} else {
						this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_pending_other));
					}
				}
				break;
			case STATE_NONE:
				if (selectedDuration() == 31536000000L) {
					this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_new_wave_unlimited));
				} else {
					this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_new_wave));
				}
				break;
		}
	}

	/**
	 * The callbacks reach the view only through the post helpers. On success the ChatCreation is
	 * copied into a new ContactChat and posted with a null wave; a failure posts the error.
	 */
	public final void createChat(final String groupName, final List<User> members) {
		// The current user is left out of the member ids
		ArrayList<Long> contactMembers = new ArrayList<>();
		for (User member : members) {
			// The current user is matched by msisdn against userSettings.getOwnMsisdn(). A member with
			// a null msisdn throws here.
			if (!member.getMsisdn().equals(userSettings.getOwnMsisdn())) {
				contactMembers.add(member.getId());
			}
		}
		this.chatCreator.createChat(contactMembers, groupName, new ResultCallback() {
			@Override
			public void onFailure(Throwable error) {
				postError(WaveConfigurationPresenter.this, error);
			}

			@Override
			public void onSuccess(Object result) {
				ChatCreation creation = (ChatCreation) result;
				final ContactChat chat = new ContactChat();
				chat.setId(creation.getId());
				chat.setUpdatedAt(creation.getUpdated_at());
				chat.setTitle(creation.getTitle());
				chat.setWaveChatMembers(creation.getWave_chat_members());

				// Drops any stored wave keyed by the new chat id in string form.
				waveStore.removeWave(String.valueOf(creation.getId()));
				userSettings.isRegistered();
				postChatResult(WaveConfigurationPresenter.this, null, chat);
			}
		});
	}

	/**
	 * Runs ContactGroupEditTask on a new plain thread with the chat id, the wanted members and the
	 * chat's current members; the callback posts the edited chat, or the error, back to the main
	 * looper.
	 */
	public final void updateChatMembers(final ContactChat chat, final List<User> members) {
		long chatId = chat.safeId();
		List<User> currentMembers = chat.getWaveChatMemberUsers();
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onFailure(Throwable error) {
				postError(WaveConfigurationPresenter.this, error);
			}

			@Override
			public void onSuccess(Object result) {
				final ContactChat chat = (ContactChat) result;
				postChatResult(WaveConfigurationPresenter.this, null, chat);
			}
		};
		new Thread(new ContactGroupEditTask(groupMembersEditor, chatId, members, currentMembers, callback)).start();
	}

	public final void updateWaveMembers(final Wave wave, List<User> members, String groupName) {
		// The cast requires getValidWaveMemberUsers to return an ArrayList; any other List type
		// throws ClassCastException.
		final ArrayList<User> validMembers = (ArrayList<User>) wave.getValidWaveMemberUsers();
		this.groupMembersEditor.editMembers(wave.safeId(), groupName, members, validMembers, new ResultCallback() {
			@Override
			public void onFailure(Throwable error) {
				postError(WaveConfigurationPresenter.this, error);
			}

			@Override
			public void onSuccess(Object result) {
				// The wave returned by the editor replaces the view's data through postChatResult,
				// after the save is tracked.
				final Wave wave = (Wave) result;
				settings.track("GROUP_MEMBERS_SAVED");
				postChatResult(WaveConfigurationPresenter.this, wave, null);
			}

		});
	}

	/**
	 * Adds one item per entry of R.array.normal_request_times, all with the given state and the
	 * flag false, then appends the sentinel duration last, so an array of n entries yields n+1
	 * items. addTimeOption's ordered insertion assumes the array is ascending.
	 */
	public final ArrayList<TimeRequestPagerAdapter.TimeRequestItem> buildTimeOptions(int state) {
		int[] durations = getContext().getResources().getIntArray(R.array.normal_request_times);
		ArrayList<TimeRequestPagerAdapter.TimeRequestItem> items = new ArrayList<>();
		for (int i = 0; i < durations.length; i++) {
			items.add(new TimeRequestPagerAdapter.TimeRequestItem(durations[i], state, false));
		}
		items.add(new TimeRequestPagerAdapter.TimeRequestItem(31536000000L, state, false));
		return items;
	}

	public final long selectedDuration() {
		// Valid only after refresh has set timeOptions and the pager adapter; otherwise
		// timeOptions is null or the index may fall outside it.
		TimeRequestPagerAdapter.TimeRequestItem value = timeOptions.get(this.view.timeRequestPager.getCurrentItem());
		return value.duration;
	}

	/**
	 * Requires a non-null chat. The progress indicator is hidden on both the failure and the
	 * success path, each time on the main looper.
	 */
	public final void loadChatFromServer() {
		view.showProgress();
		contactChatLoader.loadContactChat(chat.safeId(), new ResultCallback() {
			@Override
			public void onFailure(Throwable error) {
				new Handler(Looper.getMainLooper()).post(() -> view.hideProgress());
				postError(WaveConfigurationPresenter.this, error);
			}

			@Override
			public void onSuccess(Object result) {
				final ContactChat contactChat = (ContactChat) result;
				// The chat field is replaced and the view updated on the main looper.
				new Handler(Looper.getMainLooper()).post(() -> {
					WaveConfigurationPresenter.this.chat = contactChat;
					refresh();
					view.hideProgress();
				});
			}
		});
	}

	/**
	 * Runs in order: check the inputs, pick a state from the wave, fill names, faces and badge,
	 * enable or disable the positive button, build the time options, then reset the pager and the
	 * status text.
	 */
	public void refresh() {
		// This fails only when all three are null; any one of them is enough to continue.
		boolean isError = user == null
				&& chat == null
				&& wave == null;
		if (isError) {
			settings.warn("WaveConfigurationView", "Wave configuration opened without valid params", new Exception());
			view.showMessage(R.string.error_generic);
			model.showChatError();
		} else {

			// Set up the current owner id;
			long now = ownerId = userSettings.getOwnUserId();

			if (wave != null) {
				// The same own user id serves as "now" and as ownerId.
				boolean isWaveActiveForMe = wave.isWaveActiveForMe(now);
				// Whether the other members are active, used to tell active from pending-other.
				boolean isWaveActiveForOther = wave.isWaveActiveForOthers(ownerId);
				switch (wave.getState()) {
					case ACTIVE: {
						// If the own member has state 4, or the wave is not active for the owner,
						// an active wave falls to pending-me.
						if (isWaveActiveForMe && wave.getWaveMember(ownerId).getState() != 4) {
							if (wave.isWaveGroup() || isWaveActiveForOther) {
								setActiveState();
							} else {
								setPendingOtherState();
							}
						} else {
							setPendingMeState();
						}
						break;
					}
					// A waiting wave that is active for both sides matches neither branch, so
					// requestState keeps its previous value.
					case WAITING: {
						if (!isWaveActiveForMe) {
							setPendingMeState();
						} else if (!isWaveActiveForOther) {
							setPendingOtherState();
						}
						break;
					}
					// An expired wave is shown like a new one: NIL state with the "wave now"
					// button and no time left.
					case EXPIRED: {
						requestState = STATE_NIL;
						this.view.setTimeLeftText("");
						this.view.setTimeStatusColor(R.color.primary_blue_dark);
						this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_new_wave));
						this.view.positiveButton.setText(getString2(R.string.btn_wave_now));
						this.view.showPositiveButton();
						this.view.hideNegativeButton();
						break;
					}
					default:
						break;
				}
				// A group shows its title and a plural count of valid members; a one-to-one wave
				// shows the partner's nickname and logs a warning when the partner or its user is
				// missing.
				if (wave.isWaveGroup()) {
					this.view.groupNameText.setText(wave.getTitle());
					this.view.groupMembersText.setText(String.format(getPluralString(R.plurals.people, wave.getValidWaveMembers().size())));
				} else {
					WaveMember waveMember = wave.getWavePartner(ownerId);
					if (waveMember != null && waveMember.getUser() != null) {
						this.view.groupNameText.setText(waveMember.getUser().getNickname());
					} else {
						settings.warn("WaveConfigurationPresenter", "No wave partner for wave " + wave.safeId() + " with owner " + ownerId + " partner " + waveMember, new NullPointerException());
					}
					this.view.groupMembersText.setText(getString2(R.string.number_of_people_only_one));
				}
				// Build the member faces list once, afterwards only refresh its data
				if (this.view.facesAdapter == null) {
					this.view.faceItems = new ArrayList<>();
					for (WaveMember member : wave.getValidWaveMembers()) {
						this.view.faceItems.add(new FaceAdapter.FaceItem(member.getUser(), member.getWaveMemberStatus()));
					}
					this.view.facesAdapter = new FaceAdapter(wave);
					this.view.facesAdapter.onMoreClickListener = new ActionClickListener3(this.view);
					LinearLayoutManager manager = new LinearLayoutManager(this.view.getContext(), LinearLayoutManager.HORIZONTAL, false);
					this.view.facesView.setLayoutManager(manager);
					this.view.facesView.addItemDecoration(new SpacingItemDecoration((int) this.view.getResources().getDimension(R.dimen.margin_12)));
					this.view.facesView.setAdapter(this.view.facesAdapter);
				} else {
					this.view.faceItems.clear();
					for (WaveMember member : wave.getValidWaveMembers()) {
						this.view.faceItems.add(new FaceAdapter.FaceItem(member.getUser(), member.getWaveMemberStatus()));
					}
					FaceAdapter facesAdapter = this.view.facesAdapter;
					facesAdapter.wave = wave;
					facesAdapter.notifyDataSetChanged();
				}
				// The badge is keyed by the wave's chat id, not by the wave id.
				updateChatBadge(wave.getChatId());
			} else {
				// Without a wave, the screen offers a new wave; names and faces come from the chat
				// or, when there is no chat, from the single user plus the own user.
				requestState = STATE_NONE;

				this.view.setTimeStatusColor(R.color.primary_blue_dark);

				this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_new_wave));
				this.view.positiveButton.setText(getString2(R.string.btn_wave_now));
				this.view.positiveButton.setBackgroundResource(R.drawable.blue_button);
				this.view.showPositiveButton();
				this.view.hideNegativeButton();
				if (chat != null) {
					if (chat.isChatGroup()) {
						this.view.groupNameText.setText(chat.getTitle());
						this.view.groupMembersText.setText(getPluralString(R.plurals.people, chat.getWaveChatMembers().size()));
					} else {
						User partner = chat.getChatPartner(ownerId);
						if (partner != null && partner.getNickname() != null) {
							this.view.groupNameText.setText(chat.getChatPartner(ownerId).getNickname());
						} else {
							settings.warn("WaveConfigurationPresenter", "Could not get nickname from partner " + partner, null);
							this.view.groupNameText.setText("");
						}
						this.view.groupMembersText.setText(getString2(R.string.number_of_people_only_one));
					}
					this.view.updateFaces(chat.getWaveChatMemberUsers());
					updateChatBadge(chat.safeId());
				} else {
					if (user != null) {
						this.view.groupNameText.setText(user.getNickname());
					} else {
						settings.warn("WaveConfigurationPresenter", "Could not get nickname from inactive user " + user, null);
						this.view.groupNameText.setText("");
					}
					this.view.groupMembersText.setText(getString2(R.string.number_of_people_only_one));
					ArrayList<User> members = new ArrayList<>();
					members.add(user);
					members.add(userSettings.getUser());
					this.view.updateFaces(members);
				}
			}

			// A group wave or group chat whose only member is left disables the positive button.
			// With only a user, the button keeps its current enabled state.
			if (wave != null) {
				if (wave != null && wave.isWaveGroup() && this.wave.getValidWaveMembers().size() == 1) {
					this.view.positiveButton.setEnabled(false);
				} else {
					this.view.positiveButton.setEnabled(true);
				}
			} else if (chat != null) {
				if (chat.isChatGroup() && chat.getWaveChatMembers().size() == 1) {
					this.view.positiveButton.setEnabled(false);
				} else {
					this.view.positiveButton.setEnabled(true);
				}
			}

			// An active one-to-one wave gets the base list plus its own time, while an active
			// group wave gets only its own time. Pending states get base items marked
			// STATE_CHANGE_TIME plus the wave's time, except active group waves, which get only
			// their own time. Every other state gets only the base list and leaves view.pageState
			// untouched.
			int currentState = requestState;
			Wave waveWaveConfig = wave;
			ArrayList<TimeRequestPagerAdapter.TimeRequestItem> timeOptions = new ArrayList<>();
			switch (currentState) {
				case STATE_ACTIVE:
					if (!wave.isWaveGroup()) {
						timeOptions.addAll(buildTimeOptions(currentState));
					}
					addTimeOption(timeOptions, waveWaveConfig, STATE_ACTIVE);
					break;
				case STATE_PENDING_OTHER:
					if (waveWaveConfig.getState() == WaveStatus.ACTIVE) {
						if (waveWaveConfig.isWaveGroup()) {
							addTimeOption(timeOptions, waveWaveConfig, STATE_PENDING_OTHER);
						} else {
							timeOptions.addAll(buildTimeOptions(STATE_CHANGE_TIME));
							addTimeOption(timeOptions, waveWaveConfig, STATE_PENDING_OTHER);
						}
					} else {
						timeOptions.addAll(buildTimeOptions(STATE_CHANGE_TIME));
						addTimeOption(timeOptions, waveWaveConfig, STATE_PENDING_OTHER);
					}
					break;
				case STATE_PENDING_ME:
					if (waveWaveConfig.getState() == WaveStatus.ACTIVE) {
						if (waveWaveConfig.isWaveGroup()) {
							addTimeOption(timeOptions, waveWaveConfig, STATE_PENDING_ME);
						} else {
							timeOptions.addAll(buildTimeOptions(STATE_CHANGE_TIME));
							addTimeOption(timeOptions, waveWaveConfig, STATE_PENDING_ME);
						}
					} else {
						timeOptions.addAll(buildTimeOptions(STATE_CHANGE_TIME));
						addTimeOption(timeOptions, waveWaveConfig, STATE_PENDING_ME);
					}
					break;
				default:
					timeOptions.addAll(buildTimeOptions(currentState));
					break;
			}
			this.timeOptions = timeOptions;
			// The adapter uses the view's child fragment manager over the freshly built list.
			final TimeRequestPagerAdapter rangeAdapter = new TimeRequestPagerAdapter(this.view.getChildFragmentManager(), this.timeOptions);

			// Setting viewpager adapter
			this.view.timeRequestPager.post(new PaddingUpdater(this.view));
			this.view.timeRequestPager.setPageTransformer(false, new TimeRequestPageTransformer());
			this.view.timeRequestPager.setOffscreenPageLimit(0);
			this.view.timeRequestPager.setAdapter(rangeAdapter);
			// The current item is set after setAdapter so the index refers to the new list;
			// updateRequestStatusText then reads that page through selectedDuration.
			this.view.timeRequestPager.setCurrentItem(this.view.pageState);
			updateRequestStatusText();
		}
	}

	/**
	 * With neither a wave nor a chat, the list holds only user, which may be null. The casts
	 * require ArrayList results.
	 */
	public void showMembers() {
		if (wave != null) {
			model.showUsers((ArrayList<User>) wave.getValidWaveMemberUsers());
		} else if (chat != null) {
			model.showUsers((ArrayList<User>) chat.getWaveChatMemberUsers());
		} else {
			ArrayList<User> users = new ArrayList<>();
			users.add(user);
			model.showUsers(users);
		}
	}

	/**
	 * Pager callback. For example, with selectedTimeIndex 2 and a pending-me waiting wave, swiping
	 * to 3 saves previousState 2, enters STATE_CHANGE_TIME and shows send-request and nevermind;
	 * swiping back to 2 calls setPendingMeState. While in change-time, isSpecialState is false, so
	 * moving between other indexes keeps that state.
	 */
	public void onTimeChanged(int index) {
		if (wave != null) {
			// A new time can be requested while active or pending on an untitled active wave or a waiting one
			boolean isSpecialState = (requestState == STATE_ACTIVE || requestState == STATE_PENDING_ME || requestState == STATE_PENDING_OTHER)
					&& ((wave.getState() == WaveStatus.ACTIVE && TextUtils.isEmpty(wave.getTitle())) || wave.getState() == WaveStatus.WAITING);
			if (isSpecialState) {
				if (index != selectedTimeIndex) {
					previousState = requestState;
					requestState = STATE_CHANGE_TIME;
					if (wave.getState() == WaveStatus.ACTIVE) {
						PersistableData value = this.waveFormatter.toFormattedTime(wave);
						// The cast requires toFormattedTime to return TimeTextFormatter.TimeParts;
						// the sentinel duration shows the unlimited string instead.
						this.view.setTimeLeftText(getFormattedString(R.string.wave_conf_time_left_pending_me, wave.getDuration() == 31536000000L ? getString2(R.string.wave_conf_request_unlimited) : ((TimeTextFormatter.TimeParts) value).value + ((TimeTextFormatter.TimeParts) value).initial));
					}
					this.view.setTimeStatusColor(R.color.primary_blue_light);
					this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_change));
					this.view.positiveButton.setText(getString2(R.string.btn_send_request));
					this.view.negativeButton.setText(getString2(R.string.btn_nevermind));
					this.view.positiveButton.setBackgroundResource(R.drawable.blue_button);
					this.view.showPositiveButton();
					this.view.showNegativeButton();
				}
			} else if (requestState == STATE_CHANGE_TIME && index == selectedTimeIndex) {
				// Back at the wave's own time: restore the previous state
				switch (previousState) {
					case STATE_ACTIVE:
						this.setActiveState();
						break;
					case STATE_PENDING_ME:
						this.setPendingMeState();
						break;
					case STATE_PENDING_OTHER:
						this.setPendingOtherState();
						break;
				}
			}
		}
		// This is a generic change regardless of the state.
		updateRequestStatusText();
	}

	/**
	 * Clears the time left, hides the positive button with GONE and offers only stop on the
	 * negative button.
	 */
	public final void setActiveState() {
		requestState = STATE_ACTIVE;
		this.view.setTimeLeftText("");
		this.view.setTimeStatusColor(R.color.primary_blue_light);

		this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_active));
		this.view.negativeButton.setText(getString2(R.string.btn_stop));
		this.view.positiveButton.setVisibility(View.GONE);
		this.view.showNegativeButton();
	}

	public void setChat(ContactChat chat) {
		this.chat = chat;
		if (chat != null && chat.isChatGroup()) {
			view.showMoreButton();
		}
	}

	/**
	 * Requires a non-null wave, and for one-to-one waves a partner with a user for ownerId. Active
	 * group waves offer join without a negative button; active one-to-one waves show the time left
	 * with accept and decline. Inactive waves show no time left. Each branch ends with an orange
	 * status color and the red positive background.
	 */
	public final void setPendingMeState() {
		requestState = STATE_PENDING_ME;
		if (wave.getState() == WaveStatus.ACTIVE) {
			PersistableData value = this.waveFormatter.toFormattedTime(wave);
			if (wave.isWaveGroup()) {
				this.view.setTimeLeftText(getString2(R.string.wave_conf_time_left_pending_me_group));
				this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_pending_me_group_active));
				this.view.positiveButton.setText(getString2(R.string.btn_join));
				this.view.showPositiveButton();
				this.view.hideNegativeButton();
			} else {
				// The sentinel duration shows the unlimited string; other durations join TimeParts
				// value and initial, so toFormattedTime must return TimeParts.
				this.view.setTimeLeftText(getFormattedString(R.string.wave_conf_time_left_pending_me, wave.getDuration() == 31536000000L ? getString2(R.string.wave_conf_request_unlimited) : ((TimeTextFormatter.TimeParts) value).value + ((TimeTextFormatter.TimeParts) value).initial));
				this.view.timeStatusText.setText(getFormattedString(R.string.wave_conf_request_status_pending_me, wave.getWavePartner(ownerId).getUser().getNickname()));
				this.view.positiveButton.setText(getString2(R.string.btn_accept));
				this.view.negativeButton.setText(getString2(R.string.btn_decline));
				this.view.showPositiveButton();
				this.view.showNegativeButton();
			}
		} else {
			if (wave.isWaveGroup()) {
				this.view.timeStatusText.setText(getFormattedString(R.string.wave_conf_request_status_pending_me_group, wave.getWaveOwnerName()));
				this.view.positiveButton.setText(getString2(R.string.btn_join));
				this.view.hideNegativeButton();
			} else {
				this.view.timeStatusText.setText(getFormattedString(R.string.wave_conf_request_status_pending_me_active, wave.getWavePartner(ownerId).getUser().getNickname()));
				this.view.positiveButton.setText(getString2(R.string.btn_accept));
				this.view.negativeButton.setText(getString2(R.string.btn_decline));
				this.view.showNegativeButton();
			}
			this.view.setTimeLeftText("");
			this.view.showPositiveButton();
		}
		this.view.setTimeStatusColor(R.color.primary_orange_dark);
		this.view.positiveButton.setBackgroundResource(R.drawable.red_button);
	}

	/**
	 * Offers ping and cancel on orange; the time left is shown only for an active wave and is
	 * formatted as in setPendingMeState.
	 */
	public final void setPendingOtherState() {
		requestState = STATE_PENDING_OTHER;
		if (wave.getState() == WaveStatus.ACTIVE) {
			PersistableData value = this.waveFormatter.toFormattedTime(wave);
			this.view.setTimeLeftText(getFormattedString(R.string.wave_conf_time_left_pending_me, wave.getDuration() == 31536000000L ? getString2(R.string.wave_conf_request_unlimited) : ((TimeTextFormatter.TimeParts) value).value + ((TimeTextFormatter.TimeParts) value).initial));
			this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_pending_other_active));
		} else {
			this.view.setTimeLeftText("");
			this.view.timeStatusText.setText(getString2(R.string.wave_conf_request_status_pending_other));
		}
		this.view.setTimeStatusColor(R.color.primary_orange_light);
		this.view.positiveButton.setText(getString2(R.string.btn_ping));
		this.view.negativeButton.setText(getString2(R.string.btn_cancel));
		this.view.positiveButton.setBackgroundResource(R.drawable.orange_button);
		this.view.showNegativeButton();
		this.view.showPositiveButton();
	}
}
