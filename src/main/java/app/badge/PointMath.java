/*
 * Static geometry helpers on PointF, with no shared state: angle shifting by quadrant,
 * radian-to-degree conversion, distance, quadrant classification, and the two endpoints around a
 * centre along a slope.
 */
package app.badge;

import android.graphics.PointF;

import java.util.List;

/**
 * @Description 点与角度的几何计算
 * @File PointMath.java
 */

public class PointMath {

    public static double adjustAngle(double originalAngle, int targetQuadrant) {
        double result = originalAngle;
        // Example: -0.3 rad with targetQuadrant 3 becomes -0.3 + π/2 + π ≈ 4.41 rad.
        if (originalAngle < 0) {
            result += Math.PI / 2;
        }
        int quadrantOffset = targetQuadrant - 1;
        result += quadrantOffset * (Math.PI / 2);
        return result;
    }

    public static double radiansToDegrees(double radians) {
        // π becomes 180.
        return radians / (Math.PI * 2) * 360;
    }

    public static void addEndpoints(PointF center, float radius, Double slope, List<PointF> endPoints) {
        float offsetX = 0;
        float offsetY = 0;
        // A null slope gives points offset horizontally by radius. Slope 1 with radius 10 gives an
        // offset of about (7.07, 7.07).
        if (slope != null) {
            double radians = (float) Math.atan(slope);
            offsetX = (float) (Math.cos(radians) * radius);
            offsetY = (float) (Math.sin(radians) * radius);
        } else {
            offsetX = radius;
        }
        // The points are symmetric about the centre, and the positive offset is added first.
        PointF point1 = new PointF(center.x + offsetX, center.y + offsetY);
        PointF point2 = new PointF(center.x - offsetX, center.y - offsetY);
        endPoints.add(point1);
        endPoints.add(point2);
    }

    public static float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    public static int quadrant(PointF origin, PointF point) {
        // The numbering is the code's own: a point with a greater y maps to 1 (left) or 2 (right),
        // a smaller y to 4 (left) or 3 (right). A shared x or y returns -1.
        if (origin.x > point.x && origin.y > point.y) {
            return 4;
        }
        if (origin.x > point.x && origin.y < point.y) {
            return 1;
        }
        if (origin.x < point.x && origin.y > point.y) {
            return 3;
        }
        if (origin.x < point.x && origin.y < point.y) {
            return 2;
        }
        return -1;
    }
}
