/*
 * Names a group of users, either to create it or to rename an existing wave or chat. onViewCreated
 * fills a horizontal face list from the "users" argument and prefills any old name. It also stores
 * "wave_id" and "chat_id" in the TimedPresenter's startTime and endTime. The create button handler
 * reads those two fields to choose a wave rename, a chat rename, or passing the name to the model.
 * A text watcher shows the button only while the name is not empty.
 */
package app.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;
import com.obvovo.components.FaceAdapter;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.WaveMemberStatus;

import java.util.ArrayList;
import java.util.List;

import app.dialog.SpacingItemDecoration;
import app.di.AppComponent;
import app.di.ComponentFactory;
import app.navigator.MediaNavigator;
import app.presenter.BasePresenter;
import app.presenter.ContactChatCallback;
import app.presenter.TimedPresenter;
import app.presenter.WaveTitleCallback;
import app.usecase.EditContactChatNameTask;
import app.usecase.EditWaveNameTask;

public class CreateGroupView extends BaseFragment {
    //////////////////////////////////////////////////////////////////////////////
    // UI ELEMENTS

    public FaceAdapter membersAdapter;
    public RecyclerView membersList;
    public EditText groupNameEdit;
    public TextView createButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getViewName() {
        return "CreateGroupView";
    }

    @Override
    public BasePresenter createPresenter() {
        // The hosting activity is cast to MediaNavigator, so an activity that does not implement
        // it makes this throw ClassCastException.
        ComponentFactory component = AppComponent.getInstance();
        MediaNavigator router = (MediaNavigator) getActivity();

        return new TimedPresenter(this, router, component.createAnalyticsSink());
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_group_creation;
    }

    @Override
    public void initViews(View v) {
        membersList = (RecyclerView) v.findViewById(R.id.rvFacesView);
        createButton = (TextView) v.findViewById(R.id.tvActionBarAction);
        groupNameEdit = (EditText) v.findViewById(R.id.etGroupName);

        groupNameEdit.requestFocus();
    }

    @Override
    public void setListeners() {
        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimedPresenter p = (TimedPresenter) presenter;
                String name = groupNameEdit.getText().toString();

                p.view.showProgress();

                // startTime and endTime hold the wave_id and chat_id values stored in
                // onViewCreated, and the wave is checked first: with wave_id 5 and chat_id 9, only
                // wave 5 is renamed.
                if (p.startTime > 0) {
                    // Each rename runs on a new plain thread and reports to its own callback; this
                    // handler does not hide the progress indicator on either rename path.
                    new Thread(new EditWaveNameTask(p.cache, p.startTime, name, new WaveTitleCallback(p))).start();
                } else if (p.endTime > 0) {
                    new Thread(new EditContactChatNameTask(p.cache, p.endTime, name, new ContactChatCallback(p))).start();
                } else {
                    // With neither id positive no task runs, so the progress shown a moment ago is
                    // hidden at once.
                    p.view.hideProgress();
                    // Get back the name.
                    p.model.showMediaUrl(name);
                }
            }
        });
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the button's space in the layout; clearing the
                // field back to zero characters hides the button again.
                if (s.length() > 0) {
                    createButton.setVisibility(View.VISIBLE);
                } else {
                    createButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TimedPresenter p = (TimedPresenter) presenter;
        // Requested list of users to create a wave or a chat.
        List<User> users = (ArrayList<User>) getArguments().getSerializable("users");

        // Show the members as a horizontal summary list.
        ArrayList<FaceAdapter.FaceItem> faceList = new ArrayList<>();
        // Every member is shown with status EXPIRED; if no "users" argument was set,
        // getSerializable gives null and this loop throws NullPointerException.
        for (User user : users) {
            faceList.add(new FaceAdapter.FaceItem(user, WaveMemberStatus.EXPIRED));
        }

        p.view.membersAdapter = new FaceAdapter(faceList);
        p.view.membersAdapter.allowMore = false;

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(p.view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        p.view.membersList.setLayoutManager(horizontalLayoutManager);
        // The margin_12 dimension is read as a float in pixels and the int cast drops any
        // fraction, so 31.5 becomes 31.
        p.view.membersList.addItemDecoration(new SpacingItemDecoration((int) p.view.getResources().getDimension(R.dimen.margin_12)));
        p.view.membersList.setAdapter(p.view.membersAdapter);

        String text = p.getString(R.string.btn_create);
        p.view.createButton.setText(text);

        // Prefill the old name when renaming.
        String oldName = getArguments().getString("change_name_old");
        if (oldName != null) {
            p.view.groupNameEdit.setText(oldName);
            // Placing the selection at the text length moves the cursor to the end of the old
            // name, so typing continues after it.
            p.view.groupNameEdit.setSelection(p.view.groupNameEdit.getText().length());
        }

        // Callback settings.
        long targetWaveId = getArguments().getLong("wave_id", 0);
        long targetChatId = getArguments().getLong("chat_id", 0);
        p.startTime = targetWaveId;
        p.endTime = targetChatId;

        // A positive value in either id means a rename: wave_id 0 with chat_id 12 gets the confirm
        // label and, on click, a chat rename.
        if (targetWaveId <= 0 && targetChatId <= 0) {
            // Creating a new item.
            String a = p.getString(R.string.btn_create);
            p.view.createButton.setText(a);
        } else {
            // Renaming an existing item.
            String a = p.getString(R.string.btn_confirm);
            p.view.createButton.setText(a);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.group_name);
    }
}
