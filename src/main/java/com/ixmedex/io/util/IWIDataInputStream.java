/*
 * Reads binary numbers from the wrapped stream one byte at a time, mostly least-significant-byte
 * first, which DataInputStream's own readers do not offer. Each reader pulls a fixed count of
 * bytes and throws EOFException if any read returns -1. It then builds the value by shifting the
 * bytes in from the last one read to the first. The float reader reuses the unsigned 32-bit
 * reader, readUnsignedInt is the only big-endian reader and logs what it reads, and skipFully
 * skips an exact byte count or fails.
 */
package com.ixmedex.io.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class IWIDataInputStream extends DataInputStream {
	
	private static Logger logger = Logger.getLogger(IWIDataInputStream.class);
	
	public IWIDataInputStream(InputStream stream) {
		super(stream);
	}

	/**
	 * Functions to read PC format ( least significant byte first )
	 */
	public double readDoubleSwapEndian() throws IOException {
		int[] data = new int[8];

		for (int i=0; i<8; i++) {
			data[i] = in.read();
			if (data[i]==-1)
				throw new EOFException();
		}

		long l = 0;
		for (int i=7; i>=0; --i)
			l = (l<<8) | (data[i] & 0xff);

		return Double.longBitsToDouble(l);
	}


	public float readFloatSwapEndian() throws IOException {
		// The cast keeps the low 32 bits, so the float's bit pattern passes through unchanged even
		// when the unsigned value is above Integer.MAX_VALUE.
		return Float.intBitsToFloat((int) readUnsignedIntSwapEndian());
	}
	
	public int readIntSwapEndian() throws IOException {
		
		int[] data = new int[4];

		for (int i=0; i<4; i++) {
			data[i] = in.read();
			if (data[i]==-1)
				throw new EOFException();
		}

		int l = 0;
		// Walking from the last byte down puts it in the top bits: bytes 01 02 00 00 give 0x0201,
		// that is 513.
		for (int i=3; i>=0; --i)
			l = (l<<8) | (data[i] & 0xff);

		return l;
	}


	public short readShortSwapEndian() throws IOException {
		
		int[] data = new int[2];

		for (int i=0; i<2; i++) {
			data[i] = in.read();
			if (data[i]==-1)
				throw new EOFException();
		}

		int l = 0;
		for (int i=1; i>=0; --i)
			l = (l<<8) | (data[i] & 0xff);

		// The cast makes the result signed: bytes FF FF build 65535, which becomes -1.
		return (short) (l);
	}
	
	/**
	 * Unlike the SwapEndian reads, this takes the most significant byte first. Returned as a long,
	 * like readUnsignedIntSwapEndian, so FF FF FF FF gives 4294967295.
	 */
	public long readUnsignedInt() throws IOException {
		long[] data = new long[4];

		for (int i=0; i<4; i++) {
			data[i] = in.read();
			logger.debug("data["+i+"] = "+data[i]);
			if (data[i]==-1)
				throw new EOFException();
		}

		long value = 0;
		for (int i=0; i<4; i++)
			value = (value<<8) | (data[i] & 0xff);
		
		logger.info("value = "+value);
		if (value<0)
			throw new IOException("internal error: encountered signed/unsigned long");

		return value;
	}

	public long readUnsignedIntSwapEndian() throws IOException {
		int[] data = new int[4];

		for (int i=0; i<4; i++) {
			data[i] = in.read();
			if (data[i]==-1)
				throw new EOFException();
		}

		long l = 0;
		for (int i=3; i>=0; --i)
			l = (l<<8) | (data[i] & 0x00ff);

		if (l<0)
			throw new IOException("internal error: encountered signed/unsigned long");
		
		return l;
	}
	public int readUnsignedShortSwapEndian() throws IOException {
		int[] data = new int[2];

		for (int i=0; i<2; i++) {
			data[i] = in.read();
			if (data[i]==-1)
				throw new EOFException();
		}

		int l = 0;
		// With no cast here, bytes FF FF stay 65535.
		for (int i=1; i>=0; --i)
			l = (l<<8) | (data[i] & 0xff);

		if (l<0)
			throw new IOException("internal error: encountered signed/unsigned long");
		
		return l;		
	}


	public void skipFully(long numToSkip) throws IOException {
		long remaining = numToSkip;
		
		while (remaining>0) {
			// skip may move fewer bytes than asked, so the loop repeats; a zero or negative result
			// is taken as end of stream, which also keeps the loop from running forever.
			long skipped = skip(remaining);
			if (skipped<=0)
				throw new EOFException();
			remaining-=skipped;
		}
	}
}
