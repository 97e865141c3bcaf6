/*
 * Hosts an UpgradeDialog for the Upgrade passed as the "DATA" parcelable extra. onCreate reads
 * that extra and registers a receiver for four download broadcast actions, which it forwards to
 * the dialog as progress, success, failure or a reset to zero; onDestroy unregisters it. The first
 * onResume builds and shows the dialog, handing it four callbacks that route its buttons to
 * cancel, download, background and install methods here. Cancel and background dismiss the dialog
 * and finish the activity once the hide animation's duration has passed. Download and install pass
 * the Upgrade to UpgradeManager. Companion.start builds the intent that opens this activity.
 */
package com.evrario.upgrade.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AnimationUtils;

import com.evrario.upgrade.R;
import com.evrario.upgrade.UpgradeManager;
import com.evrario.upgrade.network.model.Upgrade;
import com.evrario.upgrade.ui.UpgradeLogger;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

@Metadata
public final class UpgradeActivity extends AppCompatActivity {
    /**
     * Null until the first onResume calls showDialog, which is why the receiver checks it before
     * every call.
     */
    private UpgradeDialog dialog;
    private Upgrade upgrade;
    /**
     * Keeps showDialog to one call per activity instance, even though onResume runs again each
     * time the activity returns to the foreground.
     */
    private boolean dialogShown;
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // The case is chosen by the hash of the action string and then confirmed with
                // equals. An action with no matching case, or one whose hash matches but whose
                // text differs, is ignored.
                switch(action.hashCode()) {
                    case -1117723531:
                        // Returning here has the same effect as break, since nothing follows the
                        // switch.
                        if (!action.equals("DOWNLOAD_FAIL")) {
                            return;
                        }

                        if (dialog != null) {
                            dialog.onDownloadFail();
                        }
                        break;
                    case -777428:
                        if (action.equals("DOWNLOAD_SUCCESS") && dialog != null) {
                            dialog.onDownloadSuccess();
                        }
                        break;
                    case 1769740814:
                        if (action.equals("UPDATE_DOWNLOAD_PROGRESS") && dialog != null) {
                            // A broadcast without the "DOWNLOAD_PROGRESS" extra sets the progress
                            // to 0.
                            dialog.updateProgress(intent.getIntExtra("DOWNLOAD_PROGRESS", 0));
                        }
                        break;
                    case -278478831:
                        if (action.equals("DOWNLOAD_RETRY") && dialog != null) {
                            // A retry sends the dialog back to zero progress before the new
                            // attempt reports again.
                            dialog.updateProgress(0);
                        }
                }
            }

        }
    };
    /**
     * Used only to delay finish() until the dialog's hide animation has had time to run.
     */
    private final Handler handler = (Handler)(new UpdateHandler());
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    /**
     * Logs the cancel through UpgradeLogger, then dismisses the dialog and finishes after the
     * delay below.
     */
    private final void finishWithAnimation(Dialog dialog) {
        UpgradeLogger.INSTANCE.onCancel();
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        // The delay is the duration read from the hide animation resource. Finishing at once would
        // tear the activity down while that animation is still running.
        long duration = AnimationUtils.loadAnimation((Context)this, R.anim.lib_upgrade_bottom_in_out_hide).getDuration();
        this.handler.postDelayed((Runnable)(new Runnable() {
            @Override
            public final void run() {
                finish();
            }
        }), duration);
    }

    /**
     * Hands this activity and the stored Upgrade to UpgradeManager.download; this method itself
     * neither dismisses the dialog nor finishes the activity.
     */
    private final void doDownload(Dialog dialog) {
        UpgradeManager manager = UpgradeManager.INSTANCE;
        Context context = (Context)this;
        Upgrade upgrade = this.upgrade;
        manager.download(context, upgrade);
    }

    /**
     * Same dismiss-then-delayed-finish sequence as finishWithAnimation, but without the
     * UpgradeLogger cancel call.
     */
    private final void doBackground(Dialog dialog) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        long duration = AnimationUtils.loadAnimation((Context)this, R.anim.lib_upgrade_bottom_in_out_hide).getDuration();
        this.handler.postDelayed((Runnable)(new Runnable() {
            @Override
            public final void run() {
                finish();
            }
        }), duration);
    }

    /**
     * UpgradeManager builds the install intent for the stored Upgrade, and this activity starts
     * it.
     */
    private final void doInstall(Dialog dialog) {
        UpgradeManager manager = UpgradeManager.INSTANCE;
        Context context = (Context)this;
        Upgrade upgrade = this.upgrade;
        Intent installIntent = manager.buildInstallIntent(context, upgrade);
        this.startActivity(installIntent);
    }

    /**
     * Builds the dialog only on the first call, then resets and shows it on every call.
     */
    private final void showDialog() {
        if (this.dialog == null) {
            Activity activity = (Activity)this;
            Upgrade upgrade = this.upgrade;

            // Function references handed to the dialog as its button callbacks.
            @Metadata
            final class CancelReference extends FunctionReference implements Function1 {
                CancelReference(UpgradeActivity owner) {
                    super(1, owner);
                }

                public final void cancel(Dialog p1) {
                    ((UpgradeActivity)this.receiver).finishWithAnimation(p1);
                }

                /**
                 * Casts the argument to Dialog before calling the activity method, so anything
                 * else throws ClassCastException. It returns Unit because Function1 must return a
                 * value.
                 */
                @Override
                public Object invoke(Object value) {
                    this.cancel((Dialog)value);
                    return Unit.INSTANCE;
                }

                /**
                 * getOwner, getName and getSignature describe the target method to Kotlin
                 * reflection; invoke does not use them.
                 */
                @Override
                public final KDeclarationContainer getOwner() {
                    return Reflection.getOrCreateKotlinClass(UpgradeActivity.class);
                }

                @Override
                public final String getName() {
                    return "cancel";
                }

                @Override
                public final String getSignature() {
                    return "cancel(Landroid/app/Dialog;)V";
                }
            }
            // Each of the four references holds this activity as its receiver, so the dialog's
            // callbacks run against this instance.
            Function1 cancelCallback = (Function1)new CancelReference(this);

            @Metadata
            final class DownloadReference extends FunctionReference implements Function1 {
                DownloadReference(UpgradeActivity owner) {
                    super(1, owner);
                }

                public final void doDownload(Dialog p1) {
                    ((UpgradeActivity)this.receiver).doDownload(p1);
                }

                @Override
                public Object invoke(Object value) {
                    this.doDownload((Dialog)value);
                    return Unit.INSTANCE;
                }

                @Override
                public final KDeclarationContainer getOwner() {
                    return Reflection.getOrCreateKotlinClass(UpgradeActivity.class);
                }

                @Override
                public final String getName() {
                    return "doDownload";
                }

                @Override
                public final String getSignature() {
                    return "doDownload(Landroid/app/Dialog;)V";
                }
            }
            Function1 downloadCallback = (Function1)new DownloadReference(this);

            @Metadata
            final class BackgroundReference extends FunctionReference implements Function1 {
                BackgroundReference(UpgradeActivity owner) {
                    super(1, owner);
                }

                public final void doBackground(Dialog p1) {
                    ((UpgradeActivity)this.receiver).doBackground(p1);
                }

                @Override
                public Object invoke(Object value) {
                    this.doBackground((Dialog)value);
                    return Unit.INSTANCE;
                }

                @Override
                public final KDeclarationContainer getOwner() {
                    return Reflection.getOrCreateKotlinClass(UpgradeActivity.class);
                }

                @Override
                public final String getName() {
                    return "doBackground";
                }

                @Override
                public final String getSignature() {
                    return "doBackground(Landroid/app/Dialog;)V";
                }
            }
            Function1 backgroundCallback = (Function1)new BackgroundReference(this);

            @Metadata
            final class InstallReference extends FunctionReference implements Function1 {
                InstallReference(UpgradeActivity owner) {
                    super(1, owner);
                }

                public final void doInstall(Dialog p1) {
                    ((UpgradeActivity)this.receiver).doInstall(p1);
                }

                @Override
                public Object invoke(Object value) {
                    this.doInstall((Dialog)value);
                    return Unit.INSTANCE;
                }

                @Override
                public final KDeclarationContainer getOwner() {
                    return Reflection.getOrCreateKotlinClass(UpgradeActivity.class);
                }

                @Override
                public final String getName() {
                    return "doInstall";
                }

                @Override
                public final String getSignature() {
                    return "doInstall(Landroid/app/Dialog;)V";
                }
            }
            Function1 installCallback = (Function1)new InstallReference(this);
            // The callbacks are passed in the order cancel, download, background, install.
            this.dialog = new UpgradeDialog(activity, upgrade, cancelCallback, downloadCallback, backgroundCallback, installCallback);
        }

        if (this.dialog != null) {
            // Reset runs before every show, so reused dialog state is cleared first.
            this.dialog.reset();
        }

        if (this.dialog != null) {
            this.dialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves upgrade null, and that null is what the download and install
        // calls later receive.
        Parcelable data = this.getIntent().getParcelableExtra("DATA");
        this.upgrade = (Upgrade)data;
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_DOWNLOAD_PROGRESS");
        filter.addAction("DOWNLOAD_FAIL");
        filter.addAction("DOWNLOAD_SUCCESS");
        filter.addAction("DOWNLOAD_RETRY");
        // Registered in onCreate and unregistered in onDestroy, so broadcasts reach the dialog for
        // the whole life of this activity.
        this.registerReceiver((BroadcastReceiver)this.downloadReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver((BroadcastReceiver)this.downloadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before showDialog, so a second resume, for example after returning from
        // the installer, neither rebuilds nor reshows the dialog.
        if (!this.dialogShown) {
            this.dialogShown = true;
            this.showDialog();
        }

    }

    @Metadata
    public static final class Companion {
        /**
         * Wraps the model in a Bundle under "DATA", the key onCreate reads. setFlags replaces any
         * flags already on the intent instead of adding to them.
         */
        public final void start(Context context, Upgrade model) {
            Intent intent = new Intent(context, UpgradeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("DATA", (Parcelable)model);
            intent.putExtras(bundle);
            intent.setFlags(268435456);
            context.startActivity(intent);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
