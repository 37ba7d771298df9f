/*
 * A three-channel SampleSet with channels in the order CRASH_X, CRASH_Y, CRASH_Z.
 */
package com.ixmedex.io;

import com.ixmedex.io.util.SampleSeries;

public class SampleSetB extends SampleSet {
	/**
	 * CRASH_X sits at index 0 here but at 2 in SampleSetA. getChannelByName matches by identity,
	 * not position, so integration can still continue from an A set.
	 */
	public static final ChannelName[] CHANNEL_NAMES = {
			ChannelName.CRASH_X, ChannelName.CRASH_Y, ChannelName.CRASH_Z
	};

	public static int getChannelCount() {
		return CHANNEL_NAMES.length;
	}

	public SampleSetB(int samplingRate, int numSamples) {
		super(samplingRate, numSamples, CHANNEL_NAMES);
	}

	@Override
	protected SampleSet createAnother() {
		return new SampleSetB(getSamplingRate(), getNumSamples());
	}

	public SampleSeries getCrashX() {
		return getChannel(0);
	}

	public SampleSeries getCrashY() {
		return getChannel(1);
	}

	public SampleSeries getCrashZ() {
		return getChannel(2);
	}
}
