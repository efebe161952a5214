/*
 * Shows a dialog whose rows come from a subclass's createActions list. onCreate inflates the
 * layout, keeps the layout's resource name as dialogName for event logs, finds the row container
 * and the empty area, and builds one row per action. Each later show() clears and rebuilds the
 * rows, so a subclass can return a different list every time the dialog appears. A tap on the
 * empty area dismisses the dialog, and show and dismiss both write an event through the shared
 * logger.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.obvovo.R;

import java.util.List;

import app.logging.LoggerFactory;

/**
 * Subclasses only supply createActions; the inflation, row building and logging all happen here.
 */
public abstract class ActionDialog extends AlertDialog {

    /**
     * Kept for inflating rows and resolving strings and colours in createActionView.
     */
    public Context context;
    public LinearLayout actionsContainer;
    /**
     * Both view fields stay null until onCreate has called setContentView and looked them up.
     */
    public View emptyView;

    public String dialogName;
    public List<ActionItem> actions;

    public ActionDialog(@NonNull Context context) {
        super(context, R.style.WaveDialog);
        setCanceledOnTouchOutside(true);
        this.context = context;
    }

    /**
     * Called from onCreate and again from each later show(). The returned list must not be null,
     * because populateActions iterates it directly.
     */
    public abstract List<ActionItem> createActions();

    /**
     * Rows are appended, not replaced, so the container must be empty first; show() clears it
     * before calling this.
     */
    public void populateActions() {
        // Items whose listener is null get no row. For example, three items with the second
        // lacking a listener yield two rows.
        for (int i = 0; i < this.actions.size(); i++) {
            if (this.actions.get(i).listener != null) {
                actionsContainer.addView(this.createActionView(this.actions.get(i)));
            }
        }

        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Logs after the dismissal, using the name that onCreate stored.
        LoggerFactory.getInstance().logEvent("WaveAlertActionDialog " + this.dialogName + " dismiss", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wave_alert_action_dialog);

        // The layout's entry name identifies this dialog in logs. If the lookup fails, it falls
        // back to the numeric resource id written as decimal text.
        String resourceEntryName;
        try {
            resourceEntryName = getContext().getResources().getResourceEntryName(R.layout.wave_alert_action_dialog);
        } catch (Resources.NotFoundException e) {
            resourceEntryName = "" + R.layout.wave_alert_action_dialog;
        }
        this.dialogName = resourceEntryName;
        LoggerFactory.getInstance().logEvent("WaveAlertActionDialog " + this.dialogName + " onCreate", true);

        // These lookups must follow setContentView; before it, findViewById finds nothing.
        this.actionsContainer = (LinearLayout)this.findViewById(R.id.llActionsContainer);
        this.emptyView = (View)this.findViewById(R.id.emptyView);

        this.actions = this.createActions();
        this.populateActions();
    }

    @Override
    public void show() {
        // On the very first show() the dialog is not created yet, so dialogName is still null in
        // this log. super.show() then runs onCreate, which builds the rows.
        LoggerFactory.getInstance().logEvent("WaveAlertActionDialog " + this.dialogName + "  show", true);

        // This is non-null only after onCreate has run, so the rebuild happens on re-shows only
        // and never doubles the rows built by onCreate.
        if (this.actionsContainer != null) {
            this.actionsContainer.removeAllViews();
            this.actions = this.createActions();
            this.populateActions();
        }

        super.show();
    }

    /**
     * A row's click goes only to the item's own listener and does not close the dialog, so a
     * listener that should close it must call dismiss itself.
     */
    private View createActionView(final ActionItem actionItem) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.wave_alert_action_dialog_item, null, false);

        AppCompatImageView imageView = (AppCompatImageView)view.findViewById(R.id.ivImage);
        TextView titleView = (TextView)view.findViewById(R.id.tvTitle);

        // CENTER draws the icon unscaled in the middle of the image view.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(actionItem.iconRes);

        titleView.setText(this.context.getString(actionItem.titleRes));
        // Highlighted rows get the primary_orange_dark title colour; other rows keep the colour
        // from the item layout.
        if (actionItem.highlighted) {
            titleView.setTextColor(ContextCompat.getColor(this.context, R.color.primary_orange_dark));
        }

        view.setOnClickListener(actionItem.listener);

        return view;
    }

    /**
     * This is an inner, non-static class, so each item needs an enclosing ActionDialog, for
     * example by being created inside createActions. The three-argument constructor leaves
     * highlighted false.
     */
    public class ActionItem {
        public int iconRes;
        public int titleRes;
        public boolean highlighted;
        public View.OnClickListener listener;

        public ActionItem(int iconRes, int titleRes, View.OnClickListener listener) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.listener = listener;
            this.highlighted = false;
        }

        public ActionItem(int iconRes, int titleRes, View.OnClickListener listener, boolean highlighted) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.listener = listener;
            this.highlighted = highlighted;
        }
    }
}
