package com.ixmedex.io;

/**
 * In order for entries in DataCache's MRU array to have a key, we need to use a little filename->data
 * structure. This is it.
 */
class CacheItem {
	/**
	 * DataCache matches this key ignoring case.
	 */
	String filename;
	WitnessData data;

	public CacheItem(String filename, WitnessData data) {
		this.filename = filename;
		this.data = data;
	}

	public String getFilename() {
		return filename;
	}

	public WitnessData getData() {
		return data;
	}
}
