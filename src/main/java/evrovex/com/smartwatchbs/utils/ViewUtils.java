package evrovex.com.smartwatchbs.utils;

public class ViewUtils {
    public static float factor;
    private static final int LocWidth = 240;
    private static final int LocHeight = 320;

    /**
     * Takes the smaller of the two ratios to the 240x320 reference, then scales it to 80%. For
     * 480x800 that is min(2, 2.5) * 0.8 = 1.6.
     */
    public static void calcFactor(int width, int height) {
        factor = (float) width / LocWidth;
        if (factor > ((float) height / LocHeight))
            factor = (float) height / LocHeight;

        factor = factor * 0.8f;
    }

    public static double getFactor() {
        return factor;
    }

    public static float getRedimDimen(int dimen) {
        return dimen * factor;
    }

    /** The angle in -180..180, so 350 degrees is -10. */
    public static float wrapDegrees(float degrees) {
        return (degrees % 360 + 540) % 360 - 180;
    }

    public static int getFixedDimenToPixel(int dimen, int density) {
        return ((int) getRedimDimen(dimen)) * density / 160;
    }
}
