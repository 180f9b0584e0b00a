/*
 * Looks up child views by id, either directly or through a per-root cache stored in the root
 * view's tag.
 */
package com.dalralio.music1.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewFindUtils {

    /** find a view and hold it */
    @SuppressWarnings("unchecked")
    public static <T extends View> T hold(View root, int viewId) {
        // The root's tag serves as the cache, so the root must not carry another tag object; a tag
        // that is not a SparseArray fails this cast.
        SparseArray viewHolder = (SparseArray) root.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray();
            root.setTag(viewHolder);
        }

        View childView = (View) viewHolder.get(viewId);
        // A null from findViewById is stored too, but it reads as a miss, so it is looked up again
        // on each call.
        if (childView == null) {
            childView =  root.findViewById(viewId);
            viewHolder.put(viewId, childView);
        }
        return (T) childView;
    }

    /** Just simple find a view */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int viewId) {
        return (T) root.findViewById(viewId);
    }

}
