/*
 * Provides a clickable header view that toggles between an expanded and a collapsed state,
 * swapping an arrow icon and notifying optional callbacks. The constructor inflates the
 * album_selector layout into the view itself and installs a click listener. Each click first flips
 * the state through collapse or expand, then invokes onCloseClick or onOpenClick with the view.
 * expand and collapse can also be called directly to match the icon to outside state without
 * firing either callback.
 */
package com.evrario.lib.nxdesign.imguploader.album;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AlbumSelector extends ConstraintLayout {
    /**
     * Starts false, so the first click expands; only expand and collapse change it.
     */
    private boolean expanded;
    private Function1<? super AlbumSelector, Unit> onOpenClick;
    private Function1<? super AlbumSelector, Unit> onCloseClick;
    private HashMap _$_findViewCache;

    public AlbumSelector(Context context) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyle becomes 0.
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }

    public AlbumSelector(Context context, AttributeSet attrs) {
        // Mask 4 keeps attrs and replaces only defStyle with 0.
        this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
    }

    public AlbumSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(context, com.evrario.uploader.R.layout.album_selector, (ViewGroup)this);
        this.setOnClickListener((OnClickListener)(new OnClickListener() {
            public final void onClick(View view) {
                if (AlbumSelector.this.expanded) {
                    // The icon is swapped before the callback runs, so the callback sees the view
                    // already in its new state.
                    AlbumSelector.this.collapse();
                    Function1<AlbumSelector, Unit> onCloseClick;
                    if ((onCloseClick = AlbumSelector.this.getOnCloseClick()) != null) {
                        onCloseClick.invoke(AlbumSelector.this);
                    }

                } else {
                    AlbumSelector.this.expand();
                    Function1<AlbumSelector, Unit> onOpenClick;
                    if ((onOpenClick = AlbumSelector.this.getOnOpenClick()) != null) {
                        onOpenClick.invoke(AlbumSelector.this);
                    }

                }
            }
        }));
    }

    // Falls back to the default value for every argument whose bit is set in mask.
    public AlbumSelector(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }

    /**
     * Looks up a child by id and caches it in a map created on first use. A miss is stored as
     * null, which reads the same as an absent entry, so findViewById is tried again on the next
     * call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    public final void expand() {
        ((ImageView)this._$_findCachedViewById(com.evrario.uploader.R.id.btnOpenStatusIv)).setImageResource(com.evrario.uploader.R.drawable.icon_arrow_down_white);
        this.expanded = true;
    }

    public final void collapse() {
        ((ImageView)this._$_findCachedViewById(com.evrario.uploader.R.id.btnOpenStatusIv)).setImageResource(com.evrario.uploader.R.drawable.icon_arrow_up_white);
        this.expanded = false;
    }

    public final Function1<AlbumSelector, Unit> getOnCloseClick() {
        return (Function1<AlbumSelector, Unit>) this.onCloseClick;
    }

    public final Function1<AlbumSelector, Unit> getOnOpenClick() {
        return (Function1<AlbumSelector, Unit>) this.onOpenClick;
    }

    /**
     * Passing null clears the callback; the click listener checks for null before invoking either
     * one.
     */
    public final void setOnCloseClick(Function1<? super AlbumSelector, Unit> onCloseClick) {
        this.onCloseClick = onCloseClick;
    }

    public final void setOnOpenClick(Function1<? super AlbumSelector, Unit> onOpenClick) {
        this.onOpenClick = onOpenClick;
    }
}
