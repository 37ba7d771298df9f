/*
 * Band-passes a series in place by subtracting a 1 Hz smoothed copy from a 300 Hz smoothed copy.
 * Each copy comes from a first-order exponential smoother run forwards and then backwards over the
 * input.
 */
package com.ixmedex.io.util;

import com.ixmedex.io.Constants;

public class PackagingShippingFilter implements Constants, DigitalFilter {
	
	private double A0;
	private double A1;
	private double A2;
	private double B1;
	private double B2;
	
	public PackagingShippingFilter() {

	}
	
	private void lowPassFilter(double freq, SampleSeries input, SampleSeries output) {
		// assumes a fixed sample period of 1/1800 s
		double dT = 1.0 / 1800.0;
		double cutoff = 1/(6.28318*freq);
		// A is the per-sample decay: at 300 Hz, exp(-6.28318*300/1800) is about 0.351.
		float A = (float) Math.exp(-dT/cutoff);
		//first pass forwards
		output.setAt(0, (1-A)*input.getAt(0) ); //assume starting points are 0
		for (int i=1; i<input.getSize();i++) {
			output.setAt(i, A*output.getAt(i-1)+(1-A)*input.getAt(i));
		}
		//second pass backwards
		for (int i=input.getSize()-2;i>=0;i--) {
			output.setAt(i, A*output.getAt(i+1)+(1-A)*output.getAt(i));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ixmedex.io.util.DigitalFilter#FilterForwardAndBack(com.ixmedex.io.util.SampleSeries)
	 */
	public void FilterForwardAndBack(SampleSeries s) {
	
		// Only the size of these holders matters, since lowPassFilter uses its own fixed time
		// step.
		SampleSeries tempOutput = new SampleSeries(s.getSize(), 1.0);
		SampleSeries tempOutputHP = new SampleSeries(s.getSize(), 1.0);

		lowPassFilter(300.0, s, tempOutput); //300Hz		
		lowPassFilter(1.0, s, tempOutputHP); //1Hz		
	
		for (int j=0; j<s.getSize(); j++) {
			s.setAt(j, ( tempOutput.getAt(j) - tempOutputHP.getAt(j) ) );
		}
	}

}
