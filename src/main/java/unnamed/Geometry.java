/*
 * Returns whether two axis-aligned rectangles overlap; a rectangle with zero or negative size
 * never overlaps.
 */
package unnamed;

public final class Geometry {

    public static final boolean intersects(int xA, int yA, int wA, int hA, int xB, int yB, int wB, int hB) {
        if (wA > 0 && hA > 0 && wB > 0 && hB > 0) {
            return xA < xB + wB && xB < xA + wA && yA < yB + hB && yB < yA + hA;
        }
        return false;
    }
}
