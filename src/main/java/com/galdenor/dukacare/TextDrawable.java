/*
 * Draws a placeholder tile. The ShapeDrawable paints a rounded rectangle in the fill colour, then
 * draw strokes a darker border and centres white text sized from the bounds. The fluent Builder
 * collects the border and radius across its three interfaces, and build passes them to the private
 * constructor, so a tile's look is fixed once it is made.
 */
package com.galdenor.dukacare;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * A letter tile: a rounded rectangle in one colour, with a darker border and the text in white
 * at its centre. Used as the image placeholder of products.
 * Built with builder().beginConfig().withBorder(px).endConfig().roundRect(radius).build(text, colour).
 */
public class TextDrawable extends ShapeDrawable {
    private final String text;
    private final int borderThickness;
    private final float radius;
    private final Paint textPaint;
    private final Paint borderPaint;

    private TextDrawable(String text, int color, int borderThickness, int radius) {
        super(new RoundRectShape(radii(radius), null, null));
        this.text = text;
        this.borderThickness = borderThickness;
        this.radius = radius;
        getPaint().setColor(color);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scaling the HSV value by 0.8 keeps the hue and saturation and darkens the border: a
        // value of 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        borderPaint.setColor(Color.HSVToColor(hsv));
    }

    private static float[] radii(int radius) {
        // RoundRectShape takes an x and a y radius for each of the four corners, hence eight equal
        // values.
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        return radii;
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        if (borderThickness > 0) {
            RectF rect = new RectF(bounds);
            // A stroke straddles its path, so insetting by half the thickness keeps it inside the
            // bounds: a thickness of 4 insets by 2.
            float inset = borderThickness / 2f;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
        // Text size follows the shorter side: a 100 by 60 tile draws its text at size 30.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // ascent is negative and descent positive, so subtracting their half-sum from the centre
        // puts the glyphs' vertical middle on that centre.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size, so the tile takes whatever bounds its view gives it.
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    public interface IConfigBuilder {
        IConfigBuilder withBorder(int thickness);

        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        IBuilder roundRect(int radius);
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    /**
     * One object serves every step, and each step returns that object. Unset values stay 0, which
     * gives square corners and no border, and draw skips a border of 0.
     */
    private static class Builder implements IConfigBuilder, IShapeBuilder, IBuilder {
        private int borderThickness;
        private int radius;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder withBorder(int thickness) {
            borderThickness = thickness;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public IBuilder roundRect(int radius) {
            this.radius = radius;
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(text, color, borderThickness, radius);
        }
    }
}
