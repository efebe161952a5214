/*
 * Shows and hides one shared, non-cancelable loading dialog through static methods. The fragment
 * instance and a pendingShow flag live in static fields. showLoading creates the instance on first
 * use and posts an add transaction to the main thread. dismissLoading posts a task that flushes
 * pending transactions and then dismisses. Both post to the same main looper in call order, so a
 * dismiss requested after a show runs after that show's add has been committed.
 */
package com.obvovo.components;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.obvovo.ObvoVo;
import com.obvovo.R;

public class WaveLoadingDialog extends DialogFragment {
    /**
     * Created once and never cleared, so later shows reuse the same fragment object.
     */
    private static WaveLoadingDialog instance;
    /**
     * Set when an add is posted and cleared only on dismissal. While it is true, further show
     * calls post nothing, which prevents duplicate adds before the first one is applied.
     */
    private static boolean pendingShow = false;

    private static WaveLoadingDialog createInstance() {
        return new WaveLoadingDialog();
    }

    private static WaveLoadingDialog createWithMessage(String message) {
        WaveLoadingDialog dialog = new WaveLoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        dialog.setArguments(bundle);
        return dialog;
    }

    private static void showWithMessage(final FragmentManager fragmentManager, String message) {

        // The message takes effect only when the instance is first created; an existing instance
        // keeps its original arguments.
        if (instance == null) {
            if (message == null) {
                instance = createInstance();
            } else {
                instance = createWithMessage(message);
            }
        }

        if (!pendingShow && !instance.isAdded()) {
            pendingShow = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // commitAllowingStateLoss lets the add go through even after the host's state
                    // has been saved, with the risk that the add is lost if that state is
                    // restored.
                    fragmentManager.beginTransaction().add(instance, "wave_dialog_loading").commitAllowingStateLoss();
                }
            });
        }
    }

    public static void showLoading(FragmentManager fragmentManager) {
        showWithMessage(fragmentManager, null);
    }

    public static void dismissLoading(final FragmentManager fragmentManager) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragmentManager != null) {
                    try {
                        // Runs queued transactions now, including a just-committed add, so that
                        // isAdded below reflects them. A failure here is reported, and the
                        // dismissal check still runs.
                        fragmentManager.executePendingTransactions();
                    } catch (NullPointerException | IllegalStateException ex) {
                        ObvoVo.requireTracker()
                                .reportError(
                                        "Support library error",
                                        "Exception executePendingTransactions",
                                        ex
                                );
                    }
                }
                // The instance is dismissed only when it is actually added and a show is pending,
                // and the flag is reset so the next showLoading can post again.
                if (instance != null && pendingShow && instance.isAdded()) {
                    pendingShow = false;
                    instance.dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        View view = getActivity().getLayoutInflater().inflate(R.layout.wave_dialog_loading, null);
        if (getArguments() != null) {
            String message = getArguments().getString("message");
            // With a null or empty message, the text view keeps the visibility set in its layout.
            if (message != null && !message.isEmpty()) {
                TextView gifText = (TextView) view.findViewById(R.id.gifText);
                gifText.setText(message);
                gifText.setVisibility(View.VISIBLE);
            }
        }

        builder.setView(view);

        // Create the AlertDialog object and return it

        return builder.create();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The transparent window background leaves only the inflated layout visible.
        // setCancelable(false) stops back presses and outside touches from closing the dialog, so
        // only dismissLoading removes it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
