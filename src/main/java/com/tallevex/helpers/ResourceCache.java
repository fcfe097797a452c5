package com.tallevex.helpers;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches views by id. Use one instance per parent, because the parent is only consulted on the
 * first lookup of each id.
 */
public class ResourceCache {
    private final SparseArray<View> mCachedViews = new SparseArray<>();

    @SuppressWarnings("unchecked")
    // The unchecked cast is safe because any View id always corresponds to
    // the same type of View.
    public <ViewType extends View> ViewType getViewById(View parent, int id) {
        // Try to find the view in the cache
        View cachedView = mCachedViews.get(id, null);

        // If the view is not in the cache, call findViewById and add it to
        // the cache
        if (cachedView == null) {
            cachedView = parent.findViewById(id);
            // A null result is stored, but get() treats it as a miss, so that id is looked up
            // again next time.
            mCachedViews.put(id, cachedView);
        }

        // Return the found (or cached) View
        return (ViewType)cachedView;
    }
}
