/*
 * Built empty and then filled through two setters, one for the GeoPoint and one for its name;
 * neither field is read back here.
 */
package com.obvovo.datasource.api.request;

import com.obvovo.data.entity.GeoPoint;

public class ChangeMeetingPointApiRequest {

    GeoPoint meeting_point;
    String meeting_point_name;

    public void setMeeting_point(GeoPoint meeting_point) {
        this.meeting_point = meeting_point;
    }

    public void setMeeting_point_name(String meeting_point_name) {
        this.meeting_point_name = meeting_point_name;
    }

}
