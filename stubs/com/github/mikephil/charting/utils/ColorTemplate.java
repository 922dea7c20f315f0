// Stand-in for MPAndroidChart's colour templates. Written for this build; the palettes are
// this stand-in's own.
package com.github.mikephil.charting.utils;

/**
 * Ready-made colour palettes of five colours each, and colour helpers.
 */
public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            rgb("#B5E48C"), rgb("#FFE66D"), rgb("#FFB870"), rgb("#8ECAE6"), rgb("#FF9AA2")
    };
    public static final int[] JOYFUL_COLORS = {
            rgb("#E63946"), rgb("#F4A261"), rgb("#E9C46A"), rgb("#2A9D8F"), rgb("#457B9D")
    };
    public static final int[] COLORFUL_COLORS = {
            rgb("#D62828"), rgb("#F77F00"), rgb("#FCBF49"), rgb("#06D6A0"), rgb("#118AB2")
    };
    public static final int[] LIBERTY_COLORS = {
            rgb("#CDEAC0"), rgb("#A0C4FF"), rgb("#BDB2FF"), rgb("#FFC6FF"), rgb("#9BF6FF")
    };
    public static final int[] PASTEL_COLORS = {
            rgb("#FFADAD"), rgb("#FFD6A5"), rgb("#FDFFB6"), rgb("#CAFFBF"), rgb("#BDE0FE")
    };

    /**
     * Android's light holo blue.
     */
    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }

    /**
     * Parses "#RRGGBB" (opaque) or "#AARRGGBB".
     */
    public static int rgb(String hex) {
        String digits = hex.startsWith("#") ? hex.substring(1) : hex;
        long value = Long.parseLong(digits, 16);
        if (digits.length() <= 6) {
            value |= 0xFF000000L;
        }
        return (int) value;
    }
}
