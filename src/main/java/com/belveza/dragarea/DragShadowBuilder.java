/*
 * Declares what a drag shadow source supplies: the view it shows, its drawing step, and its size
 * and touch point.
 */
package com.belveza.dragarea;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public interface DragShadowBuilder {
    View getView();
    void onDraw(Canvas canvas);
    void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPointer);
}
