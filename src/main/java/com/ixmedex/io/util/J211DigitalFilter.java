package com.ixmedex.io.util;

import com.ixmedex.io.Constants;

public class J211DigitalFilter implements Constants, DigitalFilter {
	
	private double A0;
	private double A1;
	private double A2;
	private double B1;
	private double B2;
	
	public J211DigitalFilter( int nChannelClass, double nSampleRate ) {
		/* Second order low pass coefficients for the given channel class */
		double omega_d = 2.0 * Math.PI * nChannelClass * 2.0775;
		// omega_a is the tangent of half the digital cutoff angle, the prewarp used by the
		// bilinear transform.
		double omega_a = Math.tan(0.5 * omega_d / nSampleRate);
		double denom = 1.0 / (1.0 + ROOT_TWO * omega_a + omega_a * omega_a);

		A0     = omega_a * omega_a * denom;
		A1     = 2.0 * A0;
		A2     = A0;
		B1     = -2.0 * (omega_a * omega_a - 1.0) * denom;
		B2     = (-1.0 + ROOT_TWO * omega_a - omega_a * omega_a) * denom;
	}
	
	/**
	 *Run the input through a J211 filter both forwards and backwards to
	 *eliminate phase lags.
	 * 
	 **/
	public void FilterForwardAndBack(SampleSeries s) {
		/* Use double precision internally */
		int iPadLength = (int) Math.floor( 0.01/s.getSamplePeriod() + 0.5 );

		// The pad covers 0.01 s, rounded to whole samples: 100 samples at 10000 Hz. The series
		// must hold at least that many.
		double[] copyIn = new double[s.getSize()];

		for (int i=0; i<s.getSize(); i++)
			copyIn[i] = s.getAt(i);

		double[] pre = new double[iPadLength];
		for( int i=0; i<iPadLength; i++ ) {
			// The end samples are mirrored and negated about the end value, so each pass starts
			// and ends without a step.
			pre[i]=2*copyIn[0]-copyIn[iPadLength-i-1];
		}

		double[] post = new double[iPadLength];
		for( int i=0; i<iPadLength; i++ ) {
			post[i]=2*copyIn[s.getSize()-1]-copyIn[s.getSize()-1-i];
		}

		int k=0;

		double[] input = new double[2*iPadLength+s.getSize()];
		for( int i=0; i<iPadLength; i++ ) {
			input[k]=pre[i];
			k++;
		}
		for( int i=0; i<s.getSize(); i++ ) {
			input[k]=copyIn[i];
			k++;
		}
		for( int i=0; i<iPadLength; i++ ) {			
			input[k] = post[i];
			k++;
		}
		
		// The extra slot and the zeroed first two entries give the forward pass a zero starting
		// state.
		double[] output = new double[input.length+1];
		
		for( int i=0; i<input.length+1; i++ ) {
			output[i] = 0.0;
		}


		for( int i=2; i<output.length-1; i++ ) {
			output[i] = A0*input[i] + A1*input[i-1] + A2*input[i-2] + B1*output[i-1] + B2*output[i-2];
		}


		// The backward pass writes into input and reads input[i+1] and input[i+2], which are
		// already filtered, so i must run downward.
		for( int i=input.length-3; i>=0; --i ) {
			input[i] = A0*output[i] + A1*output[i+1] + A2*output[i+2] + B1*input[i+1] + B2*input[i+2];
		}
		for( int j=0; j<s.getSize(); j++ ) {
			s.setAt(j, (float)(input[j+iPadLength]) );
		}
	}

}
