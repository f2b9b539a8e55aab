// Stand-in for the unserved plainpie library: an Animation that grows the PieView's drawn angle
// from 0 to the angle of its percentage.
package az.plainpie.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import az.plainpie.PieView;

public class PieAngleAnimation extends Animation {

    private final PieView pieView;
    private final float targetAngle;

    public PieAngleAnimation(PieView pieView) {
        this.pieView = pieView;
        this.targetAngle = pieView.getPercentage() * 3.6f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        pieView.setPieAngle(targetAngle * interpolatedTime);
    }
}
