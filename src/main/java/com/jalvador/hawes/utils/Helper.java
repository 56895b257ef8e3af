/*
 * ImageView subclass whose protected constructor passes a null Context and whose onDraw only calls
 * the parent.
 */
package com.jalvador.hawes.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

public class Helper extends ImageView {

    protected Helper() {
        super((Context)null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
