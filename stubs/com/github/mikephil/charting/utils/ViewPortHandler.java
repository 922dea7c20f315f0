// Stand-in for MPAndroidChart's view port handler. Written for this build.
package com.github.mikephil.charting.utils;

/**
 * The area of a chart the data is drawn in. Handed to value formatters, which here don't ask it
 * anything.
 */
public class ViewPortHandler {
}
