/*
 * Builds ready-configured Android dialogs: a small loading dialog, an image source chooser, two
 * image viewers, a list chooser, confirm and tip dialogs handed off to their builders, and
 * download progress dialogs. The inline factories inflate a layout, wrap it in a styled Dialog,
 * wire click listeners and return the dialog without showing it. The download dialogs are the only
 * stateful part. Each createDownLoadDialog call stores its views and size text in static fields,
 * and updateDownLoadProgress later writes into whichever download dialog was created last.
 */
package com.solrodor.commonui.dialog;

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

import com.solrodor.commonui.CommonUiUtil;
import com.solrodor.commonui.R;
import com.solrodor.commonui.model.DialogItemModel;
import com.solrodor.commonui.widget.LoadingProgressView;
import com.solrodor.commonui.widget.MaxHeightListView;
import com.solrodor.commonui.widget.SFProgressBar;

import java.util.List;

public class CommonDialogUtil {
    /**
     * These static views are shared by both createDownLoadDialog overloads and
     * updateDownLoadProgress. Every create call replaces them, so progress updates go to the most
     * recently created download dialog.
     */
    private static SFProgressBar mProgressBar;
    private static TextView mDownloadedSize;
    /**
     * mTotalSize, mTitle and mContent are set only by the five-argument createDownLoadDialog. The
     * deprecated overload leaves them pointing at whatever an earlier call stored.
     */
    private static TextView mTotalSize;
    private static TextView mTitle;
    private static TextView mContent;
    private static Dialog downLoadDialog;
    /**
     * Total size in megabytes, kept as text. updateDownLoadProgress parses it as a float each
     * time, so a non-numeric value leaves the size label unchanged.
     */
    private static String sizeStr;

    /**
     * Returns null for a null context. Otherwise returns a dialog that neither the back key nor an
     * outside tap can close, so the caller must dismiss it. Each side is sized by
     * CommonUiUtil.dp2px(context, 140).
     */
    public static Dialog createLoadingDialog(Context context) {
        if (context == null) {
            return null;
        }
        try {
            View v = View.inflate(context, R.layout.dialog_loading_small,
                    null);// 得到加载view

            LinearLayout layout = (LinearLayout) v
                    .findViewById(R.id.dialog_view);// 加载布局

            LoadingProgressView progressBar = (LoadingProgressView) v
                    .findViewById(R.id.loading_view);

            Dialog loadingDialog = new Dialog(context, R.style.LoadingDialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // The progress view's show state follows the dialog: it is switched on when the dialog
            // appears and off again on dismiss.
            loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (progressBar != null)
                        progressBar.setShow(true);
                }
            });
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (progressBar != null)
                        progressBar.setShow(false);
                }
            });

            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    CommonUiUtil.dp2px(context, 140), CommonUiUtil.dp2px(
                            context, 140)));// 设置布局大小

            return loadingDialog;
        } catch (java.lang.OutOfMemoryError oom) {
            // On OutOfMemoryError it requests garbage collection, then rebuilds the whole dialog
            // from scratch by calling itself.
            System.gc();
            return createLoadingDialog(context);
        }
    }

    /**
     * 是否弹出图片弹出框,系统相册
     */
    public static Dialog createImageSourceChooseDialog(Context context, final ImageChooseDialogListener listener) {
        // Returns null for a null context. Both options dismiss the dialog before calling the
        // listener. If the listener is null, a tap only closes the dialog.
        if (context == null) {
            return null;
        }
        View v = View.inflate(context, R.layout.common_dialog_pic_source_choose, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v .findViewById(R.id.dialog_view);// 加载布局
        TextView tv_camera = (TextView) v.findViewById(R.id.tv_pic_choose_camera);
        TextView tv_photo = (TextView) v.findViewById(R.id.tv_pic_choose_photo);

        // The back key and outside taps both cancel. The content spans the window width and wraps
        // its height.
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));// 设置布局大小

        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCameraClick();
                }
            }
        });

        tv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPhotoClick();
                }
            }
        });

        return dialog;
    }

    /**
     * Returns null for a null context. The drawable is shown in a dialog sized to the full display
     * in pixels from DisplayMetrics. A tap on the image, the back key or an outside tap closes it.
     */
    public static Dialog createImageViewDialog(Context context, Drawable drawable) {
        if (context == null) {
            return null;
        }
        // 得到加载view
        View v = View.inflate(context, R.layout.common_dialog_photoview, null);
        // 加载布局
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView photoview = (ImageView) v.findViewById(R.id.iv_photoview);
        photoview.setImageDrawable(drawable);

        final Dialog loadingDialog = new Dialog(context, R.style.imageview_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(width, height));// 设置布局大小

        photoview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
            }
        });

        return loadingDialog;
    }

    /**
     * Callbacks from the delete and camera buttons of createImageViewActivtyDialog. The dialog
     * stays open after either one runs.
     */
    public interface ImageDialogListener {
        public void onDeleteClick();
        public void onRepickClick();
    }

    /**
     * Returns null for a null context. The dialog is sized to CommonUiUtil's screen width, and its
     * height is screen height minus status height, e.g. 1920 - 72 = 1848 px. Outside taps are
     * ignored, but the back key still cancels.
     */
    public static Dialog createImageViewActivtyDialog(Context context, Drawable drawable, final ImageDialogListener listener) {
        if (context == null) {
            return null;
        }
        // 得到加载view
        View v = View.inflate(context, R.layout.common_dialog_photoview_activitylike, null);
        // 加载布局
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView photoview = (ImageView) v.findViewById(R.id.iv_photoview);
        TextView tv_back = (TextView) v.findViewById(R.id.tv_back);
        TextView tv_delete = (TextView) v.findViewById(R.id.tv_deletephoto);
        TextView tv_camera = (TextView) v.findViewById(R.id.tv_camera);

        photoview.setImageDrawable(drawable);

        final Dialog loadingDialog = new Dialog(context, R.style.imageview_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(CommonUiUtil.getScreenWidth(context), CommonUiUtil.getScreenHeight(context) - CommonUiUtil.getStatusHeight(context)));// 设置布局大小

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
            }
        });

        // Delete and camera only forward to the listener, which may be null; only the back text
        // closes the dialog.
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onDeleteClick();
                }
            }
        });

        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onRepickClick();
                }
            }
        });

        return loadingDialog;
    }

    /**
     * Returns null when the list is null or empty. The items are shown inside a CommonViewDialog
     * whose OK view is relabeled as a red cancel action. The title is set only when non-empty, and
     * the adapter is told whether the title is missing.
     */
    public static Dialog createListChooseDialog(Context context, String title, List<DialogItemModel> modelList,
                                                final AdapterView.OnItemClickListener listener) {
        if (modelList == null || modelList.size() == 0) {
            return null;
        }

        final CommonViewDialog dialog = new CommonViewDialog(context);

        if (!TextUtils.isEmpty(title)) {
            dialog.setTitleText(title);
        }
        dialog.getOkView().setText("取消");
        dialog.getOkView().setTextColor(CommonUiUtil.getColor(context, R.color.red));

        // List height is capped at CommonUiUtil.dp2px(context, 200) via setMaxListViewHeight. With
        // no divider and a transparent selector and cache hint, the items sit directly on the
        // white background.
        MaxHeightListView listView = new MaxHeightListView(context);
        listView.setBackgroundColor(CommonUiUtil.getColor(context, R.color.white));
        listView.setCacheColorHint(CommonUiUtil.getColor(context, R.color.transparent));
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        listView.setMaxListViewHeight(CommonUiUtil.dp2px(context, 200));
        listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        DialogListAdapter adapter = new DialogListAdapter(context, TextUtils.isEmpty(title));
        listView.setAdapter(adapter);
        adapter.setGroup(modelList);

        dialog.setContent(listView);
        // The back key cancels; outside taps do not.
        dialog.getDialog().setCancelable(true);
        dialog.getDialog().setCanceledOnTouchOutside(false);

        // The caller's listener runs first with the tapped position and id, then the dialog is
        // dismissed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                dialog.dismiss();
            }
        });

        return dialog.getDialog();
    }

    /**
     * Passes every argument to CommonConfirmDialog.Builder and returns the result of its create().
     */
    public static Dialog createConfirmDialog(Context context,
                                             String title,
                                             String message,
                                             String okText,
                                             int okTextColor,
                                             String cancelText,
                                             DialogInterface.OnClickListener okListener,
                                             DialogInterface.OnClickListener cancelListener) {
        return new CommonConfirmDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setOKText(okText)
                .setOkTextColor(okTextColor)
                .setCancelText(cancelText)
                .setOkClickListener(okListener)
                .setCancelClickListener(cancelListener)
                .create();
    }

    /**
     * Delegates to CommonTipDialog.Builder, so context must be an Activity. okTextColor is a color
     * resource id, and 0 falls back to color_333333. The OK text, color and listener are applied
     * only when okText is non-empty.
     */
    public static Dialog createTipDialog(Context context,
                                         String title,
                                         String message,
                                         String okText,
                                         int okTextColor,
                                         DialogInterface.OnClickListener okListener) {
        return new CommonTipDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setOKText(okText)
                .setOkTextColor(okTextColor)
                .setOkClickListener(okListener)
                .create();
    }

    /**
     * Same chain as the titled overload but without setTitle, so the title stays unset.
     */
    public static Dialog createConfirmDialog(Context context,
                                             String message,
                                             String okText,
                                             int okTextColor,
                                             String cancelText,
                                             DialogInterface.OnClickListener okListener,
                                             DialogInterface.OnClickListener cancelListener) {
        return new CommonConfirmDialog.Builder(context)
                .setMessage(message)
                .setOKText(okText)
                .setOkTextColor(okTextColor)
                .setCancelText(cancelText)
                .setOkClickListener(okListener)
                .setCancelClickListener(cancelListener)
                .create();
    }
    /**
     * Issues exactly the same builder calls as the message-only createConfirmDialog above.
     */
    public static Dialog createConfirmDialogBlackText(Context context,
                                                      String message,
                                                      String okText,
                                                      int okTextColor,
                                                      String cancelText,
                                                      DialogInterface.OnClickListener okListener,
                                                      DialogInterface.OnClickListener cancelListener) {
        return new CommonConfirmDialog.Builder(context)
                .setMessage(message)
                .setOKText(okText)
                .setOkTextColor(okTextColor)
                .setCancelText(cancelText)
                .setOkClickListener(okListener)
                .setCancelClickListener(cancelListener)
                .create();
    }

    /**
     * Message-only tip dialog. The title stays null, so CommonTipDialog's create() hides the title
     * row.
     */
    public static Dialog createTipDialog(Context context,
                                         String message,
                                         String okText,
                                         int okTextColor,
                                         DialogInterface.OnClickListener okListener) {
        return new CommonTipDialog.Builder(context)
                .setMessage(message)
                .setOKText(okText)
                .setOkTextColor(okTextColor)
                .setOkClickListener(okListener)
                .create();
    }

    /**
     * Same chain as createConfirmDialog, but built with CommonConfirmNoTitleDialog.Builder and its
     * setOkColor.
     */
    @Deprecated
    public static Dialog createConfirmNoTitleDialog(Context context,
                                                    String message,
                                                    String okText,
                                                    int okColor,
                                                    String cancelText,
                                                    DialogInterface.OnClickListener okListener,
                                                    DialogInterface.OnClickListener cancelListener) {
        return new CommonConfirmNoTitleDialog.Builder(context)
                .setMessage(message)
                .setOKText(okText)
                .setOkColor(okColor)
                .setCancelText(cancelText)
                .setOkClickListener(okListener)
                .setCancelClickListener(cancelListener)
                .create();
    }

    /**
     * Stores its bar, size label and size text in the static fields. The label starts as e.g.
     * (0.0M/20M) for size 20, and updateDownLoadProgress later replaces it with only the
     * downloaded part, e.g. 10.0M. The cancel button only forwards to the listener. setCancelable
     * is never called, so the back key keeps the Dialog default.
     */
    @Deprecated
    public static Dialog createDownLoadDialog(Context context,String size, final View.OnClickListener listener) {
        View v = View.inflate(context, R.layout.common_dialog_progress, null);
        downLoadDialog = new Dialog(context, R.style.Dialog);
        downLoadDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));// 设置布局大小
        // The window background is made transparent, so only the inflated layout's own drawing
        // shows.
        downLoadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mProgressBar = (SFProgressBar) v.findViewById(R.id.progress);
        mDownloadedSize = (TextView) v.findViewById(R.id.download_size);
        sizeStr = size;
        mDownloadedSize.setText("(0.0M/"+size+"M)");
        v.findViewById(R.id.cancel_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        return downLoadDialog;
    }

    /**
     * context must be an Activity, because its window manager supplies the display width. The
     * dialog is not cancelable. With a listener, the cancel button is shown and forwards clicks
     * without dismissing. Without one, the button is hidden and back key presses are consumed as
     * well.
     */
    public static Dialog createDownLoadDialog(Context context, String title, String content, String size, final View.OnClickListener listener) {
        View v = View.inflate(context, R.layout.common_upgrade_dialog, null);
        downLoadDialog = new Dialog(context, R.style.Dialog);
        downLoadDialog.setContentView(v);// 设置布局大小
        downLoadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        Window dialogWindow  = downLoadDialog.getWindow();
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The cast truncates: a 1080 px wide display gives 820.8, so the window is 820 px wide.
        p.width = (int) (d.getWidth() * 0.76f);    // 宽度设置为屏幕的0.76
        dialogWindow.setAttributes(p);

        mTitle = (TextView) v.findViewById(R.id.tv_title);
        mContent = (TextView) v.findViewById(R.id.tv_content);
        // Long content can scroll inside the text view. It is rendered as HTML and left untouched
        // when empty or null.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mProgressBar = (SFProgressBar) v.findViewById(R.id.progress);
        mTotalSize = (TextView) v.findViewById(R.id.tv_total);
        mDownloadedSize = (TextView) v.findViewById(R.id.tv_downloaded);
        mDownloadedSize.setText("0.0M");
        sizeStr = size;
        mTotalSize.setText("/"+size+"M");
        mTitle.setText(title);
        if (!TextUtils.isEmpty(content)) {
            mContent.setText(Html.fromHtml(content));
        }
        Button mCancelUpdate = (Button) v.findViewById(R.id.cancel_update);
        downLoadDialog.setCancelable(false);
        if (listener != null) {
            mCancelUpdate.setVisibility(View.VISIBLE);
            v.findViewById(R.id.cancel_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                }
            });
        } else {
            downLoadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes back key events whose repeat count is 0, so they
                    // never reach the dialog's default handling.
                    return keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0;
                }
            });
            mCancelUpdate.setVisibility(View.GONE);
        }
        return downLoadDialog;
    }

    /**
     * progress is a percentage of sizeStr megabytes: 50 with size 20 gives 50/100F*20 = 10.0,
     * shown as 10.0M. The bar is set before parsing, so an unparsable size still moves the bar but
     * leaves the label. Before any download dialog exists, mProgressBar is null and the caught
     * NullPointerException turns the call into a no-op.
     */
    public static void updateDownLoadProgress(int progress) {
        try{
            mProgressBar.setProgress(progress);
            // String.format uses the default locale, so the decimal separator follows it.
            String s = String.format("%.1f", progress/100F * Float.parseFloat(sizeStr));
            mDownloadedSize.setText(s + "M");
        } catch (NumberFormatException e) {

        } catch (NullPointerException n) {

        }
    }

    /**
     * Callbacks from createImageSourceChooseDialog, each invoked after that dialog has been
     * dismissed.
     */
    public interface ImageChooseDialogListener {
        public void onCameraClick();
        public void onPhotoClick();
    }
}
