/*
 * Callback contract through which a chart reports its selected time span and reads or sets each
 * trace's zero offset and slope.
 */
package com.ixmedex.viewer;

public interface ChartListener {
    
    public void setTimeSpan(double startTime, double stopTime);
    
    public void setZeroOffset(int i, double offset, double slope);
    
    public double getZeroOffset(int i);
    
    public double getZeroSlope(int i);
}
