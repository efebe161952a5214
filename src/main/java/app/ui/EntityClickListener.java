/*
 * Looks up the entity bound to the clicked list view in the ListFragment and hands it to the
 * fragment's presenter as the search result, so that presenter must be a MeetingPointPresenter.
 */
package app.ui;

import android.view.View;

import com.obvovo.data.entity.BaseEntity;

import app.logging.LoggerFactory;
import app.presenter.MeetingPointPresenter;

public class EntityClickListener implements View.OnClickListener {

	public final ListFragment adapter;

	public EntityClickListener(ListFragment listFragment) {
        this.adapter = listFragment;
	}

	@Override public void onClick(View v) {
		BaseEntity entity = this.adapter.getEntityForView(v);
		// If the view has no entity or the fragment has no presenter yet, the click is only logged
		// as a warning.
		if (entity != null && this.adapter.presenter != null) {
			MeetingPointPresenter presenter = (MeetingPointPresenter) this.adapter.presenter;
			presenter.model.setSearchResult(entity);
		} else {
			LoggerFactory.getInstance().warn("ContactSearchHomeViewImpl", "Failed to get entity for view", null);
		}
	}
}
