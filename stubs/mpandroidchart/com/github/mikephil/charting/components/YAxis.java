/*
 * Stand-in for MPAndroidChart's YAxis (the library is not served here): LineChart draws an
 * enabled axis's value labels on its side of the plot.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
