package com.evrario.lib.nxdesign.dialog.dialogfragment;

import android.content.DialogInterface;

import kotlin.Metadata;

import com.evrario.lib_ui_view_loadingprogress.LoadingProgressView;

@Metadata
final class SFLoadingDialogFragment$onCreateDialog$2 implements DialogInterface.OnDismissListener {
    final LoadingProgressView loadingProgressView;

    SFLoadingDialogFragment$onCreateDialog$2(LoadingProgressView loadingProgressView) {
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
