/*
 * Declares a single callback that receives a view and the drag event delivered to it.
 */
package com.belveza.dragarea;

import android.view.View;

public interface OnDragListener {
    void onDrag(View v, DragEvent event);
}
