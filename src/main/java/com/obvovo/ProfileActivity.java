/*
 * Profile step that shows the nickname passed in, lets the user pick and crop a photo, uploads it
 * as PNG bytes and then lets them continue to the tutorial. Image selection results come back
 * through ActivityResultHandler to onImageCropped, which previews the image, hides the selection
 * controls and disables Continue while ProfileImageUploader runs. saveImageCallback then either
 * enables Continue or restores the selection controls and placeholder image.
 */
package com.obvovo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import com.squareup.picasso.Picasso;
import com.obvovo.locator.ServiceLocator;
import com.obvovo.service.ProfileImageUploader;
import com.obvovo.transform.CircleTransform;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.ActivityResultHandler;
import com.obvovo.utils.AlertUtils;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;
import com.obvovo.widget.ButtonFont;
import com.obvovo.widget.TextViewFont;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ProfileActivity extends BaseWaveActivity implements ActivityResultHandler.ActivityResultListener {
    private static final String logTag = ProfileActivity.class.getSimpleName();

    private ProfileImageUploader profileService;

    private ImageView profileImage;
    private ImageButton selectPhotoButton;
    private View progressView;
    private ButtonFont continueButton;
    private View buttonsLayout;
    private TextViewFont profileNameText;



    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_profile);

        ActionBarHelper.setup(this);

        profileService = ServiceLocator.getInstance().getProfileImageUploader();

        profileImage = (ImageView) findViewById(R.id.profile_image);
        selectPhotoButton = (ImageButton) findViewById(R.id.select_photo_btn);
        progressView = findViewById(R.id.progress);
        continueButton = (ButtonFont) findViewById(R.id.profile_btn_continue);
        buttonsLayout = findViewById(R.id.ll_buttons);
        profileNameText = (TextViewFont) findViewById(R.id.profile_name_text);

        // The nickname extra is optional; without it the label keeps its layout text.
        if(this.getIntent().getExtras() != null){
            String nick = this.getIntent().getExtras().getString("com.obvovo.extra.NICKNAME");
            if(nick != null){
                this.profileNameText.setText(nick);
            }
        }
    }

    public void onClickContinue(View v) {
        Intent intent = new Intent(this, TutorialActivity.class);
        // The tutorial opens in walkthrough mode, and this screen is finished so it is removed
        // from the back stack.
        intent.putExtra("com.obvovo.extra.WALKTHROUGH",true);
        startActivity(intent);
        finish();
    }

    public void onClickSelectPhoto(View v) {
        logout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        Logger.debug(logTag, "onActivityResult: requestCode is " + requestCode + " Result is " + resultCode);

        // ActivityResultHandler receives this activity as listener; results it does not handle are
        // ignored.
        if (ActivityResultHandler.handle(requestCode, resultCode, imageReturnedIntent, this, this)) {
            // handled
        }
    }

    @Override
    public void onImageCropped(Uri croppedUri) {
        InputStream imageStream = null;
        // If the Uri cannot be opened, the error is reported and the method returns before any UI
        // change, so the screen stays as it was.
        try {
            imageStream = getContentResolver().openInputStream(croppedUri);
        } catch (FileNotFoundException e) {
            ErrorReporter.report("Failed to received cropped image", "Error opening image stream from uri " + croppedUri, e, logTag);
            return;
        }
        Bitmap imageBitMap;
        try {
            imageBitMap = BitmapFactory.decodeStream(imageStream);
        } finally {
            try {
                imageStream.close();
            } catch (IOException e) {
                Logger.error(logTag, "Error closing image stream.", e);
            }
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output; these bytes are
        // what gets uploaded.
        imageBitMap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] b = stream.toByteArray();

        progressView.setVisibility(View.VISIBLE);

        // The preview is loaded from the Uri with a circular crop, separately from the uploaded
        // bytes.
        Picasso.with(this).load(croppedUri).transform(new CircleTransform()).into(profileImage);

        selectPhotoButton.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
        continueButton.setVisibility(View.VISIBLE);
        // Continue is shown but stays disabled until the upload callback succeeds.
        continueButton.setEnabled(false);
        profileService.upload(b, saveImageCallback);
    }

    Continuation<Void, Void> saveImageCallback = new Continuation<Void, Void>() {
        @Override
        public Void then(Task<Void> task) throws Exception {
            // Progress is hidden and the select button restored in both outcomes.
            progressView.setVisibility(View.GONE);
            selectPhotoButton.setVisibility(View.VISIBLE);
            if (task.isFaulted()) {
                // On failure the layout returns to its pre-upload state with the placeholder
                // image, so the user can choose again.
                continueButton.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
                profileImage.setImageResource(R.drawable.ic_profile);
                // An expired session restarts this screen instead of reporting the error.
                if (ObvoVo.sessionExpired) {
                    launch(ProfileActivity.this);
                } else {
                    Logger.error(logTag, "Error while setting new profile photo.", task.getError());
                    ErrorReporter.report("Save profile image", "Error while setting new profile photo", task.getError(), logTag);
                    AlertUtils.show(getApplicationContext(), getString(R.string.failed_to_set_photo));

                }
            } else {
                continueButton.setEnabled(true);
                Logger.info(logTag, "Image modified successfully");
            }
            return null;
        }
    };
}
