/*
 * Contract for screens that pick an entity, toggle searching and open user profiles;
 * SingleViewActivity implements it.
 */
package app.navigator;

import com.obvovo.data.entity.BaseEntity;
import com.obvovo.data.entity.User;

public interface UserSelectNavigator extends BaseNavigator {

    boolean isSearchable();

    void setSearchable(boolean searchable);

    void setSearchResult(BaseEntity user);

    void openUserProfile(User user);
}
