/*
 * Stand-in for MPAndroidChart's LineData (the library is not served here): the data set that
 * LineChart draws.
 */
package com.github.mikephil.charting.data;

public class LineData {
    private final LineDataSet dataSet;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSet() {
        return dataSet;
    }
}
