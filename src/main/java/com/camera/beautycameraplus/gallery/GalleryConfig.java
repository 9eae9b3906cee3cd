package com.camera.beautycameraplus.gallery;

import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

/**
 * The photo picker's scroll listener: pauses the picker's Picasso requests while the grid is
 * scrolled (pauseOnScroll) or flung (pauseOnFling), and resumes them when it comes to rest.
 */
public class GalleryConfig implements AbsListView.OnScrollListener {

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public GalleryConfig(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Picasso picasso = Picasso.with(view.getContext());
        if (scrollState == SCROLL_STATE_IDLE
                || (scrollState == SCROLL_STATE_TOUCH_SCROLL && !pauseOnScroll)
                || (scrollState == SCROLL_STATE_FLING && !pauseOnFling)) {
            picasso.resumeTag(CollageThemeConfig.PICASSO_TAG);
        } else {
            picasso.pauseTag(CollageThemeConfig.PICASSO_TAG);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
