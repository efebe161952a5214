package com.obvovo.data.entity.request;

import com.obvovo.data.entity.BaseEntity;

/**
 * PATCH body that renames a group chat or wave: {"title": ...}.
 */
public class EditGroupNameRequest implements BaseEntity {
    private String title;

    public EditGroupNameRequest(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
