/*
 * Runnable that sets SignupPresenter's image title, enables the next button and hides the loading
 * view; it touches views, so it must run on the UI thread.
 */
package app.presenter;

import android.view.View;

import com.obvovo.R;

public class ShowTitleTask implements Runnable {
    public final SignupPresenter presenter;

    public ShowTitleTask(SignupPresenter signupPresenter) {
        this.presenter = signupPresenter;
    }

    @Override
    public void run() {
        presenter.view.imageTitle.setText(presenter.getString(R.string.singup_screen_new_image_title));
        presenter.view.nextButton.setEnabled(true);
        presenter.view.loadingView.setVisibility(View.GONE);
    }
}
