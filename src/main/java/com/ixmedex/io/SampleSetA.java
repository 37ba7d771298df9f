/*
 * A four-channel SampleSet with channels in the order DMM_X, DMM_Y, CRASH_X, CRASH_Y.
 */
package com.ixmedex.io;

import com.ixmedex.io.util.SampleSeries;

public class SampleSetA extends SampleSet {
	public static final ChannelName[] CHANNEL_NAMES = {
			ChannelName.DMM_X, ChannelName.DMM_Y, ChannelName.CRASH_X,
			ChannelName.CRASH_Y
	};

	public static int getChannelCount() {
		return CHANNEL_NAMES.length;
	}

	public SampleSetA(int samplingRate, int numSamples) {
		super(samplingRate, numSamples, CHANNEL_NAMES);
	}

	/**
	 * Gives createIntegratedSet a new set of the same rate and length to fill.
	 */
	@Override
	protected SampleSet createAnother() {
		return new SampleSetA(getSamplingRate(), getNumSamples());
	}

	/**
	 * The getters read by position, so reordering CHANNEL_NAMES changes what they return.
	 */
	public SampleSeries getCrashX() {
		return getChannel(2);
	}

	public SampleSeries getCrashY() {
		return getChannel(3);
	}

	public SampleSeries getDmmX() {
		return getChannel(0);
	}

	public SampleSeries getDmmY() {
		return getChannel(1);
	}
}
