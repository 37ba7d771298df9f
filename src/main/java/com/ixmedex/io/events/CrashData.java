package com.ixmedex.io.events;

/**
 * Classes that implement this interface are capable of reporting various 
 * values concerning collisions. Note that not all methods are applicable to 
 * implementors, in which case the documentation should make that clear.
 *
 */
public interface CrashData {
    
    
    /**
     * Returns the standard text label associated with this type of event. For
     * instance, if the event resulted from an accident, the text might simply
     * be "accident". If the implementor represents a set of crash related 
     * values, the label <b>should</b> be the same across all enumerations. For
     * instance, this method should always return the label "Accident" if the
     * intent of the implementing class is to represent an accident.
     */
    
    public String getLabel();
    
    /**
     * Returns a text description of the event. This might indicate, for instance,
     * that the collision that occurred was an underrun or overrun.
     */
    
    public String getDescription();
    
    /**
     * Returns the type associated with this set of values.
     */
    
    public int getType();
    
    // the remaining methods are intended only for those classes that represent
    // a collision. Those that do not should document the fact that they throw
    // exceptions, and how often.
    
    /**
     * Return the peak G experienced in the given direction.
     */
    
    public double getPeakG(int direction, int sampleOffset, int samplesPerSecond);
    
    /**
     * Return the delta V experienced in one direction.
     *
     * @param direction index of the axis: 0 forward, 1 right, 2 down
     */
    
    public double getDeltaV(int direction, int sampleOffset, int samplesPerSecond);
    
    /**
     * Return the peak delta V magnitude over all three axes.
     */
    public double getPeakDeltaVSquared(int sampleOffset, int samplesPerSecond)
        ;    

    /**
     * Return the time at which the peak delta V occurred.
     */

    public double getPeakDeltaVSquaredTime()
        ;


}
