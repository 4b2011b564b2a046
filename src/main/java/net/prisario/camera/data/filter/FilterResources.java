/*
 * Two parallel arrays map a filter index to its label string and its tab icon. Both getters index
 * the arrays directly, so an index outside 0..24 throws ArrayIndexOutOfBoundsException. Adding a
 * filter means extending NAMES, ICONS and CameraEngine's FILTERS at the same position.
 */
package net.prisario.camera.data.filter;

import camera.lggnine.paulolw.R;

/**
 * Names and tab icons of the 25 filters, in the order of CameraEngine's colour table: 0 is the
 * plain preview, 1 the beauty filter.
 */
public class FilterResources {
    /**
     * Position i here must match position i of ICONS and of the colour table; a mismatch shows one
     * filter's name over another filter's look.
     */
    private static final int[] NAMES = {R.string.filter_normal, R.string.filter_beauty, R.string.filter_mono,
            R.string.filter_sepia, R.string.filter_warm, R.string.filter_cool, R.string.filter_vivid,
            R.string.filter_faded, R.string.filter_noir, R.string.filter_vintage, R.string.filter_rose,
            R.string.filter_fresh, R.string.filter_ocean, R.string.filter_sunset, R.string.filter_bright,
            R.string.filter_moody, R.string.filter_dramatic, R.string.filter_soft, R.string.filter_pastel,
            R.string.filter_golden, R.string.filter_teal, R.string.filter_violet, R.string.filter_forest,
            R.string.filter_negative, R.string.filter_cyanotype};

    private static final int[] ICONS = {R.drawable.filter_normal, R.drawable.filter_beauty, R.drawable.filter_mono,
            R.drawable.filter_sepia, R.drawable.filter_warm, R.drawable.filter_cool, R.drawable.filter_vivid,
            R.drawable.filter_faded, R.drawable.filter_noir, R.drawable.filter_vintage, R.drawable.filter_rose,
            R.drawable.filter_fresh, R.drawable.filter_ocean, R.drawable.filter_sunset, R.drawable.filter_bright,
            R.drawable.filter_moody, R.drawable.filter_dramatic, R.drawable.filter_soft, R.drawable.filter_pastel,
            R.drawable.filter_golden, R.drawable.filter_teal, R.drawable.filter_violet, R.drawable.filter_forest,
            R.drawable.filter_negative, R.drawable.filter_cyanotype};

    /**
     * There is no bounds check: callers pass an index such as EffectSettings.getFilter(), whose
     * stored value defaults to 0.
     */
    public static int getNameRes(int filter) {
        return NAMES[filter];
    }

    public static int getIconRes(int filter) {
        return ICONS[filter];
    }
}
