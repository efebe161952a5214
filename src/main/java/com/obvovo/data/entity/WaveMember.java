/*
 * Links one User to a wave id through an integer state, an accepted-duration flag and an
 * updated_at string. getWaveMemberStatus turns the integer state into a WaveMemberStatus, which
 * Wave uses to drop deleted and expelled members.
 */
package com.obvovo.data.entity;

public class WaveMember implements BaseEntity {
    /**
     * These codes match the values in WaveMemberStatus, so setState(ACTIVE) reads back as
     * WaveMemberStatus.ACTIVE.
     */
    public static final int WAITING = 0;
    public static final int DELETED = 1;
    public static final int EXPELLED = 2;
    public static final int ACTIVE = 3;
    public static final int EXPIRED = 4;

    private User user;
    private boolean has_accepted_duration;
    private int state;
    private Long wave;
    private String updated_at;

    public WaveMember() {
        super();
    }

    public WaveMember(User user) {
        super();
        this.user = user;
    }

    public WaveMember(User user, boolean has_accepted_duration, int state, Long wave, String updated_at) {
        super();
        this.user = user;
        this.has_accepted_duration = has_accepted_duration;
        this.state = state;
        this.wave = wave;
        this.updated_at = updated_at;
    }

    public int getState() {
        return state;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public User getUser() {
        return user;
    }

    public Long getWave() {
        return wave;
    }

    /**
     * Throws AssertionError, from WaveMemberStatus.get, when state is outside 0 to 4.
     */
    public WaveMemberStatus getWaveMemberStatus() {
        return WaveMemberStatus.get(state);
    }

    public boolean isHasAcceptedDuration() {
        return has_accepted_duration;
    }

    public void setHasAcceptedDuration(boolean has_accepted_duration) {
        this.has_accepted_duration = has_accepted_duration;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Writes updated_at, the same field getUpdatedAt returns, even though the method name differs.
     */
    public void setUpdateAt(String updateAt) {
        this.updated_at = updateAt;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setWave(Long wave) {
        this.wave = wave;
    }

    @Override
    public String toString() {
        // Calls user.toString directly, so user must be non-null here. The wave and updated_at
        // fields are not printed.
        return "WaveMember{" +
                "\nuser=" + user.toString() +
                "\nhas_accepted_duration=" + has_accepted_duration +
                "\nstate=" + state +
                "\n" + '}';
    }
}
