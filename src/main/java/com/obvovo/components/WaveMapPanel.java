/*
 * Shows a map panel for one wave. It displays a title, a member count, a row of member faces, a
 * coloured status line and unread-message badges. After construction, setOwnUserId must come
 * before setWave: both the partner lookup in setWave and setPanelStyle use ownUserId. setWave must
 * come before setPanelStyle and updateChatIndicators, since both read the wave. Click handling for
 * the chat controls is attached only by setWaveMapPanelCallback.
 */
package com.obvovo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;

import app.di.AppComponent;
import app.core2.FileHelper;
import app.dialog.ChatButtonClick;
import app.dialog.MapPanelAction;
import app.dialog.MapPanelMemberClick;
import app.dialog.OpenChatIconClick;
import app.dialog.SpacingItemDecoration;
import app.ui.MapFragment;
import app.usecase.DataCursor;

import java.util.ArrayList;
import java.util.List;

public class WaveMapPanel extends RelativeLayout {
    public Wave wave;
    public TextView groupName, membersText, statusText, numberOfPeopleText, messageCount, openChatCount, groupNameSmall;
    public ImageView messageIcon, openChatIcon;
    public ArrayList<FaceAdapter.FaceItem> faceItems;
    public LinearLayout chatButton;
    public RecyclerView facesView;
    public RelativeLayout smallContainer, bigContainer;
    public MapFragment.PanelCallback panelCallback;
    public FileHelper.GoToPositionListener goToPositionListener;
    /**
     * Counts messages per chat id for the badges in updateChatIndicators.
     */
    public DataCursor messageStore;
    /**
     * Stays 0 until setOwnUserId is called. It picks the partner in one-to-one waves and drives
     * the active checks in setPanelStyle.
     */
    public long ownUserId;
    public FaceAdapter faceAdapter;

    public WaveMapPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.wave_map_panel, this);
        statusText = findViewById(R.id.tvWaitingMessage);
        groupName = findViewById(R.id.tvGroupName);
        groupNameSmall = findViewById(R.id.tvGroupNameSmall);
        membersText = findViewById(R.id.tvGroupMembers);
        numberOfPeopleText = findViewById(R.id.tvNumberOfPeople);
        LinearLayout pictureContainer = findViewById(R.id.llPictureContainer);
        chatButton = findViewById(R.id.llBtnChat);
        openChatIcon = findViewById(R.id.ivBtnOpenChat);
        openChatCount = findViewById(R.id.tvOpenChatNumberOfMessages);
        bigContainer = findViewById(R.id.rlBigContainer);
        smallContainer = findViewById(R.id.rlSmallContainer);
        messageIcon = findViewById(R.id.ivMessageIcon);
        messageCount = findViewById(R.id.tvNumberOfMessages);
        facesView = findViewById(R.id.rvFacesView);
        // Orientation 0 lays the faces out horizontally.
        facesView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        facesView.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.margin_12)));

        messageStore = AppComponent.getInstance().createUploader();
    }

    /****
     * Sets number of people selected on group - be it one or more than one.
     *
     * @param waveMembers members of the wave.
     */
    private void setNumberOfPeople(List<WaveMember> waveMembers) {
        // The count shown is the number of members in the given list.
        numberOfPeopleText.setText(String.valueOf(waveMembers.size()));
        // Groups use the plural resource with the size both choosing the form and filling it in.
        // One-to-one waves always show the single-person string.
        String peopleText = wave.isWaveGroup()
                ? String.format(getContext().getResources().getQuantityString(R.plurals.people, waveMembers.size(), waveMembers.size()))
                : getContext().getString(R.string.number_of_people_only_one);
        membersText.setText(peopleText);
    }

    /***
     * Shows the wave as active.
     */
    public final void showActiveStatus() {
        statusText.setText(R.string.map_status_active);
        statusText.setTextColor(getContext().getResources().getColor(R.color.primary_blue_light));
    }

    /***
     * Updates number of messages and icon of panel chat based on number of messages.
     */

    public final void updateChatIndicators() {
        // A count above zero shows the number and the message icon on both the big and small
        // layouts. For example, 3 puts "3" on both. Zero or below shows dark icons and hides both
        // counts.
        int numberOfMessages = messageStore.countOf(wave.getChatId());
        if (numberOfMessages > 0) {
            openChatIcon.setImageResource(R.drawable.ic_action_open_chat_with_messages);
            messageIcon.setImageResource(R.drawable.ic_action_open_chat_with_messages);
            messageCount.setText(String.valueOf(numberOfMessages));
            messageCount.setVisibility(VISIBLE);
            openChatCount.setText(String.valueOf(numberOfMessages));
            openChatCount.setVisibility(VISIBLE);
        } else {
            messageIcon.setImageResource(R.drawable.ic_action_open_chat_dark);
            openChatIcon.setImageResource(R.drawable.ic_action_open_chat_dark);
            messageCount.setVisibility(GONE);
            openChatCount.setVisibility(GONE);
        }
    }

    /***
     * Sets the status of our wave as the other person waits for us.
     */
    public final void showWaitingMeStatus() {
        statusText.setText(R.string.map_status_waiting_me);
        statusText.setTextColor(getContext().getResources().getColor(R.color.primary_orange_dark));
    }

    /***
     * Sets the status of our wave as we wait for other person to accept meeting us.
     */

    public final void showWaitingStatus() {
        statusText.setText(R.string.map_status_waiting);
        statusText.setTextColor(getContext().getResources().getColor(R.color.primary_orange_light));
    }

    /***
     * Sets a listener for go to avatar location action.
     *
     * @param goToPositionListener listener for avatar selected action.
     */
    public void setGoToPositionListener(FileHelper.GoToPositionListener goToPositionListener) {
        this.goToPositionListener = goToPositionListener;
    }

    /***
     * Sets ownUserId.
     *
     * @param userId current user id.
     */
    public void setOwnUserId(long userId) {
        this.ownUserId = userId;
    }

    /***
     * Sets the panel style based on wave's timer type.
     *
     * @param type wave's timer type.
     */

    public void setPanelStyle(WaveTimer.TimerType type) {
        switch (type) {
            case ACTIVE:
                // In a one-to-one wave, active for me only gives the waiting status; active for
                // the partner only gives waiting-me. Both active or neither active gives the
                // active status.
                if (!wave.isWaveGroup()) {
                    boolean waveIsActiveForMe = wave.isWaveActiveForMe(ownUserId);
                    boolean waveIsActiveForPartner = wave.isWaveActiveForOthers(ownUserId);
                    if (waveIsActiveForMe && !waveIsActiveForPartner) {
                        showWaitingStatus();
                    } else if (!waveIsActiveForMe && waveIsActiveForPartner) {
                        showWaitingMeStatus();
                    } else {
                        showActiveStatus();
                    }
                } else {
                    // Group waves always show the active status for the ACTIVE type.
                    showActiveStatus();
                }
                break;
            case WAITING:
                showWaitingStatus();
                break;
            case WAITING_ME:
                showWaitingMeStatus();
                break;
            // Any other type leaves the status text as it was.
            default:
                break;
        }
    }

    /***
     * Sets a wave's data on wave's information
     *
     * @param wave reference of wave's information to show on panel.
     */

    public void setWave(Wave wave) {
        // Must be assigned first, because setNumberOfPeople reads wave.isWaveGroup().
        this.wave = wave;
        this.setNumberOfPeople(wave.getValidWaveMembers());

        faceItems = new ArrayList<>();

        // Builds one face item per valid member, in list order. The adapter below is built from
        // the wave itself, not from this list.
        for (int waveMemberIdx = 0; waveMemberIdx < this.wave.getValidWaveMembers().size(); waveMemberIdx++) {
            faceItems.add(new FaceAdapter.FaceItem(this.wave.getValidWaveMembers().get(waveMemberIdx).getUser(), this.wave.getValidWaveMembers().get(waveMemberIdx).getWaveMemberStatus()));
        }

        this.faceAdapter = new FaceAdapter(this.wave);
        // Member clicks, meeting-point clicks and face clicks each get a listener holding this
        // panel. The two MapPanelAction instances differ only by their second argument.
        faceAdapter.onMoreClickListener = new MapPanelMemberClick(this);
        faceAdapter.onMeetingPointClickListener = new MapPanelAction(this, 0);
        faceAdapter.onFaceClickListener = new MapPanelAction(this, 1);
        // Tells the adapter whether the wave has a meeting point.
        faceAdapter.hasMeetingPoint = this.wave.getMeetingPoint() != null;
        facesView.setAdapter(faceAdapter);

        if (wave.isWaveGroup()) {
            groupName.setText(wave.getTitle());
            groupNameSmall.setText(wave.getTitle());
        } else {
            // One-to-one waves are titled with the partner's nickname, found through ownUserId.
            String initiatorName = wave.getWavePartner(ownUserId).getUser().getNickname();
            groupName.setText(initiatorName);
            groupNameSmall.setText(initiatorName);
        }

        // The badges are refreshed on every wave change, counted from the new wave's chat id.
        updateChatIndicators();
    }

    /***
     * Sets a callback to keep control of component clicks.
     *
     * @param callback reference of panel's callback.
     */

    public void setWaveMapPanelCallback(MapFragment.PanelCallback callback) {
        this.panelCallback = callback;

        // Both listeners receive the panel, not the callback. Until this method runs, the chat
        // icon and button have no click handling.
        openChatIcon.setOnClickListener(new OpenChatIconClick(this));

        chatButton.setOnClickListener(new ChatButtonClick(this));
    }
}
