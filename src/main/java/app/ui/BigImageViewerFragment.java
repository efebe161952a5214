/*
 * Shows a chat image full-size with the sender's avatar, name and the message date, all read from
 * the fragment arguments. initViews binds the widgets and createPresenter builds a
 * UserProfilePresenter from the hosting activity. onViewCreated then loads the image and fills the
 * header through that presenter, so it relies on both the presenter and the view fields already
 * being set when it runs. The presenter model's showLogin is called when the close button is
 * tapped and when no image URL was passed.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.obvovo.R;
import com.obvovo.components.AvatarImageView;
import com.obvovo.data.entity.User;

import app.di.AppComponent;
import app.navigator.ContactsNavigator;
import app.presenter.BasePresenter;
import app.presenter.UserProfilePresenter;

/**
 * Screen for show big user image from chat message
 */
public class BigImageViewerFragment extends BaseViewFragment {

    public static final int DEFAULT_VALUE = 0;
    public ImageView closeButton;
    public AvatarImageView avatarImageView;
    public PhotoView photoView;
    public TextView dateView;
    public TextView nameView;

    @Override
    public void initViews(View baseView) {
        photoView = (PhotoView) baseView.findViewById(R.id.pvImage);
        avatarImageView = (AvatarImageView) baseView.findViewById(R.id.rivUserImage);
        nameView = (TextView) baseView.findViewById(R.id.tvName);
        dateView = (TextView) baseView.findViewById(R.id.tvImageDate);
        closeButton = (ImageView) baseView.findViewById(R.id.ivActionClose);
    }

    @Override
    public BasePresenter createPresenter() {
        // The hosting activity must implement ContactsNavigator, or this cast throws
        // ClassCastException.
        return new UserProfilePresenter(this, (ContactsNavigator) getActivity(),
                AppComponent.getInstance().getDispatcher()
        );
    }

    @Override
    public void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UserProfilePresenter) presenter).model.showLogin();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "BigImageViewerImpl";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserProfilePresenter imagePresenter = (UserProfilePresenter) presenter;
        // getArguments() must not be null here. TextUtils.isEmpty treats an absent key and an
        // empty URL alike, so both take the showLogin branch.
        String imageUrl = getArguments().getString("image_url");
        if (!TextUtils.isEmpty(imageUrl)) {
            // Picasso loads asynchronously and hands the result to the presenter's avatarTarget,
            // not straight to photoView.
            Picasso.get().load(imageUrl)
                    .into(imagePresenter.avatarTarget);
        } else {
            imagePresenter.model.showLogin();
        }
        // getLong returns 0 when the key is absent, so a missing date is still formatted, as time
        // 0.
        long messageDate = getArguments().getLong("chat_message_date");
        String imageDate = imagePresenter.prefs.formatSpeed(messageDate);
        imagePresenter.view.dateView.setText(imageDate);
        // The user is kept on the presenter as well as locally. The "user" argument must be
        // present, because getNickname is called on it below.
        User user = imagePresenter.user = (User) getArguments().getSerializable("user");
        AvatarImageView avatar = imagePresenter.view.avatarImageView;
        avatar.hideTimerViews();
        avatar.loadUser(user, true);
        // A null nickname leaves nameView with whatever text the layout gave it.
        if (imagePresenter.user.getNickname() != null) {
            imagePresenter.view.nameView.setText(imagePresenter.user.getNickname());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_big_image_viewer;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
