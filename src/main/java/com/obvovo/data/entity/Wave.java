/*
 * Models a wave: a state code, timing fields, a list of WaveMember entries, a title, an owner id,
 * a chat id and a meeting point. Most queries walk wave_members. getValidWaveMembers drops deleted
 * and expelled members, and getValidWaveMemberUsers, getWaveMembersIds and the WithoutMe variants
 * build on that filtered list. getWaveMemberUsers, getWaveMember, getWaveMemberPosition and
 * getWavePartner search the full list. someSensibleValueIsNull checks that both the wave and each
 * member's user are complete. Static helpers convert between a numeric id and its "wave_"
 * reference string.
 */
package com.obvovo.data.entity;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Wave implements BaseEntity  {
    /**
     * Integer codes stored in state; getState maps state through WaveStatus.get.
     */
    public static final int WAITING = 0;
    public static final int ACTIVE = 1;
    public static final int EXPIRED = 2;
    private static final String WAVE_REFERENCE_ID_PREFIX = "wave_";
    private Long id;
    private String title;
    private long duration;
    private Long chat_id;
    private int state;
    private String updated_at;
    private String start_at;
    /**
     * May be null. getValidWaveMembers, getWaveMember, getWaveMemberPosition and getWavePartner
     * treat null the same as an empty list, but getWaveMembers returns it as it is.
     */
    private List<WaveMember> wave_members;
    private Long requested_duration;
    private String requested_duration_at;
    private GeoPoint meeting_point;
    private String meeting_point_place_id;
    private Long owner;


    public Wave() {
        super();
    }

    /**
     * Removes every "wave_" occurrence and parses the rest; input that cannot be parsed gives -1.
     * Example: "wave_7" gives 7, which is the inverse of getWaveNodeFromWaveId(7).
     */
    public static long getWaveIdFromWaveNode(String waveNode) {
        waveNode = waveNode.replace(WAVE_REFERENCE_ID_PREFIX, "");
        long waveId = -1;

        try {
            waveId = Long.parseLong(waveNode);
        } catch (NumberFormatException numberFormatException) {

        }

        return waveId;
    }

    public static String getWaveNodeFromWaveId(long waveId) {
        StringBuilder waveNodeBuilder = new StringBuilder();
        waveNodeBuilder.append(WAVE_REFERENCE_ID_PREFIX).append(waveId);

        return waveNodeBuilder.toString();
    }

    /**
     * Returns true when the member list is null or empty, or when any member has no user or has a
     * user whose id or msisdn is null. It stops at the first such member.
     */
    private boolean someWaveMembersDataNull() {
        if (wave_members != null && wave_members.size()>0) {
            for (int i = 0; i< wave_members.size(); i++) {
                if (wave_members.get(i).getUser() == null) {
                    return true;
                } else if (wave_members.get(i).getUser().someSensibleValueIsNull()) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    public Long getChatId() {
        return chat_id;
    }

    public long getDuration() {
        return duration;
    }

    public Long getId() {
        return id;
    }

    /**
     * Finds the latest member updated_at by plain string comparison, starting from an empty
     * string. It then returns whichever is later, that value or the wave's own updated_at.
     * Example: members at "09:05" and "09:07" with the wave at "09:06" give "09:07". The order is
     * chronological only if every timestamp uses one fixed-width format. The wave's updated_at and
     * each member's updated_at must be non-null.
     */
    public String getLastUpdate(){
        String lastestUpdate = "";
        if(wave_members!=null && wave_members.size()>0){
            for(int i=0;i<wave_members.size();i++){
                if(wave_members.get(i).getUpdatedAt().compareTo(lastestUpdate)>0){
                    lastestUpdate = wave_members.get(i).getUpdatedAt();
                }
            }

        }

        return lastestUpdate.compareTo(updated_at) > 0 ? lastestUpdate : updated_at;
    }

    public GeoPoint getMeetingPoint() {
        return meeting_point;
    }

    public String getMeetingPointPlaceId() {
        return meeting_point_place_id;
    }

    public Long getOwner() {
        return owner;
    }

    public long getRequestedDuration() {
        return requested_duration;
    }

    public String getRequestedDurationAt() {
        return requested_duration_at;
    }

    public String getStartAt() {
        return start_at;
    }

    public WaveStatus getState() {
        return WaveStatus.get(state);
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    /**
     * Users of the members kept by getValidWaveMembers, in list order. A member with a null user
     * adds a null entry.
     */
    public List<User> getValidWaveMemberUsers() {
        List<User> userList = new ArrayList<>();
        List<WaveMember> activeOrWaitingWaveMembers = getValidWaveMembers();
        for (int i = 0; i< activeOrWaitingWaveMembers.size(); i++) {
            userList.add(activeOrWaitingWaveMembers.get(i).getUser());
        }
        return userList;
    }

    /**
     * Maps getWaveMembersValidWithoutMe to users, so members with a null user or null id are
     * already gone.
     */
    public List<User> getValidWaveMemberUsersWithoutMe(long myUserId) {
        List<WaveMember> waveMembers = getWaveMembersValidWithoutMe(myUserId);
        List<User> userList = new ArrayList<>(waveMembers.size());

        for (WaveMember waveMember : waveMembers) {
            User user = waveMember.getUser();
            userList.add(user);
        }

        return userList;
    }

    /**
     * Keeps members whose status is WAITING, ACTIVE or EXPIRED and drops DELETED and EXPELLED. A
     * state outside 0 to 4 makes WaveMemberStatus.get throw AssertionError. A null or empty list
     * yields a new empty list, so callers can iterate without a null check.
     */
    public List<WaveMember> getValidWaveMembers() {
        if (wave_members != null && wave_members.size() > 0) {
            List<WaveMember> activeOrWaitingWaveMembers = new ArrayList<>(wave_members.size());
            for (WaveMember waveMember : wave_members) {
                if (!waveMember.getWaveMemberStatus().equals(WaveMemberStatus.EXPELLED) &&
                        !waveMember.getWaveMemberStatus().equals(WaveMemberStatus.DELETED)){
                    activeOrWaitingWaveMembers.add(waveMember);
                }
            }

            return activeOrWaitingWaveMembers;
        }

        return new ArrayList<>(0);
    }

    /**
     * Returns the first member whose user id equals userId, comparing the unboxed values. Members
     * with a null user or id are skipped, and the result is null when nothing matches.
     */
    public WaveMember getWaveMember(long userId) {
        if (wave_members != null && wave_members.size() >= 1) {
            for (WaveMember waveMember : wave_members) {
                User user = waveMember.getUser();

                if (user != null && user.getId() != null && user.getId() == userId) {

                    return waveMember;
                }
            }
        }

        return null;
    }

    /**
     * The index counts over the full wave_members list, deleted and expelled members included, so
     * it lines up with getWaveMembers. It is -1 when no member matches. A user with a null id
     * counts as -1 through safeId, so passing -1 can match such a user.
     */
    public int getWaveMemberPosition(long userId) {
        if (wave_members != null && wave_members.size() >= 1) {
            int counter = 0;
            for (WaveMember waveMember : wave_members) {
                if (waveMember.getUser() != null && waveMember.getUser().safeId() == userId) {

                    return counter;
                }
                counter ++;
            }
        }

        return -1;
    }

    /**
     * Unlike getValidWaveMemberUsers, this includes every member whatever its status.
     */
    public List<User> getWaveMemberUsers() {
        List<User> userList = new ArrayList<>();
        if (wave_members != null && wave_members.size() > 0) {
            for (WaveMember waveMember : wave_members) {
                userList.add(waveMember.getUser());
            }
        }
        return userList;
    }

    public List<WaveMember> getWaveMembers() {
        return wave_members;
    }

    /**
     * Ids of the members kept by getValidWaveMembers. Each of those members must have a non-null
     * user.
     */
    public List<Long> getWaveMembersIds() {
        List<Long> activeWaveMembersIds = new ArrayList<>();


        for (WaveMember waveMember : getValidWaveMembers()) {
            activeWaveMembersIds.add(waveMember.getUser().getId());
        }

        return activeWaveMembersIds;
    }

    /**
     * Narrows the valid members further, skipping any whose user or id is null or whose id equals
     * userId.
     */
    public List<WaveMember> getWaveMembersValidWithoutMe(long userId) {
        List<WaveMember> waveMembers = getValidWaveMembers();
        List<WaveMember> waveMembersValidWithoutMe = new ArrayList<>(waveMembers.size());

        for (WaveMember waveMember : waveMembers) {
            User user = waveMember.getUser();
            if (user == null || user.getId() == null || user.getId() == userId) continue;

            waveMembersValidWithoutMe.add(waveMember);
        }

        return waveMembersValidWithoutMe;
    }

    /**
     * Uses the owner member's nickname, and falls back to the title when the owner is not among
     * the members. owner must be non-null because it is unboxed to a long here.
     */
    public String getWaveOwnerName(){
        String waveOwnerName;
        WaveMember ownerWaveMember = getWaveMember(getOwner());
        if(ownerWaveMember != null) {
            waveOwnerName = ownerWaveMember.getUser().getNickname();
        } else {
            waveOwnerName = getTitle();
        }
        return waveOwnerName;
    }


    /**
     * Returns the first member with a user whose safe id differs from userId, searching the full
     * list whatever the status. In a two-person wave that is the other person. A user with a null
     * id counts as -1.
     */
    @Nullable
    public WaveMember getWavePartner(long userId) {
        if (wave_members != null && wave_members.size() >= 1) {
            for (WaveMember waveMember : wave_members) {
                if (waveMember.getUser() != null && waveMember.getUser().safeId() != userId) {

                    return waveMember;
                }
            }
        }

        return null;
    }

    /**
     * Example: id 7 gives "wave_7". A null id gives "wave_null", which getWaveIdFromWaveNode turns
     * into -1.
     */
    public String getWaveReferenceId() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(WAVE_REFERENCE_ID_PREFIX).append(id);

        return stringBuilder.toString();
    }

    /**
     * False when userId is not a member; otherwise the member's accepted-duration flag.
     */
    public boolean isWaveActiveForMe(long activeForUserId) {
        WaveMember waveMember = getWaveMember(activeForUserId);
        if (waveMember != null) {

            return waveMember.isHasAcceptedDuration();
        }

        return false;
    }

    /**
     * True only if every other valid member has accepted the duration. It is also true when there
     * are no other valid members, and the loop stops at the first member that has not accepted.
     */
    public boolean isWaveActiveForOthers(long userId) {
        List<WaveMember> waveMembers = getWaveMembersValidWithoutMe(userId);


        boolean isWaveActiveForOthers = true;
        for (int i = 0; i< waveMembers.size() && isWaveActiveForOthers; i++) {
            if (!waveMembers.get(i).isHasAcceptedDuration()) {
                isWaveActiveForOthers = false;
            }
        }

        return isWaveActiveForOthers;
    }

    /**
     * A wave counts as a group exactly when its title is non-null and non-empty.
     */
    public boolean isWaveGroup() {

        return (this.getTitle()!=null && !this.getTitle().isEmpty());
    }

    public boolean isWendyWave(long myId) {

        // Returns false straight away for group waves. Otherwise it reads the partner from
        // getWavePartner(myId), which must exist and have a user.
        return !isWaveGroup() && getWavePartner(myId).getUser().isWendy();
    }

    public long safeId() {

        return id == null ? -1 : id;
    }

    public void setChatId(Long chat_id) {
        this.chat_id = chat_id;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMeetingPoint(GeoPoint meeting_point) {
        this.meeting_point = meeting_point;
    }

    public void setMeetingPointPlaceId(String meeting_point_place_id) {
        this.meeting_point_place_id = meeting_point_place_id;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public void setRequestedDuration(long requestedDuration) {
        this.requested_duration = requestedDuration;
    }

    public void setRequestedDurationAt(String requested_duration_at) {
        this.requested_duration_at = requested_duration_at;
    }

    public void setStartAt(String start_at) {
        this.start_at = start_at;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWaveMembers(List<WaveMember> wave_members) {
        this.wave_members = wave_members;
    }

    /**
     * Also runs someWaveMembersDataNull, so an empty member list counts as incomplete. Title,
     * meeting point, state and duration are not checked.
     */
    public boolean someSensibleValueIsNull() {

        return id == null ||
                chat_id == null ||
                updated_at == null ||
                start_at == null ||
                wave_members == null ||
                requested_duration == null ||
                requested_duration_at == null ||
                owner == null ||
                someWaveMembersDataNull();
    }

    @Override
    public String toString() {
        return "Wave{" +
                "\nid=" + (id != null ? id : "null") +
                "\ntitle=" + (title != null ? title : "null") +
                "\nduration=" + duration +
                "\nchat_id=" + (chat_id != null ? chat_id : "null") +
                "\nstate=" + state +
                "\nupdated_at=" + (updated_at != null ? updated_at : "null") +
                "\nstart_at=" + (start_at != null ? start_at : "null") +
                "\nwave_members=" + (wave_members != null ? wave_members.toString() : "null") +
                "\nrequested_duration=" + (requested_duration != null ? requested_duration : "null") +
                "\nrequested_duration_at=" + (requested_duration_at != null ? requested_duration_at : "null") +
                "\nmeeting_point=" + (meeting_point != null ? meeting_point.toString() : "null") +
                "\nmeeting_point_place_id=" + (meeting_point_place_id != null ? meeting_point_place_id : "null") +
                "\nowner=" + (owner != null ? owner : "null") +
                "\n" + '}';
    }

    /**
     * Takes no member list, so wave_members stays null until setWaveMembers is called.
     */
    public Wave(Long id, String title, long duration, Long chat_id, int state, String updated_at, String start_at, long requestedDuration, String requested_duration_at, GeoPoint meeting_point, String meeting_point_place_id, Long owner) {
        super();
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.chat_id = chat_id;
        this.state = state;
        this.updated_at = updated_at;
        this.start_at = start_at;
        this.requested_duration = requestedDuration;
        this.requested_duration_at = requested_duration_at;
        this.meeting_point = meeting_point;
        this.meeting_point_place_id = meeting_point_place_id;
        this.owner = owner;
    }
}
