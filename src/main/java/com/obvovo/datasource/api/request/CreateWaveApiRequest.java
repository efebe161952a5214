/*
 * Describes a wave to create: its members, requested duration, title, meeting point and group
 * flag.
 */
package com.obvovo.datasource.api.request;

import com.obvovo.data.entity.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class CreateWaveApiRequest {

    private long requested_duration = 0;
    private List<String> wave_members = new ArrayList<>();
    private boolean is_group;
    private String title;
    private GeoPoint meeting_point;

    /**
     * Appends the one member to the fresh empty list and leaves title and meeting_point null and
     * is_group false.
     */
    public CreateWaveApiRequest(String wave_member, long requested_duration) {
        this.requested_duration = requested_duration;
        wave_members.add(wave_member);
    }

    public CreateWaveApiRequest(List<String> wave_members, long requested_duration, String title, GeoPoint meeting_point, boolean is_group) {
        // Replaces the initial list with the caller's own list rather than a copy, so later
        // changes the caller makes to that list show here.
        this.wave_members = wave_members;
        this.requested_duration = requested_duration;
        this.is_group = is_group;
        this.title = title;
        this.meeting_point = meeting_point;
    }

}
