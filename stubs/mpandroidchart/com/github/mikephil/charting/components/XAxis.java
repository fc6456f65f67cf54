/*
 * Stand-in for MPAndroidChart's XAxis (the library is not served here): where LineChart draws the
 * x values, above the plot unless set to BOTTOM.
 */
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
