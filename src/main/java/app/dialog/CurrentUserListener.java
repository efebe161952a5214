package app.dialog;

import androidx.recyclerview.widget.GridLayoutManager;

import com.obvovo.data.entity.MainContact;
import com.obvovo.data.entity.Wave;

import java.util.List;

import app.callback.ResultCallback;
import app.chat.FirebaseDataSourceImpl;
import app.concurrent.AppExecutor;
import app.contacts.ContactAdapter;
import app.core.UserSettings;
import app.core2.WaveStatusFormatter;
import app.presenter.ContactsPresenterListener;
import app.presenter.ShareItemSpanLookup;
import app.presenter.WavePresenter;
import app.ui.WaveView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs one of four deferred actions chosen by kind; each constructor sets kind together with the
 * matching target type.
 * 0: shows a freshly built contact list in the wave list (main thread).
 * 1: retries the wave list reload once the view has its presenter.
 * 2: reads the current user id for the Firebase data source and releases its lock.
 * 3: hands a wave read off the main thread to its callback.
 */
public final class CurrentUserListener implements Function0<Unit> {

    public final int kind;
    public final Object target;
    public final Object value;

    public CurrentUserListener(WavePresenter presenter, List<MainContact> contacts) {
        kind = 0;
        target = presenter;
        value = contacts;
    }

    public CurrentUserListener(WaveView view, AppExecutor executor) {
        kind = 1;
        target = view;
        value = executor;
    }

    public CurrentUserListener(FirebaseDataSourceImpl source, UserSettings settings) {
        kind = 2;
        target = source;
        value = settings;
    }

    public CurrentUserListener(Wave wave, ResultCallback callback) {
        kind = 3;
        target = wave;
        value = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Unit invoke() {
        switch (kind) {
            case 0: {
                WavePresenter presenter = (WavePresenter) target;
                List<MainContact> contacts = (List<MainContact>) value;
                // The adapter shares the presenter's list, so later edits of the list only need a
                // notify call.
                presenter.contactsAdapter = new ContactAdapter(contacts,
                        new ContactsPresenterListener(presenter), presenter.timeFormatter,
                        new WaveStatusFormatter(presenter.getContext(), presenter.timeFormatter, presenter.userSession), presenter.userSession.getOwnUserId());
                if (presenter.view != null && presenter.view.waveList != null) {
                    // Two columns; the share item spans both.
                    GridLayoutManager layoutManager = new GridLayoutManager(presenter.getContext(), 2);
                    layoutManager.setSpanSizeLookup(new ShareItemSpanLookup(presenter, contacts));
                    presenter.view.waveList.setLayoutManager(layoutManager);
                    presenter.view.waveList.setAdapter(presenter.contactsAdapter);
                    presenter.view.hideProgress();
                    presenter.view.stopRefreshing();
                }
                break;
            }
            case 1:
                ((WaveView) target).retryWhenReady(true);
                break;
            case 2: {
                FirebaseDataSourceImpl source = (FirebaseDataSourceImpl) target;
                source.currentUserId = ((UserSettings) value).getOwnUserId();
                source.userIdLock.release();
                break;
            }
            default:
                ((ResultCallback) value).onSuccess(target);
                break;
        }
        return Unit.INSTANCE;
    }
}
