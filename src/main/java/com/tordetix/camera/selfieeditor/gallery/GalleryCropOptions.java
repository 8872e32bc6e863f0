/*
 * Connects the picker's scroll events to Picasso: each scroll-state change records the grid's
 * application context, then the base listener decides whether to call pause or resume, which act
 * on every request tagged with GalleryImageLoader.TAG.
 */
package com.tordetix.camera.selfieeditor.gallery;

import android.content.Context;
import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * Pauses the picker's thumbnail loading while its grid scrolls (as chosen by the two flags) and
 * resumes it when the grid stops. The Picasso instance comes from the scrolled grid's context.
 */
public class GalleryCropOptions extends PauseOnScrollListener {

    private Context context;

    public GalleryCropOptions(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored before super runs, so that pause and resume already have a context if super calls
        // them.
        context = view.getContext().getApplicationContext();
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void resume() {
        // context stays null until the first scroll-state change, because only
        // onScrollStateChanged sets it.
        Picasso.with(context).resumeTag(GalleryImageLoader.TAG);
    }

    @Override
    public void pause() {
        Picasso.with(context).pauseTag(GalleryImageLoader.TAG);
    }
}
