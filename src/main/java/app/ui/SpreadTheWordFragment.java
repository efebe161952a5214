/*
 * Share screen with one button per channel, each sharing the same spread-the-word text through a
 * ChatPresenter2. Most buttons pass that text to a matching share method on the presenter's
 * navigator, a MessageSender. The Facebook button instead opens a ShareDialog that quotes the text
 * and links the download URL. The Slack button builds its own ACTION_SEND intent and hands it to
 * shareWithApp. Each handler reads the presenter when clicked, not when listeners are set, so it
 * always uses the fragment's current presenter.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obvovo.R;

import app.core2.MessageSender;
import app.core2.ShareIntentTask;
import app.di.AppComponent;
import app.navigator.ContactNavigator;
import app.presenter.BasePresenter;
import app.presenter.ChatPresenter2;

public class SpreadTheWordFragment extends BaseViewFragment {

    public AppCompatImageButton facebookButton;
    public ImageButton twitterButton;
    public ImageButton whatsappButton;
    public AppCompatImageButton snapchatButton;
    public ImageButton linkedinButton;
    public AppCompatImageButton instagramButton;
    public AppCompatImageButton slackButton;
    public AppCompatImageButton linkButton;

    @Override
    public void initViews(View baseView) {
        facebookButton = (AppCompatImageButton) baseView.findViewById(R.id.btnSpreadFacebook);
        twitterButton = (ImageButton) baseView.findViewById(R.id.btnSpreadTwitter);
        whatsappButton = (ImageButton) baseView.findViewById(R.id.btnSpreadWhatsapp);
        snapchatButton = (AppCompatImageButton) baseView.findViewById(R.id.btnSpreadSnapchat);
        linkedinButton = (ImageButton) baseView.findViewById(R.id.btnSpreadLinkedin);
        instagramButton = (AppCompatImageButton) baseView.findViewById(R.id.btnSpreadInstagram);
        slackButton = (AppCompatImageButton) baseView.findViewById(R.id.btnSpreadSlack);
        linkButton = (AppCompatImageButton) baseView.findViewById(R.id.btnSpreadLink);
    }

    @Override
    public BasePresenter createPresenter() {
        // The hosting activity must implement ContactNavigator, or this cast throws
        // ClassCastException.
        return new ChatPresenter2(this, (ContactNavigator) getActivity(),
                AppComponent.getInstance().createMediaCache());
    }

    @Override
    public void setListeners() {
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The qualified field access is needed because the local named presenter shadows
                // the fragment field.
                ChatPresenter2 presenter = (ChatPresenter2) SpreadTheWordFragment.this.presenter;
                MessageSender sender = presenter.navigator;
                // ShareDialog needs an Activity, so the presenter's model must be one, or this
                // cast throws ClassCastException.
                Activity activity = (Activity) presenter.model;
                String message = presenter.getString2(R.string.spread_the_word_body);
                // The body text goes in as the quote, and the link is the download URL string
                // resolved through the sender's context.
                new ShareDialog(activity)
                        .show(new ShareLinkContent.Builder().setQuote(message)
                        .setContentUrl(Uri.parse(sender.context.getString(R.string.url_download_wave))).build());
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatPresenter2 presenter = (ChatPresenter2) SpreadTheWordFragment.this.presenter;
                // The text is resolved through the presenter, and the rest of the Twitter share is
                // left to MessageSender.shareTwitter; the buttons below follow the same pattern.
                presenter.navigator.shareTwitter(presenter.getString2(R.string.spread_the_word_body));
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatPresenter2 presenter = (ChatPresenter2) SpreadTheWordFragment.this.presenter;
                presenter.navigator.shareWhatsapp(presenter.getString2(R.string.spread_the_word_body));
            }
        });
        snapchatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatPresenter2 presenter = (ChatPresenter2) SpreadTheWordFragment.this.presenter;
                presenter.navigator.shareSnapchat(presenter.getString2(R.string.spread_the_word_body));
            }
        });
        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatPresenter2 presenter = (ChatPresenter2) SpreadTheWordFragment.this.presenter;
                presenter.navigator.shareLinkedin(presenter.getString2(R.string.spread_the_word_body));
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatPresenter2 presenter = (ChatPresenter2) SpreadTheWordFragment.this.presenter;
                presenter.navigator.shareInstagram(presenter.getString2(R.string.spread_the_word_body));
            }
        });
        slackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatPresenter2 presenter = (ChatPresenter2) SpreadTheWordFragment.this.presenter;
                MessageSender sender = presenter.navigator;
                String message = presenter.getString2(R.string.spread_the_word_body);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // setFlags replaces all earlier flags, so NEW_TASK is the only flag; the addFlags
                // call below leaves that unchanged.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.setType("text/plain");
                // Fixing the package sends the intent only to that package, with no app chooser.
                intent.setPackage("com.Slack");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The intent is not started here. It is wrapped in a ShareIntentTask and passed to
                // shareWithApp with the Slack label and its error string.
                sender.shareWithApp("Slack", R.string.share_error_slack, new ShareIntentTask(sender, intent));
            }
        });
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatPresenter2 presenter = (ChatPresenter2) SpreadTheWordFragment.this.presenter;
                // The link button sends the same body text as the others, through shareLink.
                presenter.navigator.shareLink(presenter.getString2(R.string.spread_the_word_body));
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.spread_the_word_title);
    }

    @Override
    public String getScreenName() {
        return "SpreadTheWordView";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_spread_the_word;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
