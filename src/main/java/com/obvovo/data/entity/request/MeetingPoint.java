/*
 * Holds a meeting point as a place id and a GeoPoint. Both can come through the constructor or be
 * set later through setters, which use camelCase names over the snake_case fields.
 */
package com.obvovo.data.entity.request;

import com.obvovo.data.entity.BaseEntity;
import com.obvovo.data.entity.GeoPoint;

public class MeetingPoint implements BaseEntity {

    private String meeting_point_place_id;
    private GeoPoint meeting_point;

    public MeetingPoint(String placeId, GeoPoint geoPoint) {
        this.meeting_point_place_id = placeId;
        this.meeting_point = geoPoint;
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public MeetingPoint() {

    }

    public GeoPoint getMeetingPoint() {
        return meeting_point;
    }

    public String getMeetingPointPlaceId() {
        return meeting_point_place_id;
    }

    public void setMeetingPoint(GeoPoint geoPoint) {
        this.meeting_point = geoPoint;
    }

    public void setMeetingPointPlaceId(String placeId) {
        this.meeting_point_place_id = placeId;
    }


    /**
     * Shows the place id quoted under the label "id" and the point under "point".
     */
    @Override
    public String toString() {
        return "MeetingPoint{" +
                "id='" + meeting_point_place_id + '\'' +
                ", point=" + meeting_point +
                '}';
    }
}
