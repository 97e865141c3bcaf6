/*
 * Shows a non-cancelable 140dp loading dialog whose progress view is switched on when the dialog
 * shows and off when it is dismissed. show(activity) records the host activity and adds the
 * fragment under its class name as tag. Both dismiss methods use that tag and that activity
 * reference to act only when this instance is the one being shown. onCreate uses the same
 * reference, which is null after a system restore, to drop instances that no caller owns.
 */
package com.evrario.lib.nxdesign.dialog.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import kotlin.Unit;

import com.evrario.lib.nxdesign.dialog.NXDialog;
import com.evrario.lib.nxdesign.dialog.R;
import com.evrario.lib_ui_view_loadingprogress.LoadingProgressView;

@Metadata
public final class SFLoadingDialogFragment extends DialogFragment {
    /**
     * Set by show and cleared by either dismiss. A null value inside onCreate signals a restored
     * instance.
     */
    private FragmentActivity hostedActivity;
    /**
     * Optional callback, run from onCancel before the superclass handles the cancel.
     */
    private Function0<Unit> onCancelListener;

    public final Function0<Unit> getOnCancelListener() {
        return this.onCancelListener;
    }

    public final void setOnCancelListener(Function0<Unit> onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * Skips the show when this instance is already under the tag, when the activity is finishing,
     * or when state is saved. Each skipped path ends at the same "frag === this" log line.
     */
    public final void show(FragmentActivity hostedActivity) {
        Intrinsics.checkParameterIsNotNull(hostedActivity, "hostedActivity");
        this.hostedActivity = hostedActivity;
        FragmentManager manager = hostedActivity.getSupportFragmentManager();
        if ((manager != null ? manager.findFragmentByTag(getClass().getName()) : null) != this && !hostedActivity.isFinishing()) {
            FragmentManager stateManager = hostedActivity.getSupportFragmentManager();
            // The isStateSaved() check skips showing once state is saved, where committing a transaction
            // would fail.
            if (stateManager == null || !stateManager.isStateSaved()) {
                FragmentManager transactionManager = hostedActivity.getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction transaction = transactionManager != null ? transactionManager.beginTransaction() : null;
                Log.e("loadingD", "show()");
                show(transaction, getClass().getName());
                return;
            }
        }
        Log.e("loadingD", "frag === this");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance restored by the system has no activity, and nothing would dismiss it, so it
        // is removed instead of being shown.
        if (savedInstanceState != null && this.hostedActivity == null) {
            // Turning showsDialog off first keeps the restored fragment from building a dialog
            // while it is removed.
            setShowsDialog(false);
            super.dismissAllowingStateLoss();
        }
    }

    @Override // android.support.v4.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        View inflate = View.inflate(getContext(), R.layout.lib_dialog_loading, null);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.dialog_view);
        LoadingProgressView loadingProgressView = (LoadingProgressView) (Object) inflate.findViewById(R.id.loading_view);
        Dialog dialog = new Dialog(getContext(), R.style.NXLoadingDialogStyle);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new ProgressShowListener(loadingProgressView));
        dialog.setOnDismissListener(new ProgressDismissListener(loadingProgressView));
        // The content is fixed at 140dp by 140dp, converted through NXDialog.dp2px.
        dialog.setContentView((View) linearLayout, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(NXDialog.INSTANCE.dp2px(140.0f), NXDialog.INSTANCE.dp2px(140.0f)));
        return dialog;
    }

    @Override
    public void dismiss() {
        // Dismisses only if the fragment under this tag is this instance, or nothing is under
        // the tag yet while this instance's show is still pending, so a second instance can't
        // close another's dialog; the activity reference is cleared either way.
        FragmentActivity activity = this.hostedActivity;
        FragmentManager manager;
        Fragment fragment = (activity != null && (manager = activity.getSupportFragmentManager()) != null) ? manager.findFragmentByTag(getClass().getName()) : null;
        this.hostedActivity = null;
        if (fragment == this || (fragment == null && getFragmentManager() != null)) {
            super.dismiss();
        }
    }

    /**
     * Same ownership check as dismiss, but ends through the state-loss variant. For example, if
     * instance A is showing and a never-shown instance B calls this, B has no activity and no
     * manager, so nothing is dismissed.
     */
    @Override
    public void dismissAllowingStateLoss() {
        FragmentActivity activity = this.hostedActivity;
        FragmentManager manager;
        Fragment fragment = (activity != null && (manager = activity.getSupportFragmentManager()) != null) ? manager.findFragmentByTag(getClass().getName()) : null;
        this.hostedActivity = null;
        if (fragment == this || (fragment == null && getFragmentManager() != null)) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Function0<Unit> listener = this.onCancelListener;
        if (listener != null) {
            listener.invoke();
        }
        super.onCancel(dialogInterface);
    }

    @Metadata
    private static final class ProgressShowListener implements DialogInterface.OnShowListener {
        final LoadingProgressView loadingProgressView;

        ProgressShowListener(LoadingProgressView loadingProgressView) {
            this.loadingProgressView = loadingProgressView;
        }

        @Override
        public final void onShow(DialogInterface dialog) {
            LoadingProgressView view = loadingProgressView;
            if (view != null) {
                view.setShow(true);
            }
        }
    }

    @Metadata
    private static final class ProgressDismissListener implements DialogInterface.OnDismissListener {
        final LoadingProgressView loadingProgressView;

        ProgressDismissListener(LoadingProgressView loadingProgressView) {
            this.loadingProgressView = loadingProgressView;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            LoadingProgressView view = loadingProgressView;
            if (view != null) {
                view.setShow(false);
            }
        }
    }
}
