/*
 * Carries the data for creating a wave: a title, the member id list, an optional chat id and a
 * requested duration. All four values come through the constructor and can be replaced by setters.
 * chat_id and requested_duration are boxed Long, so each can be null when not given.
 */
package com.obvovo.data.entity.request;

import com.obvovo.data.entity.BaseEntity;

public class CreateWaveRequest implements BaseEntity {
    private String title;
    /**
     * Kept as the very list passed in, not a copy.
     */
    private java.util.List<Long> wave_members_ids;
    private Long chat_id;
    private Long requested_duration;

    public CreateWaveRequest(String title, java.util.List<Long> wave_members_ids, Long chat_id, Long requested_duration) {
        this.title = title;
        this.wave_members_ids = wave_members_ids;
        this.chat_id = chat_id;
        this.requested_duration = requested_duration;
    }

    public Long getChat_id() {
        return chat_id;
    }

    public Long getRequested_duration() {
        return requested_duration;
    }

    public String getTitle() {
        return title;
    }

    public java.util.List<Long> getWave_members_ids() {
        return wave_members_ids;
    }


    public void setChat_id(Long chat_id) {
        this.chat_id = chat_id;
    }

    public void setRequested_duration(Long requested_duration) {
        this.requested_duration = requested_duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWave_members_ids(java.util.List<Long> wave_members_ids) {
        this.wave_members_ids = wave_members_ids;
    }

    /**
     * Null values and lists print as "null" and as the list's own toString.
     */
    @Override
    public String toString() {
        return "CreateWaveRequest{" +
                "\ntitle=" + title +
                "\nwave_members_ids=" + wave_members_ids +
                "\nchat_id=" + chat_id +
                "\nrequested_duration=" + requested_duration +
                "\n" +
                '}';
    }
}
