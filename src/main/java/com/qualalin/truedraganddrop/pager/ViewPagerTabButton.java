/*
 * A Button drawn as a pager tab. After the normal button drawing, onDraw paints a line along the
 * bottom edge and, when the tab is selected and the triangle is enabled, a filled triangle
 * pointing up at the centre of the bottom edge. Line colours and heights come from the
 * ViewPagerExtensions styled attributes, falling back to the field defaults. The setters change
 * these values and request a redraw. On each draw the background switches between the red and gray
 * colour resources according to selection state.
 */
package com.qualalin.truedraganddrop.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.qualalin.truedraganddrop.R;

public class ViewPagerTabButton extends Button {

    private static final String TAG = "com.astuetz.viewpager.extensions";
    
    /**
     * Default line colours used when the styled attributes supply none; selected and unselected
     * start out identical.
     */
    private int mLineColor = -9465913;
    private int mLineColorSelected = -9465913;
    /**
     * These heights are in dp here. The constructor converts them to pixels before reading
     * attributes, so they act as pixel defaults: 2 dp at density 2.0 becomes 4 px.
     */
    private int mLineHeight  = 2;
    private int mLineHeightSelected = 2;
    private boolean triangleEnabled = true;
    private int triangleColor = Color.WHITE;
    /**
     * Raw pixels, never converted or read from attributes. It sets both the triangle's height and
     * its base width (twice this).
     */
    private int triangleHeight = 14;
    private float mOffset = 0;
    
    private Paint mLinePaint;

    
    public ViewPagerTabButton(Context context) {
        // Both shorter constructors chain to the three-argument one, with null attributes and
        // style 0.
        this(context, null);
    }

    public ViewPagerTabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mLinePaint = new Paint();
        // The int cast truncates: 2 dp at density 1.5 gives 3, and at density 0.75 gives 1.5,
        // which becomes 1.
        mLineHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mLineHeight, context.getResources().getDisplayMetrics());
        mLineHeightSelected = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mLineHeightSelected, context.getResources().getDisplayMetrics());
        
        
        // defStyle is passed as the default style attribute, with no default style resource.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerExtensions, defStyle, 0);

        mLineColor = attributes.getColor(R.styleable.ViewPagerExtensions_lineColor,mLineColor);
        mLineColorSelected = attributes.getColor(R.styleable.ViewPagerExtensions_lineColorSelected,mLineColorSelected);
        mLineHeight = attributes.getDimensionPixelSize(R.styleable.ViewPagerExtensions_lineHeight,mLineHeight);
        mLineHeightSelected = attributes.getDimensionPixelSize(R.styleable.ViewPagerExtensions_lineHeightSelected,mLineHeightSelected);

        
        // The triangle attributes fall back to true and white directly, not to the field values.
        triangleEnabled = attributes.getBoolean(R.styleable.ViewPagerExtensions_triangleEnabled,true);
        triangleColor = attributes.getColor(R.styleable.ViewPagerExtensions_triangleColor,Color.WHITE);

        // The TypedArray must not be used after recycle.
        attributes.recycle();
    }
    
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final Paint linePaint = mLinePaint;
		linePaint.setColor(isSelected() ? mLineColorSelected : mLineColor);
			
		final int lineHeight;
		if (isSelected()) {
			lineHeight = mLineHeightSelected;
		} else {
			lineHeight = mLineHeight;
		}
		
		final int colorBackground;
		if (isSelected()) {
			 colorBackground = getResources().getColor(R.color.red);
		} else {
			 colorBackground = getResources().getColor(R.color.gray);
		}
		
		// Setting the background on every draw makes the colour follow isSelected at draw time.
		setBackgroundColor(colorBackground);
		
		// The bottom line is drawn in both branches. Only an enabled, selected tab also gets the
		// triangle, which is painted over the line.
		if (!triangleEnabled) {
			canvas.drawRect(0, getMeasuredHeight() - lineHeight,
					getMeasuredWidth(), getMeasuredHeight(), linePaint);
		} else {
			canvas.drawRect(0, getMeasuredHeight() - lineHeight,
					getMeasuredWidth(), getMeasuredHeight(), linePaint);
			if (isSelected()) {
				drawTriangle(canvas, triangleHeight);
			}
		}		
 
    }

    public void setOffset(float offset) {
        mOffset = offset;
    }
    
    /**
     * Worked example with width 200, height 48 and h 14: the apex sits at (100, 34) and the base
     * runs from (86, 48) to (114, 48), since the base width is 28.
     */
    private void drawTriangle(Canvas canvas,  int h) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int mDistanceY = h;
        // base width of the triangle
        int mPointerX = triangleHeight*2;
        
        // Always zero, so the triangle sits flush with the bottom edge.
        float off = 0;
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        paint.setColor(this.triangleColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        path.moveTo((width / 2 ) , (height - mDistanceY) + off);
        path.lineTo((width / 2 ) + mPointerX / 2, height + off);
        path.lineTo((width / 2 ) - mPointerX / 2, height + off);
        path.lineTo((width / 2 ) , (height - mDistanceY) + off);
        path.close();

        canvas.drawPath(path, paint);
    }
    
    public void setLineColorSelected(int lineColor) {
        this.mLineColorSelected = lineColor;
        invalidate();
    }
    
    public int getLineColorSelected() {
        return mLineColorSelected;
    }
    
    public void setLineColor(int lineColor) {
        this.mLineColor = lineColor;
        invalidate();
    }
    
    public int getLineColor() {
        return mLineColor;
    }

    /**
     * Takes pixels directly, with no dp conversion, unlike the constructor defaults.
     */
    public void setLineHeight(int lineHeight) {
        this.mLineHeight = lineHeight;
        invalidate();
    }

    public int getLineHeight() {
        return mLineHeight;
    }
    
    public void setLineHeightSelected(int lineHeight) {
        this.mLineHeightSelected = lineHeight;
        invalidate();
    }

    public int getLineHeightSelected() {
        return mLineHeightSelected;
    }
    
    
}
