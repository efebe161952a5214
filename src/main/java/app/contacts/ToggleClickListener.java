/*
 * Flips a row's toggle button when the row is tapped. setChecked fires the toggle's change
 * listener, so tapping the row has the same effect as tapping the toggle. The adapter argument is
 * not kept.
 */
package app.contacts;

import android.view.View;
import android.widget.ToggleButton;

import com.obvovo.R;

public class ToggleClickListener implements View.OnClickListener {

    public ToggleClickListener(GroupMembersAdapter groupMembersAdapter) {
    }

    @Override
    public void onClick(View v) {

        // The row must contain a view with this id, or the next line throws NullPointerException.
        ToggleButton toggleButton = v.findViewById(R.id.tbSelect);

        toggleButton.setChecked(!toggleButton.isChecked());
    }

}
