/*
 * Shows the user's profile screen and sends each user action to a ProfilePresenter, which fills
 * the screen back in through the public setters: name, number, friends count, avatar and option
 * titles. Loading starts in onViewCreated, and the presenter comes from AppComponent with the host
 * activity as its navigator. The name header has two modes that share the same views. Tapping the
 * name hides the read-only texts and the invite button and shows the inline editor. hideNameEditor
 * restores them and also runs before the picture tap and most option taps. A picked picture is
 * uploaded while a loading animation shows, until setUser or setAvatarBitmap hides it.
 */
package com.obvovo.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.AvatarImageView;
import com.obvovo.components.ProfileOptionItem;
import com.obvovo.data.entity.User;
import com.obvovo.navigator.ProfileNavigator;
import com.obvovo.presenter.ProfilePresenter;

import pl.droidsonroids.gif.GifImageView;

public class ProfileViewImpl extends BaseViewImpl<ProfilePresenter> implements NamedView
{
    private AvatarImageView avatarImage;
    private ImageButton changePictureButton;
    private Button actionButton;
    private TextView friendsText;
    private TextView nameText;
    private TextView msisdnText;
    private Button inviteButton;
    /**
     * Container for the inline name editor, visible only while editing; its visibility is always
     * the opposite of nameText, friendsText, msisdnText and inviteButton.
     */
    private LinearLayout nameEditLayout;
    private EditText nameEditText;
    private Button cancelButton;
    private Button doneButton;

    private ProfileOptionItem walkthroughItem;
    private ProfileOptionItem chooseItem;
    private ProfileOptionItem legalItem;
    private ProfileOptionItem faqItem;
    private ProfileOptionItem adsItem;
    private ProfileOptionItem aboutItem;
    /**
     * Made visible by uploadPicture and hidden again by setUser or setAvatarBitmap.
     */
    private GifImageView loadingGif;
    private ProfileOptionItem passwordItem;
    private ProfileOptionItem creditsItem;
    private ProfileOptionItem facebookItem;

    public static ProfileViewImpl newInstance()
    {
        return new ProfileViewImpl();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.view_profile;
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.profile);
    }

    @Override
    protected void bindViews(View view)
    {
        nameEditText = view.findViewById(R.id.etName);
        doneButton = view.findViewById(R.id.btnDone);
        cancelButton = view.findViewById(R.id.btnCancel);
        inviteButton = view.findViewById(R.id.btnInvite);
        nameText = view.findViewById(R.id.tvName);
        friendsText = view.findViewById(R.id.tvFriendsOnWave);
        msisdnText = view.findViewById(R.id.tvUserMsisdn);
        nameEditLayout = view.findViewById(R.id.rlEditableName);
        changePictureButton = view.findViewById(R.id.ibChangePicture);
        avatarImage = view.findViewById(R.id.rivImageProfile);
        walkthroughItem = view.findViewById(R.id.poiWalktrough);
        chooseItem = view.findViewById(R.id.poiChoose);
        legalItem = view.findViewById(R.id.poiLegal);
        faqItem = view.findViewById(R.id.poiFaq);
        adsItem = view.findViewById(R.id.poiAds);
        aboutItem = view.findViewById(R.id.poiAbout);
        passwordItem = view.findViewById(R.id.poiPassword);
        creditsItem = view.findViewById(R.id.poiCredits);
        facebookItem = view.findViewById(R.id.poiFacebook);
        loadingGif = view.findViewById(R.id.gifImageLoading);
        actionButton = view.findViewById(R.id.btnAction);
        // The label is set once at bind time to the logout confirmation text, which matches the
        // click handler below that calls onLogoutClicked.
        actionButton.setText(getString(R.string.logout_dialog_positive_button));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick leaves the avatar and the
        // loading state untouched.
        if(resultCode == Activity.RESULT_OK)
        {
            // Picture chosen for the avatar
            if(requestCode == 1001)
            {
                // The image Uri is read from the "output" extra, and uploadPicture shows the
                // loading animation before passing it to the presenter.
                Uri resultUri = data.getParcelableExtra("output");
                uploadPicture(resultUri);

            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // This runs on every view creation, so a recreated view asks the presenter to load the
        // profile again.
        presenter.loadProfile();
    }

    public void setName(String name)
    {
        nameText.setText(name);
    }

    public void setPasswordTitle(String title)
    {
        passwordItem.setTitle(title);
    }

    public void setDoneEnabled(boolean enabled)
    {
        // The done button is the only save path shown here, so while the presenter keeps it
        // disabled, saveName cannot be reached.
        doneButton.setEnabled(enabled);
    }

    @Override
    protected void setupListeners()
    {
        nameEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // This fires on every change, including setText calls from code: opening the
                // editor reports the current name, and hideNameEditor reports an empty string.
                presenter.onNameChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideNameEditor();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tracking runs before saveName, and the text is read at click time, so the
                // presenter gets exactly what is in the editor, untrimmed.
                repository.trackNameSaved();
                presenter.saveName(nameEditText.getText().toString());
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                repository.trackInvite();
                presenter.onInviteClicked();
            }
        });

        // Tapping the name switches to the inline name editor
        nameText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the read-only header and the invite button; hideNameEditor sets each of
                // these back to VISIBLE.
                nameText.setVisibility(View.GONE);
                friendsText.setVisibility(View.GONE);
                msisdnText.setVisibility(View.GONE);
                // Order matters here: setText fires onNameChanged with the current name before
                // onNameEditStarted runs, and setSelection puts the cursor after the last
                // character, e.g. index 3 for "Ana".
                nameEditText.setText(nameText.getText());
                nameEditText.setSelection(nameText.getText().length());
                inviteButton.setVisibility(View.GONE);
                nameEditLayout.setVisibility(View.VISIBLE);
                nameEditLayout.requestFocus();
                presenter.onNameEditStarted();
            }
        });

        changePictureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing the editor first throws away any unsaved name before the picture flow
                // starts; the option handlers below follow the same close, track, delegate order.
                hideNameEditor();
                presenter.onChangePictureClicked();
            }
        });

        walkthroughItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideNameEditor();
                repository.trackWalkthrough();
                presenter.onWalkthroughClicked();
            }
        });

        chooseItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideNameEditor();
                repository.trackChoose();
                presenter.onChooseClicked();
            }
        });

        legalItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideNameEditor();
                repository.trackLegal();
                presenter.onLegalClicked();
            }
        });

        faqItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideNameEditor();
                repository.trackFaq();
                presenter.onFaqClicked();
            }
        });

        adsItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideNameEditor();
                repository.trackAds();
                presenter.onAdsClicked();
            }
        });

        aboutItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideNameEditor();
                repository.trackAbout();
                presenter.onAboutClicked();
            }
        });

        passwordItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideNameEditor();
                presenter.onPasswordClicked();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logout, Facebook and credits taps leave the name editor as it is.
                presenter.onLogoutClicked();
            }
        });

        facebookItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.onFacebookClicked();
            }
        });

        creditsItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.onCreditsClicked();
            }
        });
    }

    /**
     * Turns the Facebook option into a label the user cannot click: it marks it disabled and drops
     * its listener. setClickable(false) comes last because, on a plain View, setOnClickListener
     * switches clickability back on.
     */
    public void setFacebookItem(String title)
    {
        facebookItem.setTitle(title);
        facebookItem.markDisabled();
        facebookItem.setOnClickListener(null);
        facebookItem.setClickable(false);
    }

    public void onWalkthroughTapped()
    {
        // Unlike the walkthrough option's click handler, this entry point calls openWalkthrough
        // without closing the editor or tracking.
        presenter.openWalkthrough();
    }

    public void onFaqTapped()
    {
        // Makes the same presenter call as the FAQ option, but without closing the editor or
        // tracking.
        presenter.onFaqClicked();
    }

    public void onAboutTapped()
    {
        presenter.openAbout();
    }

    public void setFriendsCount(int count)
    {
        // The count fills the placeholder of the profile_number_of_friends_on_wave string
        // resource.
        friendsText.setText(getString(R.string.profile_number_of_friends_on_wave, count));
    }

    public void setMsisdn(String msisdn)
    {
        msisdnText.setText(msisdn);
    }

    public void setUser(User user)
    {
        avatarImage.setUser(user);
        // Hiding the animation here ends the upload indicator started by uploadPicture.
        loadingGif.setVisibility(View.GONE);
    }

    public void setAvatarBitmap(Bitmap bitmap)
    {
        avatarImage.setImageBitmap(bitmap);
        loadingGif.setVisibility(View.GONE);
    }

    public void hideNameEditor()
    {
        // Clearing the text fires the watcher, so the presenter sees onNameChanged("") before
        // onNameEditCancelled. This also happens when the editor was not open, since the option
        // handlers call this method without checking.
        nameEditText.setText("");
        nameText.setVisibility(View.VISIBLE);
        friendsText.setVisibility(View.VISIBLE);
        msisdnText.setVisibility(View.VISIBLE);
        nameEditLayout.setVisibility(View.GONE);
        inviteButton.setVisibility(View.VISIBLE);
        presenter.onNameEditCancelled();
    }

    public void uploadPicture(Uri data)
    {
        // The animation is shown before the presenter call so it stays visible for the whole
        // upload.
        loadingGif.setVisibility(View.VISIBLE);
        presenter.uploadPicture(data);
    }

    @Override
    protected ProfilePresenter createPresenter()
    {
        // The host activity must implement ProfileNavigator, or this cast throws
        // ClassCastException.
        return AppComponent.getInstance().createProfilePresenter(this, (ProfileNavigator) getActivity());
    }

    @Override
    public String getViewName()
    {
        return "ProfileView";
    }
}
