/*
 * Lets the user pick a colour by touch, either from a generated colour wheel or from a palette
 * picture. updateTarget works out the drawing rectangle, and both onDraw and getColorAt map
 * through it. The wheel bitmap is built lazily and dropped whenever the size changes. A
 * TRANSPARENT result means no colour: touches there neither move the marker nor reach the
 * listener.
 */
package com.jalvador.hawes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour by touch. Without a palette it shows a colour wheel (hue round the circle,
 * saturation from the centre out, full brightness); with a palette it shows that picture, fitted
 * and centred, and picks the colour of the touched pixel. The marker follows the finger and the
 * listener hears the colour when the finger is lifted.
 */
public class ColorPickerView extends View {

    public interface ColorChangeListener {
        void onColorChanged(int color);
    }

    private ColorChangeListener colorListener;
    private Bitmap palette;
    /**
     * Cache of the generated wheel, sized to the target; null means it will be rebuilt on the next
     * draw.
     */
    private Bitmap wheel;
    /**
     * The drawing area in view coordinates; empty while the view has no room inside its padding.
     */
    private final Rect target = new Rect();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A negative markerX means no marker; setting a new palette resets it to this state.
     */
    private float markerX = -1, markerY = -1;

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        markerPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp, so for example 6 px at a density of 2.
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setColorListener(ColorChangeListener listener) {
        colorListener = listener;
    }

    /**
     * Shows the picture as the palette; null brings the colour wheel back.
     */
    public void setPaletteBitmap(Bitmap bitmap) {
        palette = bitmap;
        // The old marker position means nothing on a new picture, so it is cleared.
        markerX = markerY = -1;
        updateTarget();
        invalidate();
    }

    public void setPaletteResource(int resId) {
        setPaletteBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square as wide as allowed unless the height is fixed by the layout.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 300 with an unspecified height gives 300x300, while an exact
        // height of 200 gives 300x200.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : resolveSize(width, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached wheel has the old size, so it is dropped here and rebuilt in onDraw.
        wheel = null;
        updateTarget();
    }

    /**
     * The area inside the padding where the wheel or the fitted palette is drawn.
     */
    private void updateTarget() {
        int left = getPaddingLeft(), top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            target.setEmpty();
            return;
        }
        int drawnWidth, drawnHeight;
        if (palette != null && palette.getWidth() > 0 && palette.getHeight() > 0) {
            // The palette is fitted without distortion: a 300x200 area and a 600x300 picture give
            // scale min(0.5, 0.667) = 0.5, so the picture is drawn at 300x150.
            float scale = Math.min((float) width / palette.getWidth(), (float) height / palette.getHeight());
            drawnWidth = Math.max(1, Math.round(palette.getWidth() * scale));
            drawnHeight = Math.max(1, Math.round(palette.getHeight() * scale));
        } else {
            // The wheel is the largest square that fits.
            drawnWidth = drawnHeight = Math.min(width, height);
        }
        // The remaining space is centred; in the palette example above, top moves down by
        // (200-150)/2 = 25.
        left += (width - drawnWidth) / 2;
        top += (height - drawnHeight) / 2;
        target.set(left, top, left + drawnWidth, top + drawnHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target.isEmpty())
            return;
        if (palette != null) {
            canvas.drawBitmap(palette, null, target, bitmapPaint);
        } else {
            // Built on the first draw after a size change or after the palette is cleared;
            // createWheel is slow, since it does one HSV conversion per pixel.
            if (wheel == null)
                wheel = createWheel(target.width());
            canvas.drawBitmap(wheel, target.left, target.top, bitmapPaint);
        }
        if (markerX >= 0) {
            canvas.drawCircle(markerX, markerY, 8 * getResources().getDisplayMetrics().density, markerPaint);
        }
    }

    private Bitmap createWheel(int size) {
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Each pixel is sampled at its centre, so x + 0.5 is used.
                pixels[y * size + x] = wheelColor(x + 0.5f, y + 0.5f, size);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    /**
     * The wheel's colour at (x, y) of a size x size square: red at the right, hues turning
     * anticlockwise, white at the centre; transparent outside the circle.
     */
    static int wheelColor(float x, float y, int size) {
        float radius = size / 2f;
        // dy is flipped so that up is positive, which makes hue angles grow anticlockwise on
        // screen.
        float dx = x - radius, dy = radius - y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance > radius)
            return Color.TRANSPARENT;
        // For example, with size 100 the point (100, 50) gives dx 50, dy 0 and distance 50, so hue
        // 0 and saturation 1, which is pure red.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0)
            hue += 360;
        return Color.HSVToColor(new float[]{hue, (float) (distance / radius), 1f});
    }

    /**
     * The colour under the view point (x, y), or transparent where there is none (outside the
     * wheel or the picture, or a see-through pixel).
     */
    public int getColorAt(float x, float y) {
        // The coordinates are truncated to ints for the hit test, so a touch at 9.9 counts as
        // column 9.
        if (target.isEmpty() || !target.contains((int) x, (int) y))
            return Color.TRANSPARENT;
        // The wheel colour is worked out again here instead of read from the bitmap, so this works
        // even before the first draw.
        if (palette == null)
            return wheelColor(x - target.left, y - target.top, target.width());
        // This maps the view point to a picture pixel: with a target 300 wide, a picture 600 wide
        // and x - left = 150, px is 300. The min clamps the far edge.
        int px = Math.min(palette.getWidth() - 1, (int) ((x - target.left) * palette.getWidth() / target.width()));
        int py = Math.min(palette.getHeight() - 1, (int) ((y - target.top) * palette.getHeight() / target.height()));
        int color = palette.getPixel(px, py);
        // Any visible pixel is made fully opaque, so TRANSPARENT is returned only where there is
        // no colour.
        return Color.alpha(color) == 0 ? Color.TRANSPARENT : color | 0xFF000000;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float x = event.getX(), y = event.getY();
        int color = getColorAt(x, y);
        switch (event.getActionMasked()) {
            // There is no break here, on purpose: after blocking the parent, the down event is
            // handled as a move.
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag; then as a move.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                if (color != Color.TRANSPARENT) {
                    markerX = x;
                    markerY = y;
                    invalidate();
                }
                // Returning true keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                if (color != Color.TRANSPARENT) {
                    markerX = x;
                    markerY = y;
                    invalidate();
                    // The listener hears only lifts on a real colour, never each move.
                    if (colorListener != null)
                        colorListener.onColorChanged(color);
                }
                return true;
            default:
                return true;
        }
    }
}
