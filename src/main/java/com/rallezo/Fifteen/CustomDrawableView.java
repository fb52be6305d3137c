/*
 * Draws one tile of the sliding puzzle and forwards touches on it to the owning FifteenActivity.
 * The activity creates each view, sets its size, number and grid position, and attaches itself
 * through currentActivity before the view is laid out. onMeasure reserves the tile body plus a
 * margin on every side. onDraw paints a gradient frame, an inner fill in mColor and the centered
 * number. A tile whose number is 0 is the empty cell: it paints nothing and ignores touches.
 */
package com.rallezo.Fifteen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomDrawableView extends View
{
	/**
	 * Size of the tile body in pixels; mMargin is added on each of the four sides around it.
	 */
	private float mWidth;
	private float mHeight;
	private float mMargin;
	private int mColor;
	private float mTextSize = 10;
	
	/**
	 * Grid position and shown value, assigned by the activity; number 0 marks the empty cell.
	 */
	public int rowIndex = 0;
	public int columnIndex = 0;
	public int number;
	/**
	 * Must be set before the view is drawn or touched, because onDraw and onTouchEvent dereference
	 * it.
	 */
	public FifteenActivity currentActivity;
	
	public CustomDrawableView(Context context)
	{
		super(context);
	}
	
	/**
	 * Inflation path: sizes default to 0 and the fill color to black when the attribute is absent;
	 * the TypedArray is recycled once all values are copied out.
	 */
	public CustomDrawableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomDrawableView);
		setTextSize(styledAttrs.getDimension(R.styleable.CustomDrawableView_textSize, 0.0f));
		setColor(styledAttrs.getColor(R.styleable.CustomDrawableView_color, Color.BLACK));
		setWidth(styledAttrs.getDimension(R.styleable.CustomDrawableView_width, 0.0f));
		setHeight(styledAttrs.getDimension(R.styleable.CustomDrawableView_height, 0.0f));
		setMargin(styledAttrs.getDimension(R.styleable.CustomDrawableView_margin, 0.0f));
		styledAttrs.recycle();

	}
	
    public void setMargin(float margin)
    {
        this.mMargin = margin;
    }

    public void setWidth(float width)
    {
        this.mWidth = width;
    }

    public void setHeight(float height)
    {
        this.mHeight = height;
    }

    public void setColor(int mColor)
    {
        this.mColor = mColor;
    }

    public void setTextSize(float textSize)
    {
        this.mTextSize = textSize;
    }
    
    
    /**
     * Only ACTION_DOWN triggers a move. Returning true for every event keeps the rest of the
     * gesture routed to this view.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	// the empty cell does not react to touches
    	if(number != 0)
    	{
	    	int eventaction = event.getAction();
	
	    	switch (eventaction ) 
	    	{
		    case MotionEvent.ACTION_DOWN:
		    	currentActivity.clickOnCell(this);
		    	break;
	    	}
    	}
    	return true;
    }
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Index of this cell in the activity's numbers list, e.g. row 2, column 1 on a 4-column
		// board gives 2*4+1 = 9.
		int ii = rowIndex * currentActivity.columnsCount + columnIndex;
		int num = Integer.valueOf(currentActivity.numbers.get(ii).toString());
		// Outer tile rectangle, shifted by the margin; with margin 9 and width 102 it spans 9 to
		// 111.
		RectF rect = new RectF(mMargin, mMargin, mWidth + mMargin , mHeight + mMargin); 
		
		if(number != 0)
		{
			int border = 5;
			
			// Center of the whole measured box, e.g. (2*9+102)/2 = 60.
			float centrX = (mMargin*2 + mWidth)/2;
			float centrY = (mMargin*2 + mHeight)/2;
			
			// Inset by 5 px, so the gradient drawn first stays visible only as a 5 px frame around
			// this fill.
			RectF rectInner = new RectF(mMargin + border, mMargin + border, mWidth + mMargin - border, mHeight + mMargin - border); 
			
			Paint paint = new Paint();

			paint.setColor(mColor);
	        paint.setAntiAlias(true);
	        
	        Paint gradientPaint = new Paint();

	        gradientPaint.setAntiAlias(true);
	        
	        int colors[] = {0xFFFF9900, 0xFFFF6600, 0xFFFF9900};
	        float positions[] = {0, 0.7f, 1};
	        // Vertical three-stop gradient spanning the tile's top edge to its bottom edge.
	        LinearGradient shader = new LinearGradient(0.0f, mMargin, 0.0f, mHeight + mMargin, colors, positions, Shader.TileMode.MIRROR);
	        
	        gradientPaint.setShader(shader);
	       	canvas.drawRoundRect(rect, 5, 5, gradientPaint);
	       	canvas.drawRoundRect(rectInner, 5, 5, paint);

	        
	        Paint textPaint = new Paint();

	        textPaint.setColor(Color.BLACK);
	        textPaint.setAntiAlias(true);
	        textPaint.setTextSize(mTextSize);
	        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	        textPaint.setTextAlign(Paint.Align.CENTER);
	        Rect r = new Rect();
	        String text = String.valueOf(number);
	        textPaint.getTextBounds(text, 0, text.length(), r);
	        // Text is centered horizontally by Align.CENTER; moving the baseline down by half the
	        // glyph bounds height centers it vertically.
	        canvas.drawText(text, centrX, centrY + r.height()/2, textPaint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Each tile takes width plus two margins, e.g. 102+2*9 = 120, which equals the activity's
		// cellDistance.
		setMeasuredDimension((int)(mMargin*2 + mWidth), (int)(mMargin*2 + mHeight));
	}

}
