package com.ixmedex.io.util;

public class SampleSeries {
	private final float[] data;
	/**
	 * Only setAt updates these. They start at the opposite limits, so an untouched series reports
	 * min MAX_VALUE and max -MAX_VALUE.
	 */
	private transient float max,  min;
	private final double samplingRate;
	private final transient double samplePeriod;

	/**
	 * A static function. Integrates a SampleSeries into the output SampleSeries
	 * with an integration constant of zero.
	 * 
	 * @param inputArray - SampleSeries
	 * @param outputSeries
	 * @param scale
	 */
	public static void integrate(SampleSeries inputArray, SampleSeries outputSeries, double scale) {
		integrate( inputArray, outputSeries, scale, 0.0 );
	}

	/**
	 * Integrates a SampleSeries using the supplied
	 * parameters to determine the integration.
	 * 
	 * @param inputArray
	 * @param outputSeries
	 * @param scale
	 * @param integrationConstant
	 */
	public static void integrate(SampleSeries inputArray, SampleSeries outputSeries, double scale, double integrationConstant) {
		/* Running sum: x[0] = k + dt*scale*v[0], x[i] = x[i-1] + dt*scale*v[i] */
		double samplePeriod = inputArray.getSamplePeriod();
		// Exact double comparison, so both series must be built from the same rate.
		if (outputSeries.getSamplePeriod() != samplePeriod) {
			throw(new IllegalArgumentException("output object has wrong sampling rate"));
		}
		// Each value adds to the one before it, so the order matters. Example: period 0.001, scale
		// 1, and input 2 throughout give 0.002, 0.004, 0.006.
		outputSeries.setAt(0, (float)(samplePeriod*scale*inputArray.getAt(0) + integrationConstant));
		for (int i=1; i<inputArray.getSize(); i++) {
			outputSeries.setAt(i, (float)(samplePeriod*scale*inputArray.getAt(i) + outputSeries.getAt(i-1)));
		}
	} // integrate

	/**
	 * First constructor, takes the number of samples and the rate
	 * @param numberOfSamples
	 * @param samplingRateInputHz
	 * @throws IllegalArgumentException
	 */
	public SampleSeries(int numberOfSamples, double samplingRateInputHz) throws IllegalArgumentException {
		if (numberOfSamples<0) {
			throw(new IllegalArgumentException(String.format("numSamples is %d instead of non-negative", numberOfSamples)));
		}
		samplingRate = samplingRateInputHz;
		samplePeriod = 1.0/samplingRate;
		data = new float[numberOfSamples];
		max = -Float.MAX_VALUE;
		min = Float.MAX_VALUE;
	}


	/**
	 * Calculate the largest float between two sample positions
	 * 
	 * @param startPoint
	 * @param endPoint
	 * @return
	 */
	public float calculateMax(int startPoint, int endPoint) {
		
		float temp;
		// Indices are not clamped here, so out-of-range indices throw. If start is greater than
		// end, this returns -MAX_VALUE.
		float max = -Float.MAX_VALUE;

		for (int i=startPoint; i<=endPoint; i++) {
			temp = data[i];
			if (max<temp)
				max = temp;
		}
		
		return max;
		
	} // calculateMax

	/**
	 * Finds and returns the smallest float between two sample positions
	 * 
	 * @param startPoint
	 * @param endPoint
	 * @return
	 */
	public float calculateMin(int startPoint, int endPoint) {
		float temp;
		float min = Float.MAX_VALUE;

		for (int i=startPoint; i<=endPoint; i++) {
			temp = data[i];
			if (min>temp)
				min = temp;
		}		
		
		return min;
		
	} // calculateMin


	/**
	 * calculateRange() - simultaneously calculates
	 * max (pointer[1]) and min (pointer[0]) between two sample positions
	 * If null was passed as pointer, one is allocated. 
	 * @param startPoint
	 * @param endPoint
	 * @param pointer
	 * @return pointer[0] - min, [1] - max
	 */
	public float[] calculateRange(int startPoint, int endPoint, float[] pointer) {
		float min, max, temp;
		float[] range;

		// A passed array seeds min and max, so one array can gather the range over several calls.
		if (pointer!=null) {
			range = pointer;
			min = range[0];
			max = range[1];
		}
		else {
			min = Float.MAX_VALUE;
			max = -Float.MAX_VALUE;
			range = new float[2];
		}
		
		if (endPoint<0 || startPoint>=data.length) // skip loop on empty ranges
			;
		else {
			if (startPoint<0) // startPoint protection
				startPoint = 0;
			if (endPoint>=data.length) // endPoint protection
				endPoint = data.length-1;
			for (int i=startPoint; i<=endPoint; i++) {
				temp = data[i];
				if (max<temp)
					max = temp;
				if (min>temp)
					min = temp;
			}
		}
		
		range[0] = min;
		range[1] = max;
		return range;

	}

	/**
	 * Sums all the samples between startPoint and endPoint
	 * 
	 * @param startPoint
	 * @param endPoint
	 * @return
	 */
	public double summateValues(int startPoint, int endPoint) {
		double sum = 0.0;
		float temp;

		// Indices are clamped to the data. If start ends up greater than end, the sum is 0.
		if (startPoint<0) // startPoint protection
			startPoint = 0;
		if (endPoint>=data.length) // endPoint protection
			endPoint = data.length-1;

		for (int i=startPoint; i<=endPoint; i++) {
			temp = data[i];
			sum += temp;
		}
		return sum;
	}


	/**
	 * calculateRange() - simultaneously calculates
	 * max (pointer[1]) and min (pointer[0]) between two time points
	 * 
	 * @param startTime
	 * @param endTime
	 * @param pointer
	 * @return
	 */
	public float[] calculateRange(double startTime, double endTime, float[] pointer) {
		// Times become indices by truncation: 0.0159 s at 1000 Hz is sample 15.
		int startPoint = (int) (startTime/samplePeriod);
		int endPoint = (int) (endTime/samplePeriod);
		return calculateRange(startPoint, endPoint, pointer);
	}


	/**
	 * Sums all the samples between startTime and endTime
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public double summateValues(double startTime, double endTime) {
		int startPoint = (int) (startTime/samplePeriod);
		int endPoint = (int) (endTime/samplePeriod);
		return summateValues(startPoint, endPoint);
	}


	public float getAt(int i) throws ArrayIndexOutOfBoundsException {
		return data[i];
	}

	public float getMax() {
		return max;
	}

	public float getMin() {
		return min;
	}

	public double getSamplePeriod() {
		return samplePeriod;
	}

	public double getSampleRate() {
		return samplingRate;
	}

	public int getSize() {
		return data.length;
	}
	/**
	 * Stores a sample and updates the running min and max values
	 * 
	 * @param i
	 * @param val
	 * @throws ArrayIndexOutOfBoundsException
	 */

	public void setAt(int i, float val) throws ArrayIndexOutOfBoundsException {
		data[i] = val;
		// Only widens the extremes. Overwriting the current max with a smaller value leaves max
		// unchanged.
		if (min>val)
			min = val;
		if (max<val)
			max = val;
	}
}
