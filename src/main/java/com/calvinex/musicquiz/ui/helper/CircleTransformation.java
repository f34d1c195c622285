package com.calvinex.musicquiz.ui.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops an image to the largest circle centred in it; the corners outside the circle are left
 * transparent.
 */
public final class CircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // Sizes for a 400x300 source: size is 300, x is 50 and y is 0, so the middle square is
        // kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // createBitmap may hand back the source itself, which the check below relies on.
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso requires the source to be recycled when another bitmap is returned.
        if (square != source) {
            source.recycle();
        }

        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        // Centred at the radius, the circle touches all four edges of the square.
        new Canvas(circle).drawCircle(radius, radius, radius, paint);
        // The circle now holds its own pixels, so the square is no longer needed.
        square.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso caches results under this key. It is fixed because the output depends only on
        // the source.
        return "circle";
    }
}
