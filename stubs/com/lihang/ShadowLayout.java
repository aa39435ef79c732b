// Stand-in for com.lihang.ShadowLayout (ShadowLayout library, not served): a FrameLayout whose background is a
// rounded rectangle with the colour and stroke colour the code sets (no shadow drawn).
package com.lihang;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private final GradientDrawable shape = new GradientDrawable();

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        shape.setCornerRadius(8 * density);
        shape.setColor(Color.TRANSPARENT);
    }

    public void setLayoutBackground(int color) {
        shape.setColor(color);
        setBackground(shape);
    }

    public void setStrokeColor(int color) {
        shape.setStroke(Math.max(1, Math.round(2 * getResources().getDisplayMetrics().density)), color);
        setBackground(shape);
    }
}
