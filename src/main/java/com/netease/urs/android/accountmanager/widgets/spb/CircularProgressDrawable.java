package com.netease.urs.android.accountmanager.widgets.spb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * The indeterminate spinner of CircularProgressView: draws and animates the circular progress
 * drawable of the smoothprogressbar library (library-circular), made by its Builder.
 */
public class CircularProgressDrawable extends Drawable implements Animatable, Drawable.Callback {

    private final fr.castorflex.android.circularprogressbar.CircularProgressDrawable drawable;

    private CircularProgressDrawable(fr.castorflex.android.circularprogressbar.CircularProgressDrawable drawable) {
        this.drawable = drawable;
        drawable.setCallback(this);
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void start() {
        drawable.start();
    }

    @Override
    public void stop() {
        drawable.stop();
    }

    @Override
    public boolean isRunning() {
        return drawable.isRunning();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    public static class Builder {

        private final fr.castorflex.android.circularprogressbar.CircularProgressDrawable.Builder builder;

        public Builder(Context context) {
            builder = new fr.castorflex.android.circularprogressbar.CircularProgressDrawable.Builder(context);
        }

        public Builder sweepSpeed(float speed) {
            builder.sweepSpeed(speed);
            return this;
        }

        public Builder rotationSpeed(float speed) {
            builder.rotationSpeed(speed);
            return this;
        }

        public Builder strokeWidth(float width) {
            builder.strokeWidth(width);
            return this;
        }

        public Builder minSweepAngle(int angle) {
            builder.minSweepAngle(angle);
            return this;
        }

        public Builder maxSweepAngle(int angle) {
            builder.maxSweepAngle(angle);
            return this;
        }

        public Builder color(int color) {
            builder.color(color);
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(builder.build());
        }
    }
}
