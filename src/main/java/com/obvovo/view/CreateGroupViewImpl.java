/*
 * Lets the user type a name for a group chat and shows the chosen members as a horizontal row of
 * faces. A factory packs the member list, and for an existing wave its ids and current name, into
 * the fragment arguments. onViewCreated hands those arguments to the presenter, which can call
 * back into showMembers, setGroupName and setActionText. The action-bar button is shown only while
 * the name field holds text, and a tap on it sends the typed name to the presenter.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.FaceAdapter;
import com.obvovo.components.SpacingItemDecoration;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.WaveMemberStatus;
import com.obvovo.navigator.CreateGroupNavigator;
import com.obvovo.presenter.CreateGroupPresenter;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupViewImpl extends BaseViewImpl<CreateGroupPresenter> implements MvpView {

    private RecyclerView recyclerView;
    private TextView actionBarAction;
    private EditText groupNameInput;
    private FaceAdapter adapter;

    /**
     * Builds the view for a new group, so only the user list is stored; onViewCreated then reads a
     * null old name and 0 for both ids.
     */
    public static CreateGroupViewImpl createWithUsers(ArrayList<User> users) {
        CreateGroupViewImpl createGroupViewImpl = new CreateGroupViewImpl();
        Bundle bundle = new Bundle();
        bundle.putSerializable("users", users);
        createGroupViewImpl.setArguments(bundle);

        return createGroupViewImpl;
    }

    /**
     * Builds the view for renaming an existing wave; besides the users it stores both ids and the
     * current name, which onViewCreated forwards to the presenter.
     */
    public static CreateGroupViewImpl createForWave(ArrayList<User> users, long waveId, long chatId, String oldName) {
        CreateGroupViewImpl createGroupViewImpl = new CreateGroupViewImpl();
        Bundle bundle = new Bundle();
        bundle.putSerializable("users", users);
        bundle.putLong("chat_id", chatId);
        bundle.putLong("wave_id", waveId);
        bundle.putString("change_name_old", oldName);
        createGroupViewImpl.setArguments(bundle);
        return createGroupViewImpl;
    }

    @Override
    public String getViewName() {
        return "CreateGroupView";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_group_creation;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.group_name);
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rvFacesView);
        actionBarAction = view.findViewById(R.id.tvActionBarAction);
        groupNameInput = view.findViewById(R.id.etGroupName);
        // Focus goes to the name field as soon as the views are bound, so the user can start
        // typing at once.
        groupNameInput.requestFocus();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must have been set by one of the factories; the ids fall back to 0 when
        // absent, and the wave id is passed before the chat id.
        presenter.setUsers((ArrayList<User>) getArguments().getSerializable("users"));
        presenter.setOldName(getArguments().getString("change_name_old"));
        presenter.setChatIds(getArguments().getLong("wave_id", 0), getArguments().getLong("chat_id", 0));

    }

    @Override
    protected void setupListeners() {
        actionBarAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onActionClicked(groupNameInput.getText().toString());
            }
        });
        groupNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs on every edit, including setGroupName's setText, so a prefilled name makes the
            // action button visible straight away.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field hides the button, so the presenter never receives an empty name
                // from a tap.
                if (charSequence.length() > 0)
                    showActionButton();
                else
                    hideActionButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    protected CreateGroupPresenter createPresenter() {
        return AppComponent.getInstance().createCreateGroupPresenter(this, (CreateGroupNavigator) getActivity());
    }

    /**
     * Wraps each member in a face item whose status is never drawn, because status display is
     * turned off, and installs a new horizontal adapter with margin_12 spacing between faces.
     */
    public void showMembers(List<User> chatMembers) {
        ArrayList<FaceAdapter.FaceItem> items = new ArrayList<>();
        for (User member : chatMembers) {
            items.add(new FaceAdapter.FaceItem(member, WaveMemberStatus.EXPIRED));
        }
        adapter = new FaceAdapter(items);
        adapter.setShowStatus(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.margin_12)));
        recyclerView.setAdapter(adapter);
    }

    public void hideActionButton() {
        // INVISIBLE rather than GONE keeps the button's space in the action bar, so the title does
        // not shift while typing.
        actionBarAction.setVisibility(View.INVISIBLE);
    }

    public void showActionButton() {
        actionBarAction.setVisibility(View.VISIBLE);
    }

    public void setActionText(String actionText) {
        actionBarAction.setText(actionText);
    }

    /**
     * Fills the field and moves the cursor to the end; for "Team" the selection is set to 4, so
     * typing appends to the old name.
     */
    public void setGroupName(String chatName) {
        groupNameInput.setText(chatName);
        groupNameInput.setSelection(groupNameInput.getText().length());
    }


}
