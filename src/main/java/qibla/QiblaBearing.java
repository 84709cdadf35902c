package qibla;

public abstract class QiblaBearing {
    /**
     * Same result as GeoMath.qiblaBearing, in degrees from north.
     */
    public static double bearing(double locationLat, double locationLng) {
        return GeoMath.qiblaBearing(locationLat, locationLng);
    }
}
