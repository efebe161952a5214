/*
 * Shows one shared, non-cancelable loading dialog through two static calls. showLoading creates
 * the single instance on first use and posts a ShowLoadingRunnable to the main thread to add it;
 * dismissLoading posts a main-thread task that flushes pending fragment transactions and then
 * removes it. The static pending flag marks a show that was requested but not yet dismissed, so
 * repeated show calls queue only one add.
 */
package app.dialog;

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

import app.di.AppComponent;

import com.obvovo.R;

public class LoadingDialogFragment extends DialogFragment {

  /**
   * Single fragment reused by every show; ShowLoadingRunnable adds this exact object.
   */
  public static LoadingDialogFragment instance;
  /**
   * True from a show request until the matching dismiss, covering the gap before the posted add
   * makes isAdded true.
   */
  public static boolean pending;

  public static void showLoading(FragmentManager fm) {
    if (instance == null) {
      instance = new LoadingDialogFragment();
    }
    if (!pending && !instance.isAdded()) {
      pending = true;
      new Handler(Looper.getMainLooper()).post(new ShowLoadingRunnable(fm));
    }
  }

  public static void dismissLoading(final FragmentManager fm) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (fm != null) {
          try {
            // Flushing first lets a show posted just before this dismiss finish its add, so
            // isAdded is true below and the dialog is removed.
            fm.executePendingTransactions();
          } catch (NullPointerException | IllegalStateException e) {
            AppComponent.getInstance2().getFileCache().logError("wave_dialog_loading", "Exception executePendingTransactions", e);
          }
        }
        // pending is cleared only when the dialog is actually removed; otherwise this dismiss does
        // nothing.
        if (instance != null && pending && instance.isAdded()) {
          pending = false;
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
    View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.wave_dialog_loading, null);

    // An optional non-empty "message" argument is shown in the gifText view; otherwise that view
    // keeps its layout state.
    if (getArguments() != null) {
      String message = getArguments().getString("message");
      if (message != null && !message.isEmpty()) {
        TextView textView = dialogLayout.findViewById(R.id.gifText);
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
      }
    }
    builder.setView(dialogLayout);
    return builder.create();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Back presses cannot close the dialog; dismissLoading removes it.
    setCancelable(false);
    return super.onCreateView(inflater, container, savedInstanceState);
  }
}
