package com.rallezo.Fifteen;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ViewAnimation extends Animation
{
    private float mX = 0;  //x direction offset
    private float mY = 0;  //y direction offset

    int centerX = 0;              //center rotation point to x
    int centerY = 0;              //center rotation point to y
    Camera camera = new Camera(); //3D transformation helper

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        setDuration(300); //动画时长
        // The final frame stays applied after the run, leaving the view shifted by the full mX, mY
        // offset.
        setFillAfter(true);
        setInterpolator(new LinearInterpolator());
        centerX = width / 2;
        centerY = height / 2;
    }

    public void setmXY(float x, float y)
    {
        mX = x;
        mY = y;
    }

    protected void applyTransformation1(float f, Transformation t)
    {
        Matrix matrix = t.getMatrix();
        matrix.setRotate(360 * f); //360 по спирали
        matrix.setScale(f, f); //масштабирование
        matrix.preTranslate(-centerX, -centerY); //сдвигаем в исходную позицию
        matrix.postTranslate(centerX, centerY); //сдвигаем в обратном направлении
    }

    @Override
    protected void applyTransformation(float f, Transformation t) {
        // The tilt turns negative when either offset is negative.
        int startDeg = 40 * (mX < 0 || mY < 0 ? -1 : 1);//поворот по оси Z
        float startZ = 200.0f;    //величина смещения по оси Z
        float z;
        Matrix matrix = t.getMatrix();
        // Saving and restoring keeps the shared Camera from piling up transforms across frames.
        camera.save();
        // z and r rise linearly to a peak at f = 0.5 and fall back to 0 at f = 1. With startZ 200,
        // f = 0.5 gives z = 100 and f = 0.75 gives z = 50.
        if (f <= 0.5) z = startZ * f;
        else z = startZ - (startZ * f);

        // Unlike z and r, the translation grows for the whole run.
        float x = mX * f;
        float y = mY * f;
        float r;
        if(f<=0.5)
            r = startDeg * f;
        else
            r = startDeg - (startDeg * f);

        camera.translate(x, y, z); //смещаем с изменением положения по оси Z
        camera.rotateZ(r); //поворот по Z
        camera.getMatrix(matrix);
        matrix.preTranslate(-centerX, -centerY); //сдвигаем в исходную позицию
        matrix.postTranslate(centerX, centerY); //сдвигаем в обратном направлении
        camera.restore();
    }

}
