/*
 * Shows a content view in its own window through WindowManager and lets the user drag it within
 * limits and snap it by mode. Setters only store fields. show builds the layout params from those
 * fields, computes the move limits, optionally places the window by mode, and adds a
 * FloatingLinearLayout root holding the content view. Drag deltas from the root move the layout
 * params, clamped to the limits, and the release callback snaps the window by mode and writes the
 * final position back to x and y, so a later show keeps it. dismiss removes the root; destroy is
 * final and makes show and dismiss throw. The static methods forward id-based calls to the
 * lifecycle supervisor.
 */
package com.pelverix.android.common.ui.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelverix.android.foundation.Bars;
import com.pelverix.android.foundation.Screens;

import java.lang.ref.WeakReference;

public class FloatingWindow {
    private static final String TAG = "FloatingWindow";

    /**
     * 携带内容视图的悬浮窗
     */
    View contentView;
    /**
     * 作用域
     */
    Scope scope = Scope.ACTIVITY;
    /**
     * 悬浮窗行为模式
     */
    Mode mode = Mode.HOVER;
    /**
     * 悬浮窗宽
     */
    public int width;
    /**
     * 悬浮窗高
     */
    public int height;
    /**
     * 悬浮窗显示位置x
     */
    public int x;
    /**
     * 悬浮窗显示位置y
     */
    public int y;
    /**
     * 悬浮窗边距
     */
    Rect boundaryInsets;
    /**
     * 悬浮窗位图颜色范围
     */
    int colorFormat = PixelFormat.RGBA_8888;
    /**
     * 是否可以和IM交互
     */
    boolean interactWithIM;
    /**
     * 是否覆盖状态/导航栏
     */
    boolean coverBars;

    /**
     * content view 的布局参数
     */
    private final LinearLayout.LayoutParams contentLayoutParam = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * 屏幕宽
     */
    private int screenWidth;
    /**
     * 屏幕高
     */
    private int screenHeight;
    /**
     * 状态栏高
     */
    private int statusBarHeight;
    /**
     * context
     */
    private WeakReference<Context> mContextRef;
    /**
     * 悬浮窗 windowManager
     */
    private WindowManager windowManager;
    /**
     * 悬浮窗 layout 参数
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * 是否显示中
     */
    private boolean showing;
    /**
     * window根容器
     */
    private FloatingLinearLayout root;
    /**
     * 最大可移动的屏幕范围
     */
    private Rect moveLimit;
    /**
     * 已销毁，不能再 {@link #show()} 了
     */
    private boolean destroyed;
    /**
     * 用户过主动移动就为 true !!!!!!!!
     */
    private boolean moved;

    /**
     * Screen size and status bar height are read once here and never refreshed, so the move limits
     * use these values for the window's whole life. The context is held weakly, and show throws
     * once it has been collected. scope and mode keep their defaults, ACTIVITY and HOVER.
     */
    public FloatingWindow(Context context, int width, int height) {
        super();
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        this.screenWidth = Screens.getScreenWidth();
        this.screenHeight = Screens.getScreenHeight();
        this.statusBarHeight = Bars.getStatusBarHeight();
        this.mContextRef = new WeakReference<>(context);
        this.width = width;
        this.height = height;
    }

    public FloatingWindow(Context context, int width, int height, Scope scope, Mode mode) {
        super();
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        this.screenWidth = Screens.getScreenWidth();
        this.screenHeight = Screens.getScreenHeight();
        this.statusBarHeight = Bars.getStatusBarHeight();
        this.mContextRef = new WeakReference<>(context);
        this.width = width;
        this.height = height;
        this.scope = scope;
        this.mode = mode;
    }

    /**
     * Id-based entry point: returns -1 when the context or view is null or the view already has a
     * parent, and otherwise a positive id for the static methods below. These windows use ACTIVITY
     * scope and follow activity changes.
     */
    public static int create(Context context,
                             View contentView,
                             int width,
                             int height,
                             Mode mode,
                             int x,
                             int y,
                             OnActivityChangeListener onActivityChangeListener,
                             boolean interactWithIM,
                             boolean coverBars) {
        return ActivityLifecycleBasedFloatingWindowSupervisor.create(
                context,
                contentView,
                width,
                height,
                mode,
                x,
                y,
                onActivityChangeListener,
                interactWithIM,
                coverBars);
    }

    /**
     * Each static method returns false for an id that is not registered; otherwise it forwards the
     * call and returns true.
     */
    public static boolean colorFormat(int winId, int format) {
        return ActivityLifecycleBasedFloatingWindowSupervisor.colorFormat(winId, format);
    }

    public static boolean boundaryInsets(int winId, int l, int t, int r, int b) {
        return ActivityLifecycleBasedFloatingWindowSupervisor.boundaryInsets(winId, l, t, r, b);
    }

    public static boolean show(int winId) {
        return ActivityLifecycleBasedFloatingWindowSupervisor.show(winId);
    }

    public static boolean isShowing(int winId) {
        return ActivityLifecycleBasedFloatingWindowSupervisor.isShowing(winId);
    }

    public static boolean dismiss(int winId) {
        return ActivityLifecycleBasedFloatingWindowSupervisor.dismiss(winId);
    }

    public static boolean destroy(int winId) {
        return ActivityLifecycleBasedFloatingWindowSupervisor.destroy(winId);
    }

    public FloatingWindow scope(Scope scope) {
        this.scope = scope;
        return this;
    }

    /**
     * Clearing moved makes the next show place the window by the new mode instead of keeping a
     * dragged position.
     */
    public FloatingWindow mode(Mode mode) {
        this.mode = mode;
        moved = false;
        return this;
    }

    /**
     * Enabling this clears coverBars, and coverBars clears it in turn; passing false leaves the
     * other flag as it is. The flags are read at the next show.
     */
    public FloatingWindow interactWithIM(boolean b) {
        interactWithIM = b;
        if (b) {
            coverBars = false;
        }
        return this;
    }

    public FloatingWindow coverBars(boolean b) {
        coverBars = b;
        if (b) {
            interactWithIM = false;
        }
        return this;
    }

    public FloatingWindow colorFormat(int format) {
        colorFormat = format;
        return this;
    }

    /**
     * Insets shrink the move limits on each side, in the same units as the screen size. Example:
     * on a 1080 wide screen with width 200, a left inset of 20 moves the left limit from -440 to
     * -420.
     */
    public FloatingWindow boundaryInsets(int l, int t, int r, int b) {
        boundaryInsets = new Rect(l, t, r, b);
        return this;
    }

    /**
     * Dismisses first, which throws on a destroyed window. moved is cleared only when the view
     * changes, so setting the same view keeps a dragged position. The view is attached to the root
     * at the next show.
     */
    public FloatingWindow setContentView(View view) {
        if (view == null) {
            throw new NullPointerException("content view is null");
        }
        dismiss();
        if (this.contentView != view) {
            moved = false;
        }
        this.contentView = view;
        return this;
    }

    public FloatingWindow show() {
        if (destroyed) {
            throw new IllegalStateException("window is destroyed");
        }
        if (contentView == null) {
            throw new IllegalStateException("contentView not set yet");
        }
        // When already showing, show returns here, so a second call neither resets the position
        // nor adds the root again.
        if (showing) return this;
        // The window manager is fetched lazily from the weakly held context and kept for later
        // shows.
        if (windowManager == null) {
            if (mContextRef.get() == null) {
                throw new IllegalStateException("try to show a window on a destroyed Context object");
            }
            windowManager = (WindowManager) mContextRef.get().getSystemService(Context.WINDOW_SERVICE);
        }
        // From API 23, a GLOBAL overlay needs the draw-over-apps permission; this is checked
        // before any view is added.
        if (scope == Scope.GLOBAL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(mContextRef.get())) {
            throw new IllegalStateException("set to global scope, but no overlay permission to show this window");
        }
        // The layout params are rebuilt from the current fields on every show, which is where
        // setter changes take effect.
        setupLayoutParam();
        // After any drag or release, the stored x and y are kept; otherwise the mode decides the
        // start position.
        if (!moved) {
            resetPositionByMode();
        }
        showContentView();
        return this;
    }

    public FloatingWindow dismiss() {
        if (destroyed) {
            throw new IllegalStateException("window is destroyed");
        }
        // Dismissing a window that is not showing does nothing, so the call can repeat. The
        // content view leaves the root before the root leaves the window manager, so the view has
        // no parent afterwards.
        if (!showing) return this;
        if (windowManager != null && root != null) {
            if (contentView != null) {
                root.removeView(contentView);
            }
            windowManager.removeView(root);
            showing = false;
        }
        return this;
    }

    /**
     * dismiss must run before the references are cleared, because it uses windowManager and root.
     * A second destroy throws from dismiss, since destroyed is already set.
     */
    public void destroy() {
        dismiss();
        layoutParams = null;
        windowManager = null;
        contentView = null;
        root = null;
        destroyed = true;
    }

    public boolean isShowing() {
        return showing;
    }

    private void setupLayoutParam() {
        // The params object is created once and reused across shows.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        layoutParams.packageName = mContextRef.get().getApplicationContext().getPackageName();
        // setupFlags assigns flags rather than adding to them, so turning interactWithIM or
        // coverBars off takes effect at the next show.
        setupFlags();
        setupType();
        layoutParams.format = colorFormat;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.x = x;
        layoutParams.y = y;

        // The limits are x and y ranges symmetric around zero, in which x and y are offsets of the
        // window's centre from the middle of the area. Example: a 1080x1920 screen with a 200x200
        // window and no insets gives x in -440..440 and y in -860..860. With coverBars and a 60
        // status bar, the height used is 1860 and the top moves up by 60, giving y in -890..830.
        // Odd sizes truncate through integer division.
        if (boundaryInsets == null) {
            moveLimit = new Rect(-screenWidth / 2 + layoutParams.width / 2,
                    -(coverBars ? statusBarHeight : 0) + (-(screenHeight - (coverBars ? statusBarHeight : 0)) / 2 + layoutParams.height / 2),
                    screenWidth / 2 - layoutParams.width / 2,
                    (screenHeight - (coverBars ? statusBarHeight : 0)) / 2 - layoutParams.height / 2);

        } else {
            moveLimit = new Rect(-screenWidth / 2 + layoutParams.width / 2 + boundaryInsets.left,
                    -(coverBars ? statusBarHeight : 0) + (-(screenHeight - (coverBars ? statusBarHeight : 0)) / 2 + layoutParams.height / 2) + boundaryInsets.top,
                    screenWidth / 2 - layoutParams.width / 2 - boundaryInsets.right,
                    (screenHeight - (coverBars ? statusBarHeight : 0)) / 2 - layoutParams.height / 2 - boundaryInsets.bottom);
        }
    }

    private void setupFlags() {
        /**
         * FLAG_NOT_FOCUSABLE: 不能抢占聚焦点
         * FLAG_NOT_TOUCH_MODAL: 窗口外的触摸事件可以传到下层 window
         */
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Together with FLAG_NOT_FOCUSABLE, this makes the window behave as one that interacts
        // with the input method.
        if (interactWithIM) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        // These flags lay the window out in full-screen space, over the decor; the move limits
        // extend upward by statusBarHeight to match.
        if (coverBars) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
    }

    private void setupType() {
        // GLOBAL uses an overlay type, which needs the permission checked in show; from API 26,
        // app overlays must use TYPE_APPLICATION_OVERLAY. ACTIVITY uses a panel type.
        switch (scope) {
            case GLOBAL:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                break;

            case ACTIVITY:
            default:
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                break;
        }
    }

    private void showContentView() {
        // The root and its touch listeners are created once and reused on later shows.
        if (root == null) {
            if (mContextRef.get() == null) {
                throw new IllegalStateException("try to show a window on a destroyed Context object");
            }
            root = new FloatingLinearLayout(mContextRef.get());
            setupTouchListener();
        }
        /**
         * 先移除 root 中残留的旧 child，再放入 contentView.
         */
        try {
            // Removes a child left by an earlier content view, so the root holds only the current
            // one; getChildAt returns null on an empty root.
            View contentViewAlreadyInRoot = root.getChildAt(0);
            if (contentViewAlreadyInRoot != null) {
                root.removeView(contentViewAlreadyInRoot);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // This call is outside the try, so a content view that still has another parent makes show
        // throw here.
        root.addView(contentView, contentLayoutParam);
        // A failed addView is only logged and showing stays false, so show returns normally with
        // nothing visible.
        try {
            windowManager.addView(root, layoutParams);
            showing = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 拖动时 {@link WindowManager.LayoutParams} 的 x/y 的取值范围
     */
    private Rect getMoveLimit() {
        // Null until the first show computes it; the touch callbacks use it only while the window
        // is showing.
        return moveLimit;
    }

    /**
     * Called only while moved is false. BORDER and BORDER_HORIZONTAL move x to the left limit and
     * keep y; CORNER goes to the top-left limit; STABLE and HOVER keep x and y as given.
     */
    private void resetPositionByMode() {
        final Rect moveLimit = getMoveLimit();
        switch (mode) {
            case BORDER:
            case BORDER_HORIZONTAL:
                layoutParams.x = moveLimit.left;
                break;
            case CORNER:
                layoutParams.x = moveLimit.left;
                layoutParams.y = moveLimit.top;
                break;
            case STABLE:
            case HOVER:
            default:
                break;
        }
    }

    private void setupTouchListener() {
        root.onTouchMovedListener = new FloatingLinearLayout.OnTouchMovedListener() {
            @Override
            public void onTouchMoved(int movedX, int movedY) {
                // STABLE windows never move, and drag events that arrive after a dismiss are
                // ignored.
                if (!showing || mode == Mode.STABLE) return;
                layoutParams.x += movedX;
                layoutParams.y += movedY;
                // Clamp after applying the delta. Example: x 430 plus 30, with a right limit of
                // 440, ends at 440.
                Rect moveLimit = getMoveLimit();
                if (layoutParams.x < moveLimit.left) {
                    layoutParams.x = moveLimit.left;
                } else if (layoutParams.x > moveLimit.right) {
                    layoutParams.x = moveLimit.right;
                }
                if (layoutParams.y < moveLimit.top) {
                    layoutParams.y = moveLimit.top;
                } else if (layoutParams.y > moveLimit.bottom) {
                    layoutParams.y = moveLimit.bottom;
                }
                windowManager.updateViewLayout(root, layoutParams);
                // Mirroring the position into x and y keeps the dragged position for the next
                // show.
                x = layoutParams.x;
                y = layoutParams.y;
            }
        };
        root.onTouchEndListener = new FloatingLinearLayout.OnTouchEndListener() {
            @Override
            public void onTouchEnd(float xInScreen, float yInScreen, float xInView, float yInView) {
                if (!showing) return;
                // Set on every release, even a tap or a release in HOVER mode, so later shows keep
                // the current position instead of placing the window by mode.
                moved = true;
                switch (mode) {
                    case BORDER:
                        touchEndBorder(xInScreen, yInScreen, xInView, yInView);
                        break;
                    case CORNER:
                        touchEndCorner(xInScreen, yInScreen, xInView, yInView);
                        break;
                    case BORDER_HORIZONTAL:
                        touchEndBorderHorizontal(xInScreen, yInScreen, xInView, yInView);
                        break;
                    case STABLE:
                    case HOVER:
                    default:
                        break;
                }
                x = layoutParams.x;
                y = layoutParams.y;
            }
        };
    }

    /**
     * Snaps to the single nearest edge. The window's left and top are the release point minus the
     * in-view offset; the centre picks the nearer side on each axis; the smaller gap wins, and
     * ties go to the vertical edge. Only the snapped axis changes. Example: a 1080x1920 screen and
     * a 200x200 window at left 50, top 800 give a centre of 150, 900, which is left and upper, so
     * the gaps are 50 and 800 and x goes to the left limit.
     */
    private void touchEndBorder(float xInScreen, float yInScreen, float xInView, float yInView) {
        float left = xInScreen - xInView;
        boolean closerToRight = left + layoutParams.width / 2.0F > screenWidth / 2.0F;
        float top = yInScreen - yInView;
        boolean closerToBottom = top + layoutParams.height / 2.0F > (screenHeight - (coverBars ? statusBarHeight : 0)) / 2.0F;

        float horizontalDistance = closerToRight
                ? Math.abs(screenWidth - (left + layoutParams.width))
                : left;
        // With coverBars, the top gap is measured from statusBarHeight and the usable height
        // shrinks by the same amount, matching the move limits.
        float verticalDistance = closerToBottom
                ? Math.abs(screenHeight - (coverBars ? statusBarHeight : 0) - (top + layoutParams.height))
                : top - (coverBars ? statusBarHeight : 0);

        Rect moveLimit = getMoveLimit();

        if (horizontalDistance < verticalDistance) {
            if (closerToRight) {
                layoutParams.x = moveLimit.right;
            } else {
                layoutParams.x = moveLimit.left;
            }
        } else {
            if (closerToBottom) {
                layoutParams.y = moveLimit.bottom;
            } else {
                layoutParams.y = moveLimit.top;
            }
        }

        windowManager.updateViewLayout(root, layoutParams);
    }

    /**
     * Snaps both axes to the corner of the quadrant that holds the window centre; a centre exactly
     * on a midline counts as left or top.
     */
    private void touchEndCorner(float xInScreen, float yInScreen, float xInView, float yInView) {
        float left = xInScreen - xInView;
        boolean closerToRight = left + layoutParams.width / 2.0F > screenWidth / 2.0F;
        float top = yInScreen - yInView;
        boolean closerToBottom = top + layoutParams.height / 2.0F > (screenHeight - (coverBars ? statusBarHeight : 0)) / 2.0F;

        Rect moveLimit = getMoveLimit();

        if (closerToRight && closerToBottom) {
            layoutParams.x = moveLimit.right;
            layoutParams.y = moveLimit.bottom;
        } else if (!closerToRight && closerToBottom) {
            layoutParams.x = moveLimit.left;
            layoutParams.y = moveLimit.bottom;
        } else if (closerToRight && !closerToBottom) {
            layoutParams.x = moveLimit.right;
            layoutParams.y = moveLimit.top;
        } else {
            layoutParams.x = moveLimit.left;
            layoutParams.y = moveLimit.top;
        }

        windowManager.updateViewLayout(root, layoutParams);
    }

    /**
     * Only x changes. Here a centre exactly on the midline uses >= and snaps right, unlike BORDER
     * and CORNER.
     */
    private void touchEndBorderHorizontal(float xInScreen, float yInScreen, float xInView, float yInView) {
        float left = xInScreen - xInView;
        boolean closerToRight = left + layoutParams.width / 2.0F >= screenWidth / 2.0F;

        Rect moveLimit = getMoveLimit();

        if (closerToRight) {
            layoutParams.x = moveLimit.right;
        } else {
            layoutParams.x = moveLimit.left;
        }

        windowManager.updateViewLayout(root, layoutParams);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public enum Scope {
        /**
         * 全局作用域
         */
        GLOBAL,
        /**
         * 当前 Activity 内作用域
         */
        ACTIVITY
    }

    /**
     * The mode decides the start position at show, whether dragging works (STABLE does not), and
     * where the window snaps on release.
     */
    public enum Mode {
        /**
         * 静置，不可拖动
         */
        STABLE,
        /**
         * 可以任意拖动到窗口内任意位置
         */
        HOVER,
        /**
         * 停靠在窗口四个角落，松手后吸附到最近的角落
         */
        CORNER,
        /**
         * 停靠在四边，松手后吸附到最近的边
         */
        BORDER,
        /**
         * 停靠在左右两侧，松手后吸附到较近的一侧
         */
        BORDER_HORIZONTAL,
    }
}
