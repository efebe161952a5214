/*
 * Carries a group edit: the user ids to add, the ids to remove and the group title. All are set
 * once in the constructor, and no setters exist.
 */
package com.obvovo.data.entity.request;

import com.obvovo.data.entity.BaseEntity;

import java.util.List;

public class EditGroupMembersRequest implements BaseEntity {
    private List<String> user_id_to_delete;
    private List<String> user_id_to_add;
    private String title;

    /**
     * The argument order is add, then delete, then title, unlike the field order above.
     */
    public EditGroupMembersRequest(List<String> usersToAdd, List<String> usersToDelete, String groupTitle) {
        this.user_id_to_delete = usersToDelete;
        this.user_id_to_add = usersToAdd;
        this.title = groupTitle;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getUser_id_to_add() {
        return user_id_to_add;
    }

    public List<String> getUser_id_to_delete() {
        return user_id_to_delete;
    }

    /**
     * Labels the lists usersToDelete and usersToAdd rather than by their field names.
     */
    @Override
    public String toString() {
        return "EditGroupMembersRequest{" +
                "\nusersToDelete=" + user_id_to_delete +
                "\nusersToAdd=" + user_id_to_add +
                "\ntitle=" + title +
                "\n" +
                '}';
    }
}
