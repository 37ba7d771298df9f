package com.ixmedex.io;

/**
 * The channels of a version 4 trace, in SampleSetC.CHANNEL_NAMES order. values() gives the
 * left-to-right order of the viewer's "Key:" legend.
 */
public enum ChannelName {
	DMM_X("DMM X"),
	DMM_Y("DMM Y"),
	DMM_Z("DMM Z"),
	CRASH_X("Crash X"),
	CRASH_Y("Crash Y"),
	CRASH_Z("Crash Z");

	private final String name;

	ChannelName(String name) {
		this.name = name;
	}

	/**
	 * The display label, such as "Crash X".
	 */
	public String getName() {
		return name;
	}
}
