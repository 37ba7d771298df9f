/*
 * Immutable time-by-value rectangle used as a plot extent: it stores start and end time and min
 * and max value, and caches the span of each axis when built. Windows combine through
 * intersection, union and containment, each returning a new window, and isValid tells whether a
 * result has positive span on both axes.
 */
package com.ixmedex.viewer;

public class DataWindow {
	private final double startTime;
	private final double endTime;
	private final double minValue;
	private final double maxValue;
	
	private final transient double timePeriod;		// endTime - startTime
	private final transient double valueRange;		// maxValue - minValue
	
	public DataWindow() {
		// Inverted window: start and min are the largest double, end and max the most negative, so
		// a union with any window yields that window; both cached spans overflow to negative
		// infinity, so isValid is false.
		this(Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE);
	}
	
	public DataWindow(double startTime, double endTime, double minValue, double maxValue) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.timePeriod = endTime - startTime;
		this.valueRange = maxValue - minValue;
	}
	
	public boolean containsAll(DataWindow window) {
		return window.startTime >= startTime && 
			   window.endTime <= endTime && 
			   window.minValue >= minValue &&
			   window.maxValue <= maxValue;
	}
	
	/**
	 * Keeps the requested span on each axis but slides it inside this window; a span at least as
	 * large as this one's is replaced by this window's whole span. Example: this time 0 to 10,
	 * request 8 to 14 (span 6) runs past the end, so start becomes 10 - 6 = 4, giving 4 to 10.
	 */
	public DataWindow createContained(DataWindow dataWindow) {
		double startTime, timePeriod;
		if (dataWindow.timePeriod >= this.timePeriod) {
			startTime = this.startTime;
			timePeriod = this.timePeriod;
			
		} else {
			timePeriod = dataWindow.timePeriod;
			if (dataWindow.startTime < this.startTime) {
				startTime = this.startTime;
				
			} else if (dataWindow.endTime > this.endTime) {
				startTime = this.endTime - timePeriod;
				
			} else {
				startTime = dataWindow.startTime;
			}
		}

		double minValue, valueRange;
		if (dataWindow.valueRange >= this.valueRange) {
			minValue = this.minValue;
			valueRange = this.valueRange;
			
		} else {
			valueRange = dataWindow.valueRange;
			if (dataWindow.minValue < this.minValue) {
				minValue = this.minValue;
				
			} else if (dataWindow.maxValue > this.maxValue) {
				minValue = this.maxValue - valueRange;
				
			} else {
				minValue = dataWindow.minValue;
			}
		}
		
		return new DataWindow(startTime, startTime+timePeriod, minValue, minValue+valueRange);
	}
	
	/**
	 * Disjoint windows give end below start or max below min, which isValid reports as invalid.
	 */
	public DataWindow createIntersection(DataWindow dataWindow) {
		return new DataWindow(Math.max(this.startTime, dataWindow.getStartTime()), 
							  Math.min(this.endTime, dataWindow.getEndTime()), 
							  Math.max(this.minValue, dataWindow.getMinValue()), 
							  Math.min(this.maxValue, dataWindow.getMaxValue()));
	}
	
	public DataWindow createUnion(DataWindow dataWindow) {
		return new DataWindow(Math.min(this.startTime, dataWindow.getStartTime()), 
							  Math.max(this.endTime, dataWindow.getEndTime()), 
							  Math.min(this.minValue, dataWindow.getMinValue()), 
							  Math.max(this.maxValue, dataWindow.getMaxValue()));
	}
		
	public double getEndTime() {
		return endTime;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public double getStartTime() {
		return startTime;
	}
	
	public double getTimePeriod() {
		return timePeriod;
	}
	
	public double getValueRange() {
		return valueRange;
	}
	
	public boolean isValid() {
		return timePeriod > 0.0 && valueRange > 0.0;
	}
	
	public String toString() {
		return String.format("time %+1.3f to %+1.3f, range %+2.2f to %+2.2f", 
							 startTime, endTime, minValue, maxValue);
	}
}
