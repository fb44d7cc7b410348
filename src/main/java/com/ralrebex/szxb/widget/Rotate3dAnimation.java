package com.ralrebex.szxb.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D flip of a view about its centre, from fromDegrees to toDegrees, built on a Camera. While it
 * turns, the view moves depthZ away from the viewer (reverse: from 0 out to depthZ, as in the
 * first half of a flip) or back in (not reverse: from depthZ to 0, the second half). xAxis turns
 * it about the horizontal axis instead of the vertical one.
 */
public class Rotate3dAnimation extends Animation {
    private final float fromDegrees, toDegrees;
    private final boolean reverse, xAxis;
    private float depthZ = 310f, centerX, centerY;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, boolean reverse, boolean xAxis) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.reverse = reverse;
        this.xAxis = xAxis;
    }

    public void setDepthZ(float depthZ) {
        this.depthZ = depthZ;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0f, 0f, depthZ * (reverse ? interpolatedTime : 1f - interpolatedTime));
        if (xAxis) {
            camera.rotateX(degrees);
        } else {
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
