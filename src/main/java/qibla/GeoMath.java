/*
 * Computes the initial great-circle bearing from a given latitude and longitude to the Kaaba, in
 * degrees clockwise from true north, using small helpers that take and return degrees instead of
 * radians.
 */
package qibla;

public abstract class GeoMath {
    public static double cosDegrees(double d) {
        return Math.cos(Math.toRadians(d));
    }
    public static double sinDegrees(double d) {
        return Math.sin(Math.toRadians(d));
    }
    public static double tanDegrees(double d) {
        return Math.tan(Math.toRadians(d));
    }
    public static double atan2Degrees(double y, double x) {
        return Math.toDegrees(Math.atan2(y, x));
    }

    public static double qiblaBearing(double locationLat, double locationLng) {
        // Mecca location.
        double kaabaLat = 21.42250833;
        double kaabaLng = 39.82616111;
        double deltaLng = (kaabaLng - locationLng);
        double y = sinDegrees(deltaLng);
        double x = cosDegrees(locationLat) * tanDegrees(kaabaLat)
                - sinDegrees(locationLat) * cosDegrees(deltaLng);
        double bearing = atan2Degrees(y, x);
        // atan2 returns values in (-180, 180], so negative results are shifted into [0, 360), and
        // -45 becomes 315.
        if (!(bearing >= 0.0d)) {
            bearing += 360.0d;
        }
        return bearing;
    }
}
