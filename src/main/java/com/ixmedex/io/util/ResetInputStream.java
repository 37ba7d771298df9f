package com.ixmedex.io.util;

import com.ixmedex.io.Constants;
import com.ixmedex.io.UnitHeader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Watches a unit file's event area for a reset event header. When a unit is reset while it writes
 * an event, that event's body is cut short and the reset event's header comes next: a word with a
 * reset Code and a Count of 0. The first time such a word is met, ResetException is thrown and
 * nothing is consumed; the next read delivers the word as usual, so the event loop drops the
 * partly read event and parses the reset event. Trace files, which start with the two Witness II
 * bytes, are never checked.
 */
public class ResetInputStream extends FilterInputStream {
	/**
	 * The 12-byte unit header and the 280-byte descriptor come before the events.
	 */
	private static final int EVENT_AREA_START = 12 + 280;

	private final byte[] first = new byte[2];
	private final int[] word = new int[4];
	private int wordCount;
	private int wordNext;
	private long position;

	public ResetInputStream(InputStream input) {
		super(input);
	}

	@Override
	public int read() throws IOException {
		if (wordNext == wordCount) {
			wordNext = 0;
			wordCount = 0;
			if (isEventArea() && (position - EVENT_AREA_START) % 4 == 0) {
				// Each event-area word is looked at before its first byte is delivered.
				while (wordCount < 4) {
					int b = in.read();
					if (b < 0) {
						break;
					}
					word[wordCount++] = b;
				}
				// A reset event is a header with no body: byte 2 is its Code and bytes 0, 1 and 3,
				// LowCount and HighCount, are zero.
				if (wordCount == 4 && word[0] == 0 && word[1] == 0 && word[3] == 0
						&& (byte) word[2] >= Constants.FIRST_RESET_CODE
						&& (byte) word[2] <= Constants.LAST_RESET_CODE) {
					throw new ResetException();
				}
			} else {
				int b = in.read();
				if (b >= 0) {
					word[wordCount++] = b;
				}
			}
			if (wordCount == 0) {
				return -1;
			}
		}
		int b = word[wordNext++];
		if (position < first.length) {
			first[(int) position] = (byte) b;
		}
		position++;
		return b;
	}

	/**
	 * Fills the whole request unless the input ends, so every byte passes the check.
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int done = 0;
		while (done < length) {
			int b = read();
			if (b < 0) {
				return (done == 0) ? -1 : done;
			}
			buffer[offset + done++] = (byte) b;
		}
		return done;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n && read() >= 0) {
			skipped++;
		}
		return skipped;
	}

	private boolean isEventArea() {
		return position >= EVENT_AREA_START
				&& !(first[0] == UnitHeader.WITNESS_II_BYTE1 && first[1] == UnitHeader.WITNESS_II_BYTE2);
	}
}
