/*
 * Shows a full-width red strip, 60dp tall, holding one TextView whose icon and label switch
 * between two looks. setMode goes through the private setmode to pick the look. MODE_CLOSE uses a
 * translucent red, the plain delete icon and the drag prompt. MODE_OPEN uses an opaque red, the
 * open icon and the release prompt. The TextView is reached through findCachedView, which keeps
 * each looked-up view in a map, and the two callback fields are only stored and returned.
 */
package com.evrario.lib.nxdesign.imguploader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import kotlin.Unit;

import com.evrario.imguploader.R;
import com.evrario.lib.nxdesign.imguploader.DpUtils;

import java.util.HashMap;

@Metadata
public final class GarbageCollectionView extends RelativeLayout {

    /**
     * The two looks the strip can take; getMode reports the last one applied.
     */
    @Metadata
    public enum Mode {
        MODE_OPEN,
        MODE_CLOSE
    }

    /**
     * Callbacks that receive this view, stored and handed back through the getters and setters
     * below.
     */
    private Function1<? super GarbageCollectionView, Unit> afterDismissFunc;
    private Function1<? super GarbageCollectionView, Unit> afterShowFunc;
    /**
     * Id-to-view map used by findCachedView, created on its first call.
     */
    private HashMap viewCache;

    /**
     * Starts at MODE_CLOSE, but the constructor only paints a plain opaque red and keeps the
     * layout's own icon and text, so the matching look appears once setMode runs.
     */
    private Mode mode = Mode.MODE_CLOSE;

    private final void setmode(Mode mode) {
        TextView textView;
        Context context;
        int textRes;
        if (mode == Mode.MODE_CLOSE) {
            setBackgroundColor(Color.parseColor("#bff51616"));
            Context viewContext = getContext();
            Intrinsics.checkExpressionValueIsNotNull(viewContext, "context");
            Drawable drawable = viewContext.getResources().getDrawable(R.drawable.icon_camera_delete);
            Intrinsics.checkExpressionValueIsNotNull(drawable, "drawable");
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first; without them the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) findCachedView(R.id.tvGarbageCollection)).setCompoundDrawables(drawable, null, null, null);
            textView = (TextView) findCachedView(R.id.tvGarbageCollection);
            Intrinsics.checkExpressionValueIsNotNull((Object) textView, "tvGarbageCollection");
            context = getContext();
            textRes = R.string.drag_to_delete;
        } else {
            setBackgroundColor(Color.parseColor("#fff51616"));
            Context viewContext = getContext();
            Intrinsics.checkExpressionValueIsNotNull(viewContext, "context");
            Drawable drawable = viewContext.getResources().getDrawable(R.drawable.icon_camera_delete_open);
            Intrinsics.checkExpressionValueIsNotNull(drawable, "drawable");
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) findCachedView(R.id.tvGarbageCollection)).setCompoundDrawables(drawable, null, null, null);
            textView = (TextView) findCachedView(R.id.tvGarbageCollection);
            Intrinsics.checkExpressionValueIsNotNull((Object) textView, "tvGarbageCollection");
            context = getContext();
            textRes = R.string.release_to_delete;
        }
        textView.setText(context.getString(textRes));
        // The field is written after the view is restyled, so getMode always matches what is on
        // screen.
        this.mode = mode;
    }

    // Looks a view up by id once and caches it for later calls.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            // A null result is stored too, but get then returns null again, so a missing id is
            // looked up anew on every call.
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public final Function1<GarbageCollectionView, Unit> getAfterdismissfunc() {
        return (Function1<GarbageCollectionView, Unit>) this.afterDismissFunc;
    }

    public final Function1<GarbageCollectionView, Unit> getAftershowfunc() {
        return (Function1<GarbageCollectionView, Unit>) this.afterShowFunc;
    }

    public final Mode getMode() {
        return this.mode;
    }

    public final void setAfterdismissfunc(Function1<? super GarbageCollectionView, Unit> func) {
        this.afterDismissFunc = func;
    }

    public final void setAftershowfunc(Function1<? super GarbageCollectionView, Unit> func) {
        this.afterShowFunc = func;
    }

    /**
     * Rejects null, then delegates, so every mode change also restyles the view.
     */
    public final void setMode(Mode mode) {
        Intrinsics.checkParameterIsNotNull(mode, "<set-?>");
        setmode(mode);
    }

    public GarbageCollectionView(Context context) {
        // Mask 6 sets bits 2 and 4, so the synthetic constructor substitutes a null attribute set
        // and style 0.
        this(context, null, 0, 6, null);
    }

    public GarbageCollectionView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public GarbageCollectionView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Inflates the layout straight into this view, which is what lets tvGarbageCollection be
        // found by id.
        RelativeLayout.inflate(context, R.layout.view_garbagecollection, this);
        // -1 is MATCH_PARENT, so the strip spans its parent's width; the height is 60dp converted
        // to pixels.
        setLayoutParams(new ConstraintLayout.LayoutParams(-1, DpUtils.dp2px(context, 60.0f)));
        setBackgroundColor(Color.parseColor("#f51616"));
    }

    public /* synthetic */ GarbageCollectionView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker marker) {
        this(context, (i2 & 2) != 0 ? (AttributeSet) null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }
}
