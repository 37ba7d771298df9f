/*
 * Six-channel sample set whose channel order is fixed by CHANNEL_NAMES, three DMM axes then three
 * CRASH axes, with named getters mapping to those indices and createAnother building a new set of
 * the same rate and sample count.
 */
package com.ixmedex.io;

import com.ixmedex.io.util.SampleSeries;

/**
 * SampleSet with channels DMM_X, DMM_Y, DMM_Z, CRASH_X, CRASH_Y, CRASH_Z
 */
public class SampleSetC extends SampleSet {
    public static final ChannelName[] CHANNEL_NAMES =
        {ChannelName.DMM_X, ChannelName.DMM_Y, ChannelName.DMM_Z,
         ChannelName.CRASH_X, ChannelName.CRASH_Y, ChannelName.CRASH_Z};

    public static int getChannelCount() { return CHANNEL_NAMES.length; }

    public SampleSetC(int samplingRate, int numSamples) {
        super(samplingRate, numSamples, CHANNEL_NAMES);
    }

    @Override
    public SampleSet createAnother() { return new SampleSetC(getSamplingRate(), getNumSamples()); }
    /**
     * Indices must match the CHANNEL_NAMES order given to the superclass.
     */
    public SampleSeries getCrashX() { return getChannel(3); }
    public SampleSeries getCrashY() { return getChannel(4); }
    public SampleSeries getCrashZ() { return getChannel(5); }
    public SampleSeries getDmmX() { return getChannel(0); }
    public SampleSeries getDmmY() { return getChannel(1); }
    public SampleSeries getDmmZ() { return getChannel(2); }
}
