/*
 * Two-dimensional point with in-place normalization and a signed angle between two vectors.
 */
package com.renriza.photoeditorsdk;

import android.graphics.PointF;

public class Vector2D extends PointF{
    public void normalize(){
        float length_diagonal = (float) Math.sqrt(this.x * this.x + this.y * this.y);
        this.x = this.x / length_diagonal;
        this.y = this.y / length_diagonal;
    }

    /**
     * Normalizes both arguments in place, then returns v2's heading minus v1's in degrees,
     * unwrapped: (1,0) to (0,1) gives 90 - 0 = 90.
     */
    public static float getAngle(Vector2D v1, Vector2D v2){
        v1.normalize();
        v2.normalize();

        double angle_v1 = Math.atan2(v1.y, v1.x);
        double angle_v2 = Math.atan2(v2.y, v2.x);

        float angle_deg = (float)((angle_v2 - angle_v1) * (180/Math.PI));
        return angle_deg;
    }

}
