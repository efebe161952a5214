/*
 * Base for screens that show one view and act as a UserSelectNavigator: onCreate sets the shared
 * single-view layout and then calls loadSingleView for the subclass to fill it. A chosen entity
 * goes back to the caller as the "search_selected" extra with RESULT_OK, after which the activity
 * finishes. The searchable flag starts true and is only changed through setSearchable.
 */
package app.navigator;

import android.content.Intent;
import android.os.Bundle;

import com.obvovo.R;
import com.obvovo.data.entity.BaseEntity;
import com.obvovo.data.entity.User;
import com.obvovo.navigator.ProfileNonWaveUserNavigatorImpl;

public abstract class SingleViewActivity extends BaseNavigatorActivity implements UserSelectNavigator {

    public boolean searchable = true;

    public abstract void loadSingleView();

    @Override
    public void setSearchResult(BaseEntity user) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("search_selected", user);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @Override
    public void setSearchable(boolean searchable) { this.searchable = searchable; }

    @Override
    public void openUserProfile(User user) {
        Intent intent = new Intent(this, ProfileNonWaveUserNavigatorImpl.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public boolean isSearchable() { return searchable; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navigator_single_view);

        loadSingleView();
    }
}
