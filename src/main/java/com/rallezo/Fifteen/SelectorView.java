/*
 * A custom view draws a box with a gradient border and the columnsCount number centred inside, and
 * it passes each touch-down to currentActivity.clickOnSelector. Its size comes from the width and
 * height attributes or setters, not from the parent's measure specs. mMarginTop and mMarginBottom
 * shrink the box vertically. The selected flag picks a dark grey or black fill. currentActivity
 * must be set before the first touch arrives.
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

public class SelectorView extends View {
    public FifteenActivity   currentActivity;
    private float            mWidth;
    private float            mHeight;
    public float             mMarginTop;
    public float             mMarginBottom;
    public boolean           selected;
    private float            mTextSize = 10;
    public  int              columnsCount = 0;

    public SelectorView(Context context) {
        super(context);
    }

    public SelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The textSize, width and height attributes feed the setters. An attribute left unset
        // gives 0, and a zero width or height makes the view measure as empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CustomDrawableView);
        setTextSize(typedArray.getDimension(R.styleable.CustomDrawableView_textSize,0));
        setWidth(typedArray.getDimension(R.styleable.CustomDrawableView_width,0));
        setHeight(typedArray.getDimension(R.styleable.CustomDrawableView_height,0));
        typedArray.recycle();

    }

    public void setWidth(float pWidth){
        mWidth = pWidth;
    }

    public void setHeight(float pHeight){
        mHeight = pHeight;
    }

    public void setTextSize(float pTextSize){
        mTextSize = pTextSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN acts. Returning true for every action keeps the gesture coming to this
        // view, but later moves and ups do nothing.
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                currentActivity.clickOnSelector(this);
                break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        RectF rectOuter = new RectF(0,mMarginTop, mWidth,mHeight-mMarginBottom);
        // Insetting by 1 px means the inner fill covers all but a 1 px frame of the outer
        // rectangle, so that frame shows as the gradient border.
        RectF rectInner = new RectF(1,mMarginTop+1,mWidth-1,mHeight-mMarginBottom-1);

        float centerX = mWidth / 2;
        // This is the vertical middle of the box between the margins. For example, height 100, top
        // margin 10 and bottom margin 20 give 70 / 2 + 10 = 45.
        float centerY = (mHeight - mMarginTop - mMarginBottom) / 2 + mMarginTop;

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        int[] colors = new int[] { 0xFFFF9900, 0xFFFF6600, 0xFFFF9900 };
        float[] positions = new float[] { 0, 0.7f, 1 };
        // The gradient runs top to bottom over the box. The same paint colours both the border and
        // the digits.
        LinearGradient shader = new LinearGradient(0, mMarginTop, 0, mHeight - mMarginBottom, colors, positions, Shader.TileMode.MIRROR);
        textPaint.setShader(shader);
        textPaint.setTextSize(mTextSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint activeRectBG = new Paint();
        activeRectBG.setColor(Color.rgb(40,40,40));
        activeRectBG.setAntiAlias(true);

        Paint disablePaint = new Paint();
        disablePaint.setColor(Color.BLACK);
        disablePaint.setAntiAlias(true);

        canvas.drawRect(rectOuter, textPaint);
        if (selected)
            canvas.drawRect(rectInner, activeRectBG);
        else
            canvas.drawRect(rectInner, disablePaint);

        Rect bounds = new Rect();

        String numberText = String.valueOf(this.columnsCount);
        textPaint.getTextBounds(numberText, 0, numberText.length(), bounds);

        // drawText takes a baseline, so the text is shifted down by half its bounds height to
        // centre it. Bounds 20 high at centerY 45 put the baseline at 55.
        canvas.drawText(numberText, centerX, centerY + bounds.height() / 2, textPaint);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the parent cannot stretch or shrink this view.
        super.setMeasuredDimension((int)mWidth,(int)mHeight);
    }
}
