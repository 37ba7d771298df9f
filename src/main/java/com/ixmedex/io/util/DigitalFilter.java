package com.ixmedex.io.util;

/**
 * Filters change the series passed in; nothing is returned.
 */
public interface DigitalFilter {
	
	/**
	 *Run the input through a filter both forwards and backwards to
	 *eliminate phase lags.
	 *Should be implemented by individual filters.
	 * 
	 * @param s the SampleSeries to filter in place
	 * 
	 * */
	public void FilterForwardAndBack(SampleSeries s);

}
