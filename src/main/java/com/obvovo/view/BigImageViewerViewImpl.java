/*
 * Shows one image with its sender and date. newInstance packs the image URL, the sender User and a
 * message timestamp into the arguments, and onViewCreated hands them to ImageViewerPresenter. The
 * public setters let the presenter fill in the image, date text, name and avatar. getTitle returns
 * null, so BaseViewImpl sets no toolbar title.
 */
package com.obvovo.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.PhotoView;
import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.AvatarImageView;
import com.obvovo.data.entity.User;
import com.obvovo.navigator.ImageViewerNavigator;
import com.obvovo.presenter.ImageViewerPresenter;

public class BigImageViewerViewImpl extends BaseViewImpl<ImageViewerPresenter> implements MvpView {

    private PhotoView imageView;
    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView dateView;
    private ImageView closeButton;

    public static BigImageViewerViewImpl newInstance(User user, String imageUrl, long date) {

        Bundle args = new Bundle();

        args.putString("image_url", imageUrl);
        // The User is stored as a Serializable and cast back on read. The date is a long, read as
        // 0 if the argument is absent.
        args.putSerializable("user", user);
        args.putLong("chat_message_date", date);

        BigImageViewerViewImpl fragment = new BigImageViewerViewImpl();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void bindViews(View v) {
        imageView = v.findViewById(R.id.pvImage);
        avatarView = v.findViewById(R.id.rivUserImage);
        nameView = v.findViewById(R.id.tvName);
        dateView = v.findViewById(R.id.tvImageDate);
        closeButton = v.findViewById(R.id.ivActionClose);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // These calls run after super.onViewCreated, when every view is bound, so the presenter
        // can update the view as soon as it receives each value.
        presenter.setImageUrl(getArguments().getString("image_url"));
        presenter.setDate(getArguments().getLong("chat_message_date"));
        presenter.setUser((User) getArguments().getSerializable("user"));

    }

    @Override
    protected void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.close();
            }
        });
    }

    @Override
    protected ImageViewerPresenter createPresenter() {
        // The host activity must implement ImageViewerNavigator, or this cast throws
        // ClassCastException.
        return AppComponent.getInstance().createImageViewerPresenter(this, (ImageViewerNavigator) getActivity());
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_big_image_viewer;
    }

    @Override
    public String getViewName() {
        return "BigImageViewerImpl";
    }

    /**
     * Takes the date already formatted as text, unlike the long timestamp kept in the arguments.
     */
    public void setImageDate(String date) {
        this.dateView.setText(date);
    }

    public void setImage(Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
    }

    public void setUserName(String name) {
        this.nameView.setText(name);
    }

    public void setUserAvatar(User user) {
        this.avatarView.setUser(user);
    }

}
