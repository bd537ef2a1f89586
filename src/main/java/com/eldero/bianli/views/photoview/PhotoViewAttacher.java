package com.eldero.bianli.views.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Stands in for the zoomable image view library's attacher: tap handling only.
 * A tap on the drawn picture goes to OnPhotoTapListener (x, y as fractions of the picture),
 * a tap elsewhere in the view to OnViewTapListener (view coordinates).
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final int touchSlop;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private float downX;
    private float downY;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        touchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
        imageView.setOnTouchListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) <= touchSlop
                && Math.abs(event.getY() - downY) <= touchSlop) {
            onTap(event.getX(), event.getY());
        }
        return true;
    }

    private void onTap(float x, float y) {
        RectF picture = getDisplayRect();
        if (picture != null && picture.contains(x, y)) {
            if (photoTapListener != null) {
                photoTapListener.onPhotoTap(imageView,
                        (x - picture.left) / picture.width(), (y - picture.top) / picture.height());
            }
        } else if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
    }

    /** The drawn picture's rectangle in view coordinates, or null without a picture. */
    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // ImageView draws the drawable at its bounds through the image matrix, inside the padding
        RectF rect = new RectF(d.getBounds());
        imageView.getImageMatrix().mapRect(rect);
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return rect.isEmpty() ? null : rect;
    }
}
