package com.ixmedex.io;

import com.ixmedex.io.util.SampleSeries;

/**
 * A set of named channels, all holding the same number of samples taken at the same sampling rate.
 */
public abstract class SampleSet {
	private final ChannelName[] channelNames;
	private final SampleSeries[] channels;
	private final int numSamples;
	private final int samplingRate;
	private final transient double totalTime;

	/**
	 * Channel i gets its own series of numSamples at samplingRate.
	 */
	protected SampleSet(int samplingRate, int numSamples, ChannelName... channelNames) {
		this.samplingRate = samplingRate;
		this.numSamples = numSamples;

		this.channelNames = new ChannelName[channelNames.length];
		this.channels = new SampleSeries[channelNames.length];

		int i = 0;
		for (ChannelName channelName : channelNames) {
			this.channelNames[i] = channelName;
			channels[i] = new SampleSeries(numSamples, samplingRate);

			i++;
		}

		// The double cast avoids integer division: 1000 samples at 400 gives 2.5, not 2. A zero
		// rate gives Infinity or NaN and no exception.
		totalTime = (double) numSamples / samplingRate;
	}

	protected abstract SampleSet createAnother();

	/**
	 * Returns a new set of the same type and shape with each channel integrated from g into m/s.
	 * Each channel starts from the last sample of the same-named channel in last, or from 0 when
	 * last is null or lacks that name.
	 */
	public SampleSet createIntegratedSet(SampleSet last) {
		SampleSet ss = createAnother();

		int numChannels = ss.getNumChannels();
		int numLastSamples = (last != null) ? last.getNumSamples() : 0;

		for (int i = 0; i < numChannels; i++) {
			ChannelName name = getChannelName(i);
			SampleSeries channel = (last != null) ? last.getChannelByName(name) : null;
			// continue the integration from the last value of the matching channel in the previous set
			float lastValue = (channel != null) ? channel.getAt(numLastSamples - 1) : 0F;

			SampleSeries.integrate(getChannel(i), ss.getChannel(i),
					TraceEventDataV4.G_IN_METERS_PER_SECOND_SQUARED, lastValue);
		}

		return ss;
	}

	public SampleSeries getChannel(int index) {
		return channels[index];
	}

	public ChannelName getChannelName(int index) {
		return channelNames[index];
	}

	public SampleSeries getChannelByName(ChannelName name) {
		int numChannels = getNumChannels();

		for (int i = 0; i < numChannels; i++) {
			// Names are compared by reference. The first match is returned, and null if none
			// matches.
			if (getChannelName(i) == name) {
				return getChannel(i);
			}
		}

		return null;
	}

	public int getNumChannels() {
		return channels.length;
	}

	public int getNumSamples() {
		return numSamples;
	}

	public int getSamplingRate() {
		return samplingRate;
	}

	public double getTotalTime() {
		return totalTime;
	}
}
