package util;

public class HitTester {

    /**
     * True when the point (x, y) lies within radius of the centre (cx, cy).
     */
    public static boolean isInCircle(float cx, float cy, float radius, int x, int y) {
        float dx = x - cx;
        float dy = y - cy;
        return dx * dx + dy * dy <= radius * radius;
    }
}
