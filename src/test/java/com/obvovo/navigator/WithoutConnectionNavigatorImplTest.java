package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.obvovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WithoutConnectionNavigatorImplTest {

    @Test
    public void retryButtonLeavesTheNoConnectionScreen() {
        ActivityController<WithoutConnectionNavigatorImpl> controller =
                Robolectric.buildActivity(WithoutConnectionNavigatorImpl.class).setup();
        WithoutConnectionNavigatorImpl activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.without_connection_dialog_title),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());

        dialog.findViewById(R.id.btnPositive).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
