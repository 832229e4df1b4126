/*
 * Draws one fixed string as a Drawable, centred in its bounds and shrunk to fit when it is wider
 * than them. Tint is applied by turning the tint list's colour for the current state into a
 * SRC_ATOP colour filter on the text paint, and this is redone whenever the drawable state
 * changes. setColor is a shortcut for a one-colour tint. Intrinsic width and height are the
 * measured text bounds at the paint's current size.
 */
package nl.alvinor.socie;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TextDrawable extends Drawable {
    private final String text;
    private final TextPaint paint;
    private ColorStateList tint;

    public TextDrawable(String text) {
        this.text = text;

        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect textBounds = getTextBounds();
        Rect rect = getBounds();

        // Shrinks the paint proportionally: size 40 with text ending at 125 in bounds ending at
        // 100 becomes 32. The new size stays on the paint for later draws and measurements.
        if (textBounds.right > rect.right) {
            float scaledTextSize = paint.getTextSize() * rect.right / textBounds.right;
            paint.setTextSize(scaledTextSize);
        }


        int width = rect.width();
        int height = rect.height();

        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyphs vertically; height / 2 is integer division.
        float baseline = (height / 2) - ((paint.descent() + paint.ascent()) / 2f);
        // With CENTER text alignment, the x coordinate is the horizontal middle of the text.
        canvas.drawText(this.text, width / 2, baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void clearColorFilter() {
        paint.setColorFilter(null);
    }

    @Override
    public void setTintList(@Nullable ColorStateList tint) {
        this.tint = tint;
        updateColorFilter();
    }

    private void updateColorFilter() {
        if (tint != null) {
            // Falls back to colour 0 when the tint list has no entry for the current state.
            int color = tint.getColorForState(getState(), 0);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            setColorFilter(porterDuffColorFilter);
        } else {
            clearColorFilter();
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        updateColorFilter();
        // Always reports a change so the drawable is redrawn with the refreshed filter.
        return true;
    }

    public void setColor(int color) {
        // A single empty state set matches every state, so the colour applies whatever the
        // drawable state is.
        int[][] states = new int[1][0];
        int[] colors = new int[1];
        states[0] = new int[0];
        colors[0] = color;
        ColorStateList colorStateList = new ColorStateList(states, colors);
        setTintList(colorStateList);
    }

    @Override
    public int getIntrinsicWidth() {
        Rect textBounds = getTextBounds();
        return textBounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        Rect textBounds = getTextBounds();
        return textBounds.height();
    }

    private Rect getTextBounds() {
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
