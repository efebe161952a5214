/*
 * Presents one Unidirectional link. loadUnidirectional creates it on a background thread,
 * showUnidirectional fills the active layout with its URL and formatted time left, and
 * shareUnidirectional sends a message with that URL over a chosen channel. Background callbacks
 * return through Handlers on the main looper, where the views change. refreshUnidirectional picks
 * the active or the retry layout by validity. showUnidirectional starts a PollingRunnable worker
 * thread. Loading, showing, refreshing and sharing all dereference the unidirectional field, so it
 * must be set first.
 */
package app.presenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.obvovo.R;
import com.obvovo.data.entity.Unidirectional;

import app.callback.ResultCallback;
import app.core.WaveFormatter;
import app.core.WaveStore;
import app.core2.TimeTextFormatter;
import app.core2.MessageSender;
import app.model.PersistableData;
import app.navigator.MapNavigator;
import app.ui.UnidirectionalFragment;
import app.usecase.ChatMigrationHelper;
import app.usecase.DataSources;
import app.usecase.LocalStoreHolder;
import app.usecase.LocationUseCase;
import app.usecase.SessionHolder;
import app.usecase.UnidirectionalCreateTask;
import app.usecase.UnidirectionalUseCase;

public class UnidirectionalPresenter extends BasePresenter<UnidirectionalFragment, MapNavigator> {

	public Unidirectional unidirectional;
	/**
	 * The thread is reused while it exists and has not terminated; ensureWorkerRunning replaces it
	 * otherwise.
	 */
	public Thread worker;
	public boolean running;
	public Bitmap qrImage;
	public PersistableData content;

	public DataSources dataSources;
	public ChatMigrationHelper chatMigrationHelper;
	public UnidirectionalUseCase unidirectionalUseCase;
	public WaveStore sessionManager;

	public MessageSender shareHelper;
	@NonNull
	public final LocationUseCase retryHandler;
	public WaveFormatter linkBuilder;
	public LocalStoreHolder unidirectionalService;
	public SessionHolder sessionHolder;

	public UnidirectionalPresenter(UnidirectionalFragment view, MapNavigator model, MessageSender shareHelper,
                                   @NonNull LocationUseCase retryHandler, WaveFormatter linkBuilder,
                                   LocalStoreHolder unidirectionalService, SessionHolder sessionHolder,
                                   DataSources dataSources, WaveStore sessionManager,
                                   UnidirectionalUseCase unidirectionalUseCase, ChatMigrationHelper chatMigrationHelper) {
		super(view, model);
		this.shareHelper = shareHelper;
		this.retryHandler = retryHandler;
		this.linkBuilder = linkBuilder;
		this.unidirectionalService = unidirectionalService;
		this.sessionHolder = sessionHolder;
		this.dataSources = dataSources;
		this.unidirectionalUseCase = unidirectionalUseCase;
		this.sessionManager = sessionManager;
		this.chatMigrationHelper = chatMigrationHelper;
	}

	public final void loadUnidirectional(int type) {
		view.showProgress();
		// Only the first entry of normal_request_times is used. An empty array would throw
		// ArrayIndexOutOfBoundsException here, before any request is made.
		int[] times = getContext().getResources().getIntArray(R.array.normal_request_times);
		unidirectional.setRequested_duration(times[0]);
		ResultCallback listener = new ResultCallback() {
			@Override
			public void onFailure(Throwable t) {
				reportError(UnidirectionalPresenter.this, t);
			}

			@Override
			public void onSuccess(Object result) {
				Unidirectional message = (Unidirectional) result;
				// dismissDialog runs on whatever thread calls this callback, before the
				// main-looper post. The captured type is passed on to UnidirectionalSetRunnable.
				model.dismissDialog();
				new Handler(getContext().getMainLooper()).post(new UnidirectionalSetRunnable(UnidirectionalPresenter.this, message, type));
			}
		};
		// The create task runs on a new thread, so this method returns at once with the progress
		// shown. The outcome arrives through the listener.
		new Thread(new UnidirectionalCreateTask(unidirectionalService, unidirectional, listener)).start();
	}

	/**
	 * type picks the channel from 1 to 6, in the order of the screen's share buttons. Any other
	 * value only dismisses the dialog and shares nothing.
	 */
	public final void shareUnidirectional(int type) {
		model.dismissDialog();
		switch (type) {
			case 1:
				// Every case builds the same unidirectional_share_message from the link URL; only
				// the channel method differs.
				shareHelper.sendSms(getFormattedString(R.string.unidirectional_share_message, unidirectional.getUrl()), "");
				break;
			case 2:
				shareHelper.shareToMessenger(getFormattedString(R.string.unidirectional_share_message, unidirectional.getUrl()));
				break;
			case 3:
				shareHelper.shareToWhatsApp(getFormattedString(R.string.unidirectional_share_message, unidirectional.getUrl()));
				break;
			case 4:
				shareHelper.shareTwitter(getFormattedString(R.string.unidirectional_share_message, unidirectional.getUrl()));
				break;
			case 5:
				shareHelper.sendEmail("", getString2(R.string.share_email_subject), getFormattedString(R.string.unidirectional_share_message, unidirectional.getUrl()));
				break;
			case 6:
				shareHelper.shareWithChooser(getFormattedString(R.string.unidirectional_share_message, unidirectional.getUrl()));
				break;
		}
	}

	/**
	 * This touches views, so it must run on the main thread. content is cast to
	 * TimeTextFormatter.TimeParts, so any other return type from toFormattedDirection throws
	 * ClassCastException.
	 */
	public final void showUnidirectional() {
		sessionManager.onStart();
		content = linkBuilder.toFormattedDirection(unidirectional);
		view.activeLayout.setVisibility(View.VISIBLE);
		view.inactiveLayout.setVisibility(View.GONE);
		view.linkText.setText(unidirectional.getUrl());
		view.timeLeftText.setText(((TimeTextFormatter.TimeParts) content).value);
		view.timeText.setText(((TimeTextFormatter.TimeParts) content).unit);
		// Polling is started only after the views show the current values.
		ensureWorkerRunning();
	}

	/**
	 * Shows the link again after the server answered for it: the active layout while it runs,
	 * the retry layout once it has ended.
	 */
	public final void refreshUnidirectional() {
		if (linkBuilder.isDirectionValid(unidirectional)) {
			showUnidirectional();
		} else {
			showRetry();
		}
	}

	public final void showRetry() {
		view.activeLayout.setVisibility(View.GONE);
		view.inactiveLayout.setVisibility(View.VISIBLE);
		// the retry goes through the presenter the view is bound to
		UnidirectionalPresenter presenter = (UnidirectionalPresenter) view.presenter;
		presenter.retryHandler.loadValue(new AvatarLoader(presenter));
	}

	/**
	 * Being static, this lets callbacks that hold only the presenter post
	 * UnidirectionalErrorRunnable to the main looper.
	 */
	public static void reportError(UnidirectionalPresenter presenter, Throwable value) {
		new Handler(presenter.getContext().getMainLooper()).post(new UnidirectionalErrorRunnable(presenter, value));
	}

	/**
	 * Avoids a second polling thread while the current one is alive. running is cleared on every
	 * call, then a thread is created only when needed and started only if it is not alive.
	 */
	public final void ensureWorkerRunning() {
		running = false;
		// Example: after an earlier poll thread has finished, its state is TERMINATED, so a fresh
		// PollingRunnable thread replaces it. A terminated Thread cannot be started again.
		if (worker==null || worker.getState().equals(Thread.State.TERMINATED)) {
			worker = new Thread(new PollingRunnable(this));
		}
		if (!worker.isAlive()) {
			worker.start();
		}
	}
}
