/*
 * Turns a sample series into a polyline whose x coordinates are times and whose y coordinates are
 * sample values, and records the value range and time span while building it. The shorter
 * constructors pass their defaults on to the last one, which fixes the default color, scale,
 * offset and label. The changeable settings start equal to those defaults, and reset puts them
 * back. draw only sets the current color and strokes the prebuilt path, so any mapping from time
 * and value to pixels must already be in the transform of the Graphics2D it receives.
 */
package com.ixmedex.viewer;

import com.ixmedex.io.util.SampleSeries;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class ChannelView implements Drawable{
    private Color color;
    private final Color defaultColor;
    
    private final String defaultLabel;
    
    private final int defaultOffset;
    private final float defaultScale;
    
    private final transient double endTime;
    private final double incrementTime;
    private String label;
    
    private final float max;
    
    private final float min;
    
    private final int numSamples;
    
    private int offset;
    
    private final GeneralPath path;
    
    private float scale;
    private final double startTime;
    
    private final double totalTime;
    /**
     * Uses black, scale 1 and offset 0 as the defaults.
     */
    public ChannelView(SampleSeries channel, String label, double viewStartTime, double viewTimeSpan) {
        this(channel, label, viewStartTime, viewTimeSpan, Color.black);
    }
    
    public ChannelView(SampleSeries channel, String label, final double viewStartTime, final double viewTimeSpan, 
                             Color color) {
        this(channel, label, viewStartTime, viewTimeSpan, color, 1, 0);
    }
    
    /**
     * channelSpan is split into length equal steps, and each sample sits at the start of its step;
     * for example, a span of 2.0 with 4 samples gives incrementTime 0.5 and points at start,
     * start+0.5, start+1.0 and start+1.5, while endTime is start+2.0.
     */
    public ChannelView(SampleSeries channel, String label,final double channelStartTime, final double channelSpan, 
                             Color defaultColor, float defaultScale, int defaultOffset) {
        this.defaultLabel = label;
        this.label = label;

        startTime = channelStartTime;
        totalTime = channelSpan;
        endTime = startTime + totalTime;

        this.defaultOffset = defaultOffset;
        this.defaultColor = defaultColor;
        this.defaultScale = defaultScale;

        color = defaultColor;
        scale = defaultScale;
        offset = defaultOffset;

        final int length = channel.getSize();

        int pt;
        double time;
        float val;
        // The first sample sets both extremes and starts the path, so the loop begins at index 1.
        float maxVal, minVal = maxVal = channel.getAt(0);
        
        incrementTime = totalTime / length;
        numSamples = length;
        
        // length+1 is only the starting capacity of the path's point storage.
        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, length+1);
        
        path.moveTo((float) channelStartTime, maxVal);
        
        for (pt = 1; pt < length; pt++) {
            val = channel.getAt(pt);
            
            // A value above the running maximum cannot also be below the running minimum, so
            // else-if still finds both extremes.
            if (maxVal < val)
                maxVal = val;
            else if (minVal > val)
                minVal = val;
            
            time = channelStartTime + pt * incrementTime;
            
            // Times are narrowed to float in the path, while startTime and endTime keep double
            // precision.
            path.lineTo((float) time, val);
            
        }
        
        max = maxVal;
        min = minVal;
        this.path = path;
        
    }
    
    
    @Override
    public void draw(Graphics2D g) {
        g.setColor(color);
        g.draw(path);
    }
    
    public Color getColor() {
        return color;
    }
    
    public Color getDefaultColor() {
        return defaultColor;
    }
    
    public String getDefaultLabel() {
        return defaultLabel;
    }
    
    public int getDefaultOffset() {
        return defaultOffset;
    }
    
    public float getDefaultScale() {
        return defaultScale;
    }
    
    public double getEndTime() {
        return endTime;
    }
    
    public double getIncrementTime() {
        return incrementTime;
    }
    
    public String getLabel() {
        return label;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }
    public int getNumSamples() {
        return numSamples;
    }

    public int getOffset() {
        return offset;
    }
    
    public float getScale() {
        return scale;
    }

    
    public double getStartTime() {
        return startTime;
    }
    
    /**
     * Returns the same value as getIncrementTime.
     */
    public double getTimeIncrement() {
        return incrementTime;
    }
    
    public double getTotalTime() {
        return totalTime;
    }
    
    /**
     * Restores the four changeable display settings to the values fixed at construction.
     */
    public void reset() {
        color = defaultColor;
        scale = defaultScale;
        offset = defaultOffset;
        label = defaultLabel;
    }

    /**
     * @param color the color to set
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }
    /**
     * @param offset the offset to set
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }


    /**
     * @param scale the scale to set
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

}
