/**
 * Places runs of props through GameWorld.addProp, passing the type, then y, then x, then a fourth
 * per-prop value, laid out as a cluster, an even spread, a stacked triangle or a ramp.
 */
public final class RowDrawer
{
    public static void drawCluster(final int x, final int y, final int count, final int ignored) {
        for (int i = 0; i < count; ++i) {
            // Odd props sit 3 below even ones, and the fourth value grows by 32 per prop, so prop
            // 2 gets y, x+2 and 64.
            GameWorld.addProp(502, y + i % 2 * 3, x + i, i << 5);
        }
    }

    public static void drawSpread(final int x1, final int y1, final int x2, final int y2, final int count, final int type) {
        if (count > 1) {
            for (int i = 0; i < count; ++i) {
                // Both endpoints are included: count 3 from x 0 to 10 gives 0, 5, 10. A count of 1
                // or less places one prop at the midpoint.
                final int x = x1 + (x2 - x1) * i / (count - 1);
                GameWorld.addProp(type, y1 + (y2 - y1) * i / (count - 1), x, 0);
            }
        }
        else {
            GameWorld.addProp(type, (y1 + y2) / 2, (x1 + x2) / 2, 0);
        }
    }

    public static void drawTriangle(final int x, final int y, final int count, final int ignored) {
        for (int i = 0; i < count; ++i) {
            for (int j = 0; j < count - i; ++j) {
                GameWorld.addProp(502, y + j * 6 + i * 3, x, i << 5);
            }
        }
    }

    public static void drawRamp(final int x1, final int count, final int y1, final int y2, final int x2, final int startHeight, final int endHeight) {
        for (int i = 0; i < count; ++i) {
            // Divides by count, so the last prop stops one step short of x2, y2.
            final int x = x1 + (x2 - x1) * i / count;
            GameWorld.addProp(551, y1 + (y2 - y1) * i / count, x, startHeight + (endHeight - startHeight) * i / count);
        }
    }
}
