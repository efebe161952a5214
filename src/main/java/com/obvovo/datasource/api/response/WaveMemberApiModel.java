/*
 * Gives one member's view of a wave: the user, a state code, durations, timestamps as strings, a
 * status message and an unread count.
 */
package com.obvovo.datasource.api.response;

public class WaveMemberApiModel {

    /**
     * Nests a contact record, so a member's user data has the same shape as in ContactApiModel.
     */
    private ContactApiModel user;
    private int state;
    /**
     * duration_active and duration are separate long values, and nothing here relates one to the
     * other.
     */
    private long duration_active;
    private long duration;
    private String updated_at ;
    private String start_at  ;
    private boolean has_accepted_duration;
    /**
     * The explicit false matches Java's default, so the flag reads false until something sets it.
     */
    private boolean has_change_duration_pending = false;
    private String status_message;
    private String status_message_timestamp;
    private int unread_status_count;

    public boolean isHas_change_duration_pending() {
        return has_change_duration_pending;
    }

    public long getDuration_active() {
        return duration_active;
    }

    public ContactApiModel getUser() {
        return user;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isHas_accepted_duration() {
        return has_accepted_duration;
    }

    public String getStatus_message() {
        return status_message;
    }

    public String getStatus_message_timestamp() {
        return status_message_timestamp;
    }

    public int getState() {
        return state;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getUnread_status_count() {
        return unread_status_count;
    }
}
