package com.evrario.lib.nxdesign.dialog.dialogfragment;

import android.content.DialogInterface;

import kotlin.Metadata;

import com.evrario.lib_ui_view_loadingprogress.LoadingProgressView;

@Metadata
final class SFLoadingDialogFragment$onCreateDialog$1 implements DialogInterface.OnShowListener {
    final LoadingProgressView loadingProgressView;

    SFLoadingDialogFragment$onCreateDialog$1(LoadingProgressView loadingProgressView) {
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
