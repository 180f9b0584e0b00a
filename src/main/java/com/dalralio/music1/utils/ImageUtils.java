/*
 * Crops a bitmap to a circle cut from its centred square and draws it onto a new ARGB bitmap whose
 * corners stay transparent.
 */
package com.dalralio.music1.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 把图片裁成圆形(取中间的正方形), 图片为空时返回null
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The side is the shorter edge, so a 300x200 input gives a 200x200 output.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so its centre meets the output's centre: for 300x200 the shader moves
        // 50 px left and not at all vertically, showing source columns 50 to 249.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // A circle of radius size/2 at the centre; pixels outside it stay transparent because a
        // new ARGB_8888 bitmap starts cleared.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
