/*
 * Gives a read-only wave record: owner, members, meeting point and its name, group flag, state,
 * durations, title, image, chat id and timestamps kept as plain strings.
 */
package com.obvovo.datasource.api.response;

import com.obvovo.data.entity.GeoPoint;

import java.util.List;

public class WaveApiModel {

    private String id;
    private String chat_id;
    private String owner;
    /**
     * Each member entry carries its own user, state and durations, separate from the wave-level
     * duration fields below.
     */
    private List<WaveMemberApiModel> wave_members ;
    private GeoPoint meeting_point;
    private boolean is_group;
    private long duration;
    /**
     * The state is a raw int, and nothing here maps it to named values.
     */
    private int state;
    private String title;
    private String image;
    private String create_at;
    private String updated_at;
    private long requested_duration;
    private String meeting_point_name;
    private String start_at;
    private String requested_duration_at;

    public String getId() {
        return id;
    }

    /**
     * Returns the owner field; the getter name differs from the field name.
     */
    public String getOwnerId() {
        return owner;
    }

    public List<WaveMemberApiModel> getWave_members() {
        return wave_members;
    }

    public GeoPoint getMeeting_point() {
        return meeting_point;
    }

    public boolean isIs_group() {
        return is_group;
    }

    public long getDuration() {
        return duration;
    }

    public String getImage() {
        return image;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getCreate_at() {
        return create_at;
    }

    /**
     * Reads updated_at even though the getter is named getUpdate_at, so a search for one name
     * misses the other.
     */
    public String getUpdate_at() {
        return updated_at;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getMeeting_point_name() {
        return meeting_point_name;
    }

    public long getRequested_duration() {
        return requested_duration;
    }

    public String getRequested_duration_at() {
        return requested_duration_at;
    }

    public String getChat_id() {
        return chat_id;
    }
}
