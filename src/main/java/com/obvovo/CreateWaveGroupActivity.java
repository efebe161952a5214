/*
 * Collects a name, an optional image and a duration for contacts chosen on the previous screen,
 * then creates a group wave through ExtendService. The contact ids come from the
 * PARAM_CONTACTS_GROUP extra, and onImageCropped stores the chosen image as PNG bytes.
 * onClickCreate validates the name and builds a GroupWaveRequest; createGroupContinuation then
 * makes the same follow-up sends as individual waves and opens the waves screen. The
 * resumedFromSave flag is set in onSaveInstanceState and cleared in onResumeFragments, and it
 * keeps the loading dialog from being shown after the state has been saved.
 */
package com.obvovo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import com.obvovo.locator.ServiceLocator;
import com.obvovo.model.ParticipantInfo;
import com.obvovo.service.DelayedWaveSender;
import com.obvovo.service.ExtendService;
import com.obvovo.service.WaveSendRequests;
import com.obvovo.model.GroupWaveRequest;
import com.obvovo.model.WaveDetails;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.ActivityResultHandler;
import com.obvovo.utils.AppDialog;
import com.obvovo.utils.DialogBuilder;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.InputUtils;
import com.obvovo.utils.Logger;
import com.obvovo.utils.NetworkUtils;
import com.obvovo.utils.ToastUtils;
import com.obvovo.widget.LoadingDialog;
import com.obvovo.widget.TimeList;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CreateWaveGroupActivity extends BaseWaveActivity {
    private EditText groupNameField;
    private ImageView groupImageView;
    private TimeList timeList;
    private ViewGroup topContainer;
    /**
     * Null until an image is cropped; the value is passed to the request builder as it is.
     */
    private byte[] groupImageBytes;
    /**
     * Set from the launch intent's extras; stays null when the activity is opened without extras.
     */
    private ArrayList<String> contactIds;
    ExtendService groupRequests;
    private WaveSendRequests groupFooterSender;
    private DelayedWaveSender groupDelayedSender;
    /**
     * True between onSaveInstanceState and the next onResumeFragments; onClickCreate skips showing
     * the loading dialog while it is set.
     */
    private boolean resumedFromSave;
    @Override
    protected void onResume() {
        super.onResume();
        // The top container is made visible again on every resume.
        setTopVisible(true);
    }
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        resumedFromSave = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_create_wave_group);
        // Without extras the activity reports the error and calls finish, but the rest of onCreate
        // still runs and binds the views.
        if (getIntent().getExtras() != null) {
            contactIds = getIntent().getExtras().getStringArrayList("PARAM_CONTACTS_GROUP");
        } else {
            ToastUtils.show(this, getString(R.string.error_try_again));
            ErrorReporter.report("Intent null", "This activity cannot be opened without data",
                    new Exception(), "CreateWaveGroupActivity");
            finish();
        }

        groupRequests = ServiceLocator.getInstance().getExtendService();
        groupFooterSender = ServiceLocator.getInstance().getWaveSendRequests();
        groupDelayedSender = ServiceLocator.getInstance().getDelayedWaveSender();
        ActionBarHelper.setupWithTitle(this, R.string.create_group_wave);
        groupNameField = (EditText) findViewById(R.id.editText_name);
        topContainer = (ViewGroup) findViewById(R.id.container_top);
        groupImageView = (ImageView) findViewById(R.id.image);
        timeList = (TimeList) findViewById(R.id.list_time);
        // The time list is styled with three dark-blue colour resources and one white.
        TimeList.bind(timeList, R.color.wave_blue_dark, R.color.wave_blue_dark,
                R.color.wave_blue_dark, R.color.wave_white);
    }

    public void onClickTakePhoto(View view) {
        requestTakePhoto();
    }

    public void onClickCameraRoll(View view) {
        requestCameraRoll();
    }

    public void onClickCreate(View view) {
        InputUtils.hideKeyboard(groupNameField, this);
        if (NetworkUtils.checkConnection(this)) {
            // Validate name
            String name = groupNameField.getText().toString().trim();
            if (name.isEmpty()) {
                name = getString(R.string.hint_group_wave);
            }
            if (name.length() > 32) {
                groupNameField.setError(getString(R.string.name_is_too_long));
            } else {
                if (!resumedFromSave) {
                    LoadingDialog.show(getSupportFragmentManager(), getString(R.string.progress_dialog_creating_group_wave));
                }
                // The duration is taken from the time list's selected item at the moment Create is
                // clicked.
                long duration =  timeList.getAdapter().getSelectedItem().getDuration();
                // Latitude and longitude are always sent as 0.0 from this screen.
                GroupWaveRequest request = GroupWaveRequest.builder(contactIds)
                        .name(name).duration(duration).latitude(0.0).longitude(0.0)
                        .image(groupImageBytes).build();
                groupRequests.createGroupWave(request, createGroupContinuation);
            }
        }
    }

    private Continuation<WaveDetails, Void> createGroupContinuation = new Continuation<WaveDetails, Void>() {
        @Override
        public Void then(Task<WaveDetails> task) throws Exception {
            // The loading dialog is dismissed first, before the result is checked, so it closes on
            // both success and failure.
            LoadingDialog.dismiss();
            if (!task.isFaulted()) {
                Logger.debug("CreateWaveGroupActivity", "Group created successfully");
                final WaveDetails details = task.getResult();
                // A participant with id "2" leads to a send through groupDelayedSender 4000 ms
                // later; only the first match is scheduled.
                for (ParticipantInfo fparticipantInfo : details.getParticipants()) {
                    if (fparticipantInfo.getId().equals("2")) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                groupDelayedSender.send(details.getId());
                            }
                        }, 4000);
                        break;
                    }
                }
                // With a null state or a state of "0", a send request is issued at once; any other
                // state skips it. Unlike the contacts screen, no pending flag is checked here.
                if (details.getState() == null) {
                    groupFooterSender.send(details.getId());
                }else{
                    if(details.getState().equals("0")) {
                        groupFooterSender.send(details.getId());
                    }
                }
                Intent intent = new Intent(CreateWaveGroupActivity.this, WavesActivity.class);
                CreateWaveGroupActivity.this.startActivity(intent);
                // The form finishes after opening the waves screen, so Back does not return to it.
                CreateWaveGroupActivity.this.finish();
            } else {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(CreateWaveGroupActivity.this);
                } else {
                    // Outside a server outage, the user sees a dialog asking to try again later
                    // and the error is reported.
                    showTryAgainDialog();
                    ErrorReporter.report("Create group failed", "...",
                            task.getError(), "CreateWaveGroupActivity");
                }
            }
            return null;
        }
    };


    private void setTopVisible(boolean visible) {
        if (visible) {
            topContainer.setVisibility(View.VISIBLE);
        } else {
            topContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("CreateWaveGroupActivity", "onActivityResult: requestCode is " +
                requestCode + " Result is " + resultCode);
        // All request codes go to ActivityResultHandler; the cropped image reaches this activity
        // through onImageCropped.
        if (ActivityResultHandler.handle(requestCode, resultCode, data, this, this)) {
            // Activity Result was handled by the helper class, no further action required.
        }
    }

    @Override
    public void onImageCropped(Uri uri) {
        Logger.debug("CreateWaveGroupActivity", "Cropped image received:" + uri);
        // Get an input stream of the cropped bitmap.
        InputStream inputStream;
        try {
            // If the stream cannot be opened, the error is reported and the previous image and
            // bytes stay as they were.
            inputStream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException error) {
            ErrorReporter.report("Failed to received cropped image",
                    "Error opening image stream from uri " + uri, error,
                    "CreateWaveGroupActivity");
            return;
        }
        // Save bitmap to view and prepare to upload to the server.
        Bitmap bitmap;
        try {
            // The stream is closed in finally, so it is released even if decoding throws.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        groupImageView.setImageBitmap(bitmap);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; the bytes are kept for the next
        // create request.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        groupImageBytes = outputStream.toByteArray();
    }

    private void showTryAgainDialog() {
        DialogBuilder builder = new DialogBuilder(this, false, false);
        builder.setMessage(R.string.try_again_later);
        builder.setSingleButton();
        final AppDialog dialog = builder.build();
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's only button just closes it; the user can then press Create again.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag set here is cleared again in onResumeFragments.
        super.onSaveInstanceState(outState);
        // Prevents loading dialog being added when the activity is resumed if
        // the activity is being destroyed.
        resumedFromSave = true;
    }
}
