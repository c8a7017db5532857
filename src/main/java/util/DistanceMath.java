package util;

public class DistanceMath {

    /**
     * The angle in degrees whose tangent is a / b.
     */
    public static double computeAngle(float a, float b) {
        return Math.toDegrees(Math.atan(a / b));
    }
}
