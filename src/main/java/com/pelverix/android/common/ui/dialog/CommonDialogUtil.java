/*
 * Builds ready-to-show Android dialogs: confirm and tip dialogs handed off to their builder
 * classes, a non-cancelable loading box, two image viewers, a camera-or-gallery chooser, a list
 * picker and download progress dialogs. Most factories inflate a layout without a parent, pull
 * views by id, put the inner container into a styled Dialog, wire clicks that dismiss and forward
 * to caller listeners, and return the dialog unshown. The download dialogs share state: creating
 * one stores its views and size text in static fields, updateDownLoadProgress writes into those
 * fields, and a dismiss listener clears them. A download dialog therefore has to be created before
 * progress updates have any effect.
 */
package com.pelverix.android.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.android.common.ui.CommonUiUtil;
import com.pelverix.android.common.ui.R;
import com.pelverix.android.common.ui.model.DialogItemModel;
import com.pelverix.android.common.ui.widget.LoadingProgressView;
import com.pelverix.android.common.ui.widget.MaxHeightListView;
import com.pelverix.android.common.ui.widget.YMProgressBar;

import java.util.List;

/**
 * Dialog工具类
 *
 */
public class CommonDialogUtil {
    // ==================================================基于项目UI封装的Dialog===================================

    public static Dialog createConfirmDialog(Context context, String message, String okText, int okTextColor, String cancelText, DialogInterface.OnClickListener okButtonClickListener, DialogInterface.OnClickListener cancelButtonClickListener) {
        // No title is set here, so the three-argument-title overload below is the one to use when
        // a heading is wanted; create() returns the dialog without showing it.
        return new CommonConfirmDialog.Builder(context).setMessage(message).setOKText(okText).setOkTextColor(okTextColor).setCancelText(cancelText).setOkClickListener(okButtonClickListener).setCancelClickListener(cancelButtonClickListener).create();
    }

    public static Dialog createConfirmDialogBlackText(Context context, String message, String okText, int okTextColor, String cancelText, DialogInterface.OnClickListener okButtonClickListener, DialogInterface.OnClickListener cancelButtonClickListener) {
        return new CommonConfirmDialog.Builder(context).setMessage(message).setOKText(okText).setOkTextColor(okTextColor).setCancelText(cancelText).setOkClickListener(okButtonClickListener).setCancelClickListener(cancelButtonClickListener).create();
    }

    @Deprecated
    public static Dialog createConfirmNoTitleDialog(Context context, String message, String okText, int okColor, String cancelText, DialogInterface.OnClickListener okButtonClickListener, DialogInterface.OnClickListener cancelButtonClickListener) {
        return new CommonConfirmNoTitleDialog.Builder(context).setMessage(message).setOKText(okText).setOkColor(okColor).setCancelText(cancelText).setOkClickListener(okButtonClickListener).setCancelClickListener(cancelButtonClickListener).create();
    }

    public static Dialog createConfirmDialog(Context context, String title, String message, String okText, int okColor, String cancelText, DialogInterface.OnClickListener okButtonClickListener, DialogInterface.OnClickListener cancelButtonClickListener) {
        return new CommonConfirmDialog.Builder(context).setTitle(title).setMessage(message).setOKText(okText).setOkTextColor(okColor).setCancelText(cancelText).setOkClickListener(okButtonClickListener).setCancelClickListener(cancelButtonClickListener).create();
    }

    public static Dialog createTipDialog(Context context, String message,String okText, int okTextColor, DialogInterface.OnClickListener okButtonClickListener) {
        return new CommonTipDialog.Builder(context).setMessage(message).setOKText(okText).setOkTextColor(okTextColor).setOkClickListener(okButtonClickListener).create();
    }

    public static Dialog createTipDialog(Context context, String title, String message,String okText, int okColor, DialogInterface.OnClickListener okButtonClickListener) {
         return new CommonTipDialog.Builder(context).setTitle(title).setMessage(message).setOKText(okText).setOkTextColor(okColor).setOkClickListener(okButtonClickListener).create();
    }

    /**
     * app加载等待条
     */
    public static Dialog createLoadingDialog(final Context context) {
        // A null context yields null instead of a dialog, so callers must null-check before
        // show().
        if(context == null){
            return null;
        }
        try {
            // Only the inner dialog_view container becomes the content view, and it is sized to a
            // 140dp square further down.
            View view = View.inflate(context, R.layout.dialog_loading_small, null);
            LinearLayout layoutView = (LinearLayout) view.findViewById(R.id.dialog_view);
            final LoadingProgressView loadingView = (LoadingProgressView) view.findViewById(R.id.loading_view);
            final Dialog loadingDialog = new Dialog(context, R.style.LoadingDialog);
            // Neither the back key nor an outside touch closes it, so the code that shows it must
            // also dismiss it.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Ties the loading view's shown state to the dialog: true when the dialog appears and
            // false when it is dismissed, so a dialog that is created but never shown never
            // switches the view on.
            loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if(loadingView != null){
                        loadingView.setShow(true);
                    }
                }
            });
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(loadingView != null){
                        loadingView.setShow(false);
                    }
                }
            });
            // Both sides go through CommonUiUtil.dp2px, so the box keeps the same 140dp size on
            // screens of different density.
            loadingDialog.setContentView(layoutView, new LinearLayout.LayoutParams(CommonUiUtil.dp2px(context, 140.0F), CommonUiUtil.dp2px(context, 140.0F)));
            return loadingDialog;
        } catch (OutOfMemoryError e) {
            // On an OutOfMemoryError during inflation it asks the VM for a garbage collection and
            // then calls itself again with the same context.
            System.gc();
            return createLoadingDialog(context);
        }
    }

    /**
     * 原图显示图片对话框
     */
    public static Dialog createImageViewDialog(Context context, Drawable picDrawable) {
        if(context == null){
            return null;
        }
        View view = View.inflate(context, R.layout.common_dialog_photoview, null);
        LinearLayout layoutView = (LinearLayout) view.findViewById(R.id.dialog_view);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_photoview);
        imageView.setImageDrawable(picDrawable);
        final Dialog loadingDialog = new Dialog(context, R.style.imageview_dialog);
        loadingDialog.setCancelable(true);
        // The back key, an outside touch and a tap on the image all close this viewer.
        loadingDialog.setCanceledOnTouchOutside(true);
        // Width and height come from the current display metrics, so the content view covers the
        // whole display.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        loadingDialog.setContentView(layoutView, new LinearLayout.LayoutParams(width, height));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        return loadingDialog;
    }

    /**
     * 图片选择对话框
     */
    public static Dialog createImageSourceChooseDialog(Context context, final ImageChooseDialogListener listener) {
        if(context == null){
            return null;
        }
        View view = View.inflate(context, R.layout.common_dialog_pic_source_choose, null);
        LinearLayout layoutView = (LinearLayout) view.findViewById(R.id.dialog_view);
        TextView tvCamera = (TextView) view.findViewById(R.id.tv_pic_choose_camera);
        TextView tvPhoto = (TextView) view.findViewById(R.id.tv_pic_choose_photo);
        final Dialog loadingDialog = new Dialog(context, R.style.Dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        // Full width and wrap-content height, with the look beyond that left to the Dialog style.
        loadingDialog.setContentView(layoutView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the camera or gallery
                // screen the listener opens does not sit behind the chooser; with a null listener
                // a tap only closes it.
                loadingDialog.dismiss();
                if(null != listener){
                    listener.onCameraClick();
                }
            }
        });
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                if(null != listener){
                    listener.onPhotoClick();
                }
            }
        });
        return loadingDialog;
    }

    /**
     * Callbacks for the image source chooser; each one fires after the chooser has already been
     * dismissed.
     */
    public interface ImageChooseDialogListener{
        void onCameraClick();

        void onPhotoClick();
    }

    /**
     * 原图显示图片(Activity样式)
     */
    public static Dialog createImageViewActivtyDialog(Context context, Drawable picDrawable, final ImageDialogListener onDeleteClick) {
        if(context == null){
            return null;
        }
        View view = View.inflate(context, R.layout.common_dialog_photoview_activitylike, null);
        LinearLayout layoutView = (LinearLayout) view.findViewById(R.id.dialog_view);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_photoview);
        TextView tvBack = (TextView) view.findViewById(R.id.tv_back);
        TextView tvDeletePic = (TextView) view.findViewById(R.id.tv_deletephoto);
        TextView tvCamera = (TextView) view.findViewById(R.id.tv_camera);

        imageView.setImageDrawable(picDrawable);
        final Dialog loadingDialog = new Dialog(context, R.style.imageview_dialog);
        loadingDialog.setCancelable(true);
        // The back key cancels this viewer but an outside touch does not.
        loadingDialog.setCanceledOnTouchOutside(false);
        int width = CommonUiUtil.getScreenWidth(context);
        // The height leaves room for the status bar. For example, a 1920 px screen with a 72 px
        // status bar gives a 1848 px tall view.
        int height = CommonUiUtil.getScreenHeight(context) - CommonUiUtil.getStatusHeight(context);
        loadingDialog.setContentView(layoutView, new LinearLayout.LayoutParams(width, height));
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        // Delete and repick only forward to the listener and leave the dialog open, so the caller
        // dismisses it when needed; the null check runs at click time.
        tvDeletePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onDeleteClick) {
                    onDeleteClick.onDeleteClick();
                }
            }
        });
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onDeleteClick) {
                    onDeleteClick.onRepickClick();
                }
            }
        });
        return loadingDialog;
    }

    /**
     * Actions from the activity-style image viewer; neither callback closes the dialog.
     */
    public interface ImageDialogListener{
        void onDeleteClick();

        void onRepickClick();
    }

    /**
     * 列表选择对话框
     */
    public static Dialog createListChooseDialog(Context context, String title, List<DialogItemModel> list, AdapterView.OnItemClickListener listener) {
        // A null or empty list returns null and builds nothing; the context is not checked here.
        if(list ==null || list.size() == 0){
            return null;
        }
        final CommonViewDialog dialogBuilder = new CommonViewDialog(context);
        if(!TextUtils.isEmpty(title)){
            dialogBuilder.setTitleText(title);
        }
        // The CommonViewDialog's OK view is relabelled with a fixed string and coloured red.
        dialogBuilder.getOkView().setText("\u53d6\u6d88");
        dialogBuilder.getOkView().setTextColor(CommonUiUtil.getColor(context, R.color.red));
        MaxHeightListView listView = new MaxHeightListView(context);
        listView.setBackgroundColor(CommonUiUtil.getColor(context, R.color.white));
        listView.setCacheColorHint(CommonUiUtil.getColor(context, R.color.transparent));
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        // Caps the list at 200dp, so a long list scrolls inside the dialog instead of stretching
        // it.
        listView.setMaxListViewHeight(CommonUiUtil.dp2px(context, 200.0F));
        listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The adapter is told whether the title is absent, and the items are handed over after the
        // adapter is attached to the list.
        DialogListAdapter listAdapter = new DialogListAdapter(context, TextUtils.isEmpty(title));
        listView.setAdapter(listAdapter);
        listAdapter.setGroup(list);
        dialogBuilder.setContent(listView);
        dialogBuilder.getDialog().setCancelable(true);
        dialogBuilder.getDialog().setCanceledOnTouchOutside(false);
        // The listener is copied to a final local so the anonymous click handler can capture it.
        final AdapterView.OnItemClickListener onItemClickListener = listener;
        // The caller's listener runs first, while the dialog is still showing, and then the dialog
        // is dismissed whether or not a listener was given.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                dialogBuilder.dismiss();
            }
        });
        return dialogBuilder.getDialog();
    }

    /**
     * These statics hold the most recently created download dialog and its views. Only one
     * download dialog is tracked at a time: creating another replaces these references, and
     * updateDownLoadProgress then drives the newest one. They are cleared when that dialog is
     * dismissed.
     */
    private static Dialog downLoadDialog ;
    private static YMProgressBar mYMProgressBar ;
    private static TextView mDownloadedSize ;
    private static TextView mTotalSize ;
    private static TextView mTitle ;
    private static TextView mContent ;
    private static String sizeStr ;

    /**
     * Clears the static view references when the dialog is dismissed, but only if it is still the
     * tracked one. Dismissing an older dialog after a newer one replaced it leaves the newer
     * references intact, and sizeStr is left as it is. A Dialog keeps a single dismiss listener,
     * so a later setOnDismissListener on the returned dialog replaces this one.
     */
    private static void releaseOnDismiss(final Dialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (downLoadDialog == dialog) {
                    downLoadDialog = null;
                    mYMProgressBar = null;
                    mDownloadedSize = null;
                    mTotalSize = null;
                    mTitle = null;
                    mContent = null;
                }
            }
        });
    }
    /**
     * The context must be an Activity, because it is cast to reach the window manager; any other
     * Context throws ClassCastException. Each call replaces the tracked dialog and its views.
     */
    public static Dialog createDownLoadDialog(Context context,String title,String content,
                                              String sizeStr, final View.OnClickListener onCancelListener) {
        View view = View.inflate(context, R.layout.common_upgrade_dialog, null);
        // 自定义dialog
        downLoadDialog = new Dialog(context, R.style.Dialog);
         downLoadDialog.setContentView(view);
         releaseOnDismiss(downLoadDialog);
         downLoadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
       Window dialogWindow = downLoadDialog.getWindow();
       Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
         // The window is 76% of the display width, truncated to int. For example, 1080 px gives
         // 820.8, which becomes 820.
         lp.width = (int) (display.getWidth() * 0.76F); // 宽度
         dialogWindow.setAttributes(lp);
         mTitle = (TextView)view.findViewById(R.id.tv_title) ;
         mContent = (TextView)view.findViewById(R.id.tv_content) ;
         // Lets long release notes scroll inside the fixed-size text view.
         mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mYMProgressBar = (YMProgressBar) view.findViewById(R.id.progress);
        mTotalSize = (TextView)view.findViewById(R.id.tv_total);
        mDownloadedSize = (TextView) view.findViewById(R.id.tv_downloaded);
        // The downloaded label starts at "0.0M" and the total shows as "/" + sizeStr + "M", so
        // "12.4" reads "/12.4M". sizeStr is kept as text because updateDownLoadProgress parses it
        // later.
        mDownloadedSize.setText("0.0M");
         CommonDialogUtil.sizeStr =sizeStr ;
        mTotalSize.setText("/"+sizeStr+"M");
        mTitle.setText(title);
         // The content is parsed as HTML only when it is non-empty; otherwise the layout's own
         // text stays.
         if(!TextUtils.isEmpty(content)) {
             mContent.setText(Html.fromHtml(content));
         }

        Button btn_close = (Button) view.findViewById(R.id.cancel_update) ;
        // The dialog is non-cancelable in both branches. With a cancel listener the close button
        // is shown and only forwards its click, so the listener is responsible for dismissing.
        downLoadDialog.setCancelable(false);
        if (onCancelListener != null) {
            btn_close.setVisibility(

                    View.VISIBLE);
            view.findViewById(R.id.cancel_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelListener.onClick(v);
                }
            });

        }

        else {
            // 屏蔽后退按钮
            downLoadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ( keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        return true;
                    }else {
                        return false;
                    }
                }

            });
            btn_close.setVisibility(View.GONE);
        }
        return downLoadDialog ;
    }
    /**
     * 下载loading
     */
    @Deprecated
    public static Dialog createDownLoadDialog(Context context, String sizeStr,
            final View.OnClickListener onCancelListener) {
        // This older layout shows both sizes in one view, e.g. "(0.0M/12.4M)". Only the progress
        // bar and this view are stored in the statics.
        View view = View.inflate(context, R.layout.common_dialog_progress, null);
        // 自定义dialog
        downLoadDialog = new Dialog(context, R.style.Dialog);
        releaseOnDismiss(downLoadDialog);
        downLoadDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The window background is made transparent so only the inflated layout's own background
        // shows.
        downLoadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mYMProgressBar = (YMProgressBar) view.findViewById(R.id.progress);
        mDownloadedSize = (TextView) view.findViewById(R.id.download_size);
        CommonDialogUtil.sizeStr =sizeStr ;
        mDownloadedSize.setText("(0.0M/"+sizeStr+"M)");
        // The cancel button is always wired. The listener is null-checked at click time, and the
        // click does not dismiss the dialog.
        view.findViewById(R.id.cancel_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
            }
        });
        return downLoadDialog;
    }

    /**
     * Progress is a percentage of the size in sizeStr: 50 with "12.4" gives 0.5 * 12.4 = 6.2,
     * shown as "6.2M". If no download dialog is tracked, because none was created or it was
     * dismissed, the NullPointerException is caught and nothing changes. If sizeStr is not a
     * number, the bar still moves but the text stays. It touches views, so it belongs on the main
     * thread.
     */
    public static void updateDownLoadProgress(int progress) {
        try {
            mYMProgressBar.setProgress(progress);
            mDownloadedSize.setText(String.format("%.1f", progress / 100f * Float.parseFloat(sizeStr))
                    + "M");
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }
    }



}
