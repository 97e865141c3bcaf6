/*
 * Keeps a registry of activity-scoped floating windows addressed by integer ids, and makes each
 * window follow the foreground activity. create builds a WindowHolder, which registers
 * application-wide activity lifecycle callbacks, then a FloatingWindow, and stores the pair under
 * a fresh id. The other static methods look the id up, forward the call to the window, and return
 * false when the id is not registered. On pause the window is dismissed; when a different activity
 * resumes, the window is rebuilt on it with the same settings, and it is shown again when the
 * previous activity stops. destroy unregisters the callbacks and frees the id.
 */
package com.pelverix.android.common.ui.floating;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelverix.android.foundation.Foundations;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class ActivityLifecycleBasedFloatingWindowSupervisor {
    private static final String TAG = "FltWindowSupervisor";
    /**
     * Shared by every static method. create and destroy hold the class lock while changing it; the
     * lookups read it without locking. Keys are positive ids.
     */
    static Map<Integer, WindowHolder> windowMap = new HashMap<>();

    /**
     * Returns -1 without registering anything when the context or view is null or the view already
     * has a parent. WindowHolder throws IllegalStateException when no application was installed
     * with Foundations. The window is created but not shown; call show with the returned id.
     */
    static synchronized int create(Context context,
                                   View contentView,
                                   int width,
                                   int height,
                                   FloatingWindow.Mode mode,
                                   int x,
                                   int y,
                                   OnActivityChangeListener onActivityChangeListener,
                                   boolean interactWithIM,
                                   boolean coverBars) {
        if (context == null || contentView == null) {
            Log.e(TAG, "context, initial content view can't be null");
            return -1;
        }
        if (contentView.getParent() != null) {
            Log.e(TAG, "initial content view has attached into a parent");
            return -1;
        }

        // The holder is made first, so its lifecycle callbacks are registered before
        // floatingWindow is assigned a few lines below.
        WindowHolder windowHolder = new WindowHolder(onActivityChangeListener);
        // interactWithIM is applied before coverBars, and each one clears the other when set to
        // true, so passing both as true leaves coverBars on and interactWithIM off.
        FloatingWindow floatingWindow = new FloatingWindow(context, width, height, FloatingWindow.Scope.ACTIVITY, mode)
                .setContentView(contentView)
                .interactWithIM(interactWithIM)
                .coverBars(coverBars);
        // Position goes straight into the fields; show copies x and y into the layout params.
        floatingWindow.x = x;
        floatingWindow.y = y;
        windowHolder.floatingWindow = floatingWindow;
        // Ids start at 1 and skip any id still held by another window; -1 is the failure value.
        int winId = windowMap.size() + 1;
        while (windowMap.containsKey(winId)) winId++;
        // Example: with ids 1 and 3 live, the size is 2, so the search starts at 3, finds it taken
        // and uses 4.
        windowMap.put(winId, windowHolder);
        return winId;
    }

    /**
     * The format is only stored; it reaches the layout params at the next show, so set it before
     * show, or dismiss and show again.
     */
    static boolean colorFormat(int winId, int format) {
        WindowHolder windowHolder = windowMap.get(winId);
        if (windowHolder != null && windowHolder.floatingWindow != null) {
            windowHolder.floatingWindow.colorFormat(format);
            return true;
        }
        return false;
    }

    /**
     * The insets shrink the move limits, which are recomputed at each show, so a change needs
     * another show to take effect; they are also copied when the window moves to a new activity.
     */
    static boolean boundaryInsets(int winId, int l, int t, int r, int b) {
        WindowHolder windowHolder = windowMap.get(winId);
        if (windowHolder != null && windowHolder.floatingWindow != null) {
            windowHolder.floatingWindow.boundaryInsets(l, t, r, b);
            return true;
        }
        return false;
    }

    /**
     * true only means the id was found. FloatingWindow.show can still throw, for example once its
     * context is gone, and a failed addView is only logged, so isShowing reports the real state.
     */
    static boolean show(int winId) {
        WindowHolder windowHolder = windowMap.get(winId);
        if (windowHolder != null && windowHolder.floatingWindow != null) {
            windowHolder.floatingWindow.show();
            return true;
        }
        return false;
    }

    static boolean isShowing(int winId) {
        WindowHolder windowHolder = windowMap.get(winId);
        if (windowHolder != null && windowHolder.floatingWindow != null) {
            return windowHolder.floatingWindow.isShowing();
        }
        return false;
    }

    /**
     * Only hides the window; the id, holder and lifecycle callbacks stay registered, so show can
     * bring it back.
     */
    static boolean dismiss(int winId) {
        WindowHolder windowHolder = windowMap.get(winId);
        if (windowHolder != null && windowHolder.floatingWindow != null) {
            windowHolder.floatingWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Callbacks are unregistered before the window is destroyed so no later lifecycle event
     * reaches it; removing the id lets create hand it out again.
     */
    static synchronized boolean destroy(int winId) {
        WindowHolder windowHolder = windowMap.get(winId);
        if (windowHolder != null && windowHolder.floatingWindow != null) {
            if (windowHolder.activityLifecycleCallbacks != null) {
                Foundations.getApp().unregisterActivityLifecycleCallbacks(windowHolder.activityLifecycleCallbacks);
            }
            windowHolder.floatingWindow.destroy();
            windowMap.remove(winId);
            return true;
        }
        return false;
    }

    /**
     * Pairs one floating window with the lifecycle callbacks that move it between activities. The
     * callbacks replace floatingWindow when a different activity resumes, so always read it from
     * the holder.
     */
    static class WindowHolder {
        FloatingWindow floatingWindow;
        OnActivityChangeListener onActivityChangeListener;
        /**
         * Both references are weak, so the holder does not keep activities from being collected,
         * and get() may return null. The top reference is the last resumed activity that differed
         * from the paused one, which is the activity the current window is built on.
         */
        WeakReference<Activity> mTopActivityRef;
        WeakReference<Activity> mPausedActivityRef;
        /**
         * Records on each pause whether a showing window was dismissed, so later resumes and stops
         * re-show it only in that case.
         */
        boolean showingWhenActivityPaused;

        Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

        WindowHolder(OnActivityChangeListener onActivityChangeListener) {
            this.onActivityChangeListener = onActivityChangeListener;
            watchActivityLifeCycle();
        }

        /**
         * The null check means callbacks are registered at most once per holder; registration
         * needs the installed Application, hence the exception when there is none.
         */
        void watchActivityLifeCycle() {
            Application app = Foundations.getApp();
            if (app == null) {
                throw new IllegalStateException("to use activity lifecycle mode, call Foundation.install(app) first");
            }
            if (activityLifecycleCallbacks == null) {
                activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // 暂停过的同一个 Activity 恢复时，只需重新显示原悬浮窗
                        if (mPausedActivityRef != null && activity == mPausedActivityRef.get()) {
                            if (showingWhenActivityPaused && floatingWindow != null) {
                                floatingWindow.show();
                            }
                            return;
                        }
                        // A different activity is in front, and the current window's context and
                        // window manager belong to the previous one, so a new window is built on
                        // this activity.
                        mTopActivityRef = new WeakReference<>(activity);
                        View replaceContentView = null;
                        // The listener may supply a new content view for this activity; null keeps
                        // the current one.
                        if (onActivityChangeListener != null) {
                            replaceContentView = onActivityChangeListener.onActivityChanged(floatingWindow, mTopActivityRef.get());
                        }
                        // The copy takes size, scope, mode, position, insets, colour format and
                        // the bar and IM flags. moved is not carried over, so the first show of
                        // the new window places it by mode again: CORNER goes to top-left, and the
                        // BORDER modes go to the left edge.
                        FloatingWindow floatingWindow1 = new FloatingWindow(
                                mTopActivityRef.get(),
                                floatingWindow.width,
                                floatingWindow.height,
                                floatingWindow.scope,
                                floatingWindow.mode);
                        floatingWindow1.setContentView(replaceContentView == null ? floatingWindow.contentView : replaceContentView);
                        floatingWindow1.x = floatingWindow.x;
                        floatingWindow1.y = floatingWindow.y;
                        if (floatingWindow.boundaryInsets != null) {
                            floatingWindow1.boundaryInsets = new Rect(floatingWindow.boundaryInsets.left, floatingWindow.boundaryInsets.top,
                                    floatingWindow.boundaryInsets.right, floatingWindow.boundaryInsets.bottom);
                        }
                        floatingWindow1.colorFormat = floatingWindow.colorFormat;
                        floatingWindow1.coverBars = floatingWindow.coverBars;
                        floatingWindow1.interactWithIM = floatingWindow.interactWithIM;

                        // Destroying the old window dismisses it, which removes the content view
                        // from the old root, so the new window can add that view when it is shown.
                        // The new window is not shown here; onActivityStopped of the previous
                        // activity shows it.
                        floatingWindow.destroy();
                        floatingWindow = floatingWindow1;
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // Hand-off example: A pauses, so the window is dismissed and the flag is
                        // set; B resumes and gets a rebuilt, hidden window; A stops and the window
                        // is shown on B.
                        mPausedActivityRef = new WeakReference<>(activity);
                        showingWhenActivityPaused = false;
                        if (floatingWindow != null && floatingWindow.isShowing()) {
                            showingWhenActivityPaused = true;
                            floatingWindow.dismiss();
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // There is nothing to show on when no other activity has resumed since
                        // creation, or when that activity has been collected.
                        if (mTopActivityRef == null || mTopActivityRef.get() == null) {
                            return;
                        }
                        if (showingWhenActivityPaused) {
                            // show throws, for instance when its context has been collected; the
                            // exception is logged so the lifecycle dispatch goes on.
                            try {
                                floatingWindow.show();
                            } catch (Exception e) {
                                Log.e(TAG, "activity stack is empty, can't show window on nothing");
                            }
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                };
                app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }
        }
    }
}
