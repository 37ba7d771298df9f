package com.ixmedex.io;

/**
 * This is just a simple MRU that attempts to cache the file data of the last
 * ITEMS files accessed.
 */
class DataCache {
	/**
	 * Once three files are cached, each add drops the least recently used one.
	 */
	private static final int ITEMS = 3;

	private CacheItem mru[];

	public DataCache() {
		mru = new CacheItem[ITEMS];
	}

	/**
	 * If the specified filename is in the cache, the data is returned; otherwise, null is returned.
	 */
	public synchronized WitnessData lookup(String filename) {
		for (int i = 0; i < mru.length; i++) {
			if ((mru[i] != null) && mru[i].getFilename().equalsIgnoreCase(filename)) {
				// A hit moves to the front and the entries ahead of it shift back one. A hit at
				// index 2 of [A,B,C] gives [C,A,B].
				if (i != 0) {
					// Move this entry to the front (set mru[0]=mru[i]), and shift the others back 1
					CacheItem[] new_mru = new CacheItem[mru.length];
					new_mru[0] = mru[i];

					int index = 1;
					for (int j = 0; j < mru.length; j++) {
						if (j != i) {
							new_mru[index] = mru[j];
							index++;
						}
					}

					mru = new_mru;
				}

				return mru[0].getData();
			}
		}

		// Not cached
		return null;
	}

	/**
	 * This adds the specified data (or rather, the cache item representing this data) to the cache, making
	 * it the most recently used item.
	 */
	public synchronized void add(String filename, WitnessData data) {
		// The last slot is overwritten. An empty slot 0 means the cache is empty, so there is
		// nothing to shift. The filename is not checked for an earlier copy, and lookup finds the
		// newer copy first.
		if (mru[0] != null) {
			for (int i = mru.length - 1; i > 0; i--) {
				mru[i] = mru[i - 1];
			}
		}

		mru[0] = new CacheItem(filename, data);
	}
}
