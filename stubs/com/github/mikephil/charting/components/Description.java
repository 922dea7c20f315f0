// Stand-in for MPAndroidChart's chart description. Written for this build.
package com.github.mikephil.charting.components;

/**
 * The description text of a chart. The stand-in has no text, so only its on/off switch matters.
 */
public class Description extends ComponentBase {
}
