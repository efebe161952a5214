/*
 * Holds two lists of user ids, one to add and one to delete, built either directly or through the
 * nested Builder.
 */
package com.obvovo.datasource.api.request;

import java.util.ArrayList;
import java.util.List;

public class EditMembersRequest {

    private final List<String> user_id_to_add;
    private final List<String> user_id_to_delete;

    public EditMembersRequest(List<String> user_id_to_add, List<String> user_id_to_delete) {
        this.user_id_to_add = user_id_to_add;
        this.user_id_to_delete = user_id_to_delete;
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Both lists start empty, so calling build() without any setter gives two empty lists
         * rather than nulls.
         */
        private List<String> user_id_to_add = new ArrayList<>();
        private List<String> user_id_to_delete = new ArrayList<>();

        /**
         * Stores the given list reference as it is; passing null replaces the empty default with
         * null.
         */
        public Builder idsToAdd(List<String> user_id_to_add) {
            this.user_id_to_add = user_id_to_add;
            return this;
        }

        public Builder idsToRemove(List<String> user_id_to_delete) {
            this.user_id_to_delete = user_id_to_delete;
            return this;
        }

        /**
         * Hands over the builder's current list references, so a second build() from the same
         * builder shares those lists with the first request.
         */
        public EditMembersRequest build() {
            return new EditMembersRequest(user_id_to_add, user_id_to_delete);
        }

    }

}
