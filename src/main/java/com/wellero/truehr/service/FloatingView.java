/*
 * Custom view that draws a bitmap decoded from a resource id with its top-left corner at a movable
 * point, and redraws when that point changes.
 */
package com.wellero.truehr.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class FloatingView extends View {

	Paint paint = new Paint();
	
	private Bitmap bmp;
	private RectF bmpRect;
	
	private float x = 0;
	private float y = 48;
	private ImageView imv;
	
	public FloatingView(Context context,int resource) {
		super(context);
		
		bmp = BitmapFactory.decodeResource(getResources(), resource);
		
		 // The rectangle starts at the initial point (0, 48) and has the bitmap's width and
		 // height.
		 bmpRect = new RectF( x, y, x + bmp.getWidth(), y + bmp.getHeight() );
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setStyle(Style.FILL);
		paint.setColor(Color.YELLOW);
		
		// Keeps the rectangle in step with the current position; the bitmap itself is drawn from x
		// and y directly.
		bmpRect.set(x, y, x + bmp.getWidth(), y + bmp.getHeight());
		
		canvas.drawBitmap(bmp, x, y, null);
		
	}

	
	public void onMove(MotionEvent event){
		// Raw coordinates are screen-relative, so a touch at (300, 500) puts the bitmap's top-left
		// at (300, 500) in view coordinates.
		setPosition(event.getRawX(), event.getRawY());
	}
	
	public void setPosition(float x , float y){
		
		this.x = x;
		this.y = y;
		
		// Schedules onDraw so the bitmap appears at the new point.
		invalidate();
	}	
}
