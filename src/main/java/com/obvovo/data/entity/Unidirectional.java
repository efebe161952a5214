/*
 * Holds one unidirectional record (id, durations, start and end timestamps as strings, url) and
 * converts between its numeric id and a string reference made of a fixed prefix followed by the
 * id. getUnidirectionalReferenceId builds that reference, and the static
 * getUnidirectionalIdFromUnidirectionalReference reverses it, so a round trip returns the same id.
 */
package com.obvovo.data.entity;

public class Unidirectional implements BaseEntity {
    private static final String UNIDIRECTIONAL_REFERENCE_ID_PREFIX = "unidirectional_";
    private long id;
    private long duration;
    private String started_at;
    private String end_at;
    private long requested_duration;
    private String url;

    /**
     * Strips every occurrence of the prefix and parses what remains. Input that cannot be parsed
     * yields -1 rather than an exception. Example: "unidirectional_42" gives 42, while
     * "unidirectional_x" gives -1.
     */
    public static long getUnidirectionalIdFromUnidirectionalReference(String unidirectionalReferenceEntity) {
        unidirectionalReferenceEntity = unidirectionalReferenceEntity.replace(UNIDIRECTIONAL_REFERENCE_ID_PREFIX, "");
        // -1 is what callers get back whenever the remaining text is not a valid long.
        long unidirectionalId = -1;

        try {
            unidirectionalId = Long.parseLong(unidirectionalReferenceEntity);
        } catch (NumberFormatException numberFormatException) { }

        return unidirectionalId;
    }

    public long getDuration() {
        return duration;
    }

    public String getEnd_at() {
        return end_at;
    }

    public long getId() {
        return id;
    }

    public long getRequested_duration() {
        return requested_duration;
    }

    public String getStarted_at() {
        return started_at;
    }

    /**
     * Example: id 42 gives "unidirectional_42", which the static parser turns back into 42.
     */
    public String getUnidirectionalReferenceId() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(UNIDIRECTIONAL_REFERENCE_ID_PREFIX).append(id);

        return stringBuilder.toString();
    }

    public String getUrl() {
        return url;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRequested_duration(long requested_duration) {
        this.requested_duration = requested_duration;
    }

    public void setStarted_at(String started_at) {
        this.started_at = started_at;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // The requested duration is labelled request_duration here, so log output does not match
        // the field name exactly.
        return "Unidirectional{" +
                "\nid=" + id +
                "\nduration=" + duration +
                "\nstarted_at=" + started_at +
                "\nend_at=" + end_at +
                "\nrequest_duration=" + requested_duration +
                "\nurl=" + url +
                "\n" + '}';
    }
}
