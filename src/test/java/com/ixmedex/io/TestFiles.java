package com.ixmedex.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Builds unit files and traces in the byte layouts the readers read (little-endian unless asked).
 */
public final class TestFiles {
	/** OLE day number of 2020-01-01 00:00 UTC; event times count half-seconds from it. */
	public static final double CAL_DATE = 43831.0;
	/** Raw temperature count that reads as about 20 degrees Celsius. */
	public static final int TEMPERATURE_20C = 2793;
	public static final int ZERO = 2048;
	public static final int ZERO16 = 32768;
	/** 12-bit counts of a 10 g step on a 60 g unit (60 / 2048 g per count). */
	public static final int TEN_G = 341;

	/** A byte writer, little-endian unless bigEndian is set. */
	public static final class Bytes {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private boolean bigEndian;

		public Bytes u8(int v) {
			out.write(v);
			return this;
		}

		public Bytes u16(int v) {
			return bigEndian ? u8(v >> 8).u8(v) : u8(v).u8(v >> 8);
		}

		public Bytes u32(long v) {
			return bigEndian ? u16((int) (v >> 16)).u16((int) v) : u16((int) v).u16((int) (v >> 16));
		}

		public Bytes f32(float v) {
			return u32(Float.floatToIntBits(v) & 0xffffffffL);
		}

		public Bytes f64(double v) {
			long bits = Double.doubleToLongBits(v);
			return bigEndian ? u32(bits >>> 32).u32(bits) : u32(bits).u32(bits >>> 32);
		}

		public Bytes text(String s, int size) {
			out.write(Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), size), 0, size);
			return this;
		}

		/** Zero bytes up to the absolute offset. */
		public Bytes padTo(int offset) {
			while (out.size() < offset) {
				out.write(0);
			}
			return this;
		}

		public byte[] bytes() {
			return out.toByteArray();
		}
	}

	/**
	 * Unit header and descriptor: full thresholds 20/10/5 g, note thresholds 2/1/0.5 g, sensor
	 * type 1, no rotation, calibrated at CAL_DATE.
	 */
	public static Bytes unit(String revision, int sensors, boolean hardwareFormat) {
		Bytes b = new Bytes().text(revision, 2).text("SN001234", 8).u16(0);
		b.text("Acme Freight", 32).text("Truck", 24).text("T-17", 24).text("Volvo", 24).text("LIC-42", 24)
				.text("VNL", 24).text("1HGCM82633A004352", 24).text("J. Fitter", 24);
		b.bigEndian = hardwareFormat;
		b.u32(2008).u32(200 << 20 | 100 << 10 | 50).u32(0x10 | sensors).u32(0).f64(CAL_DATE - 10).f64(CAL_DATE);
		b.f32(0).f32(0).f32(0).u32(20 << 20 | 10 << 10 | 5);
		for (int i = 0; i < 6; i++) {
			b.f32(0);
		}
		b.u32(3L << 16 | 9).u32(0);
		b.bigEndian = false;
		return b;
	}

	/** A non-real-time-clock event header: count words of body after it. */
	public static Bytes event(Bytes b, int code, int count, long halfSeconds) {
		return b.u32((long) (count >> 16 & 0xff) << 24 | code << 16 | count & 0xffff).u32(halfSeconds);
	}

	/** A real-time-clock event header: the count word, then UTC {yy, MM, dd, hh, mm, ss} in BCD. */
	public static Bytes event(Bytes b, int code, int count, int[] utc) {
		b.u32((long) (count >> 16 & 0xff) << 24 | code << 16 | count & 0xffff);
		int[] order = { utc[4], utc[5], 0, 0, utc[0], utc[1], utc[2], utc[3] };
		for (int value : order) {
			b.u8(value / 10 << 4 | value % 10);
		}
		return b;
	}

	/**
	 * A 16-bit full crash event (code 0xff) of a real-time-clock unit: six zeros and two
	 * temperatures, then samples[i][sensor] two values a word, the second first. declaredWords
	 * may promise more value words than follow.
	 */
	public static Bytes crash16(Bytes b, int[] utc, int[][] samples, int declaredWords) {
		event(b, 0xff, 4 + declaredWords, utc);
		for (int i = 0; i < 6; i++) {
			b.u16(ZERO16);
		}
		b.u16(TEMPERATURE_20C << 4).u16(TEMPERATURE_20C << 4);
		int[] values = Arrays.stream(samples).flatMapToInt(Arrays::stream).toArray();
		for (int i = 0; i < values.length; i += 2) {
			b.u16(values[i + 1]).u16(values[i]);
		}
		return b;
	}

	/**
	 * A 12-bit full crash event (code 0xff): zero set, then sample sets of samples[i][sensor]. Its
	 * header counts words, so a reader cut short by body may be given fewer sample sets than
	 * declared by passing declaredSets.
	 */
	public static Bytes crash(Bytes b, long halfSeconds, int sensors, int[][] samples, int declaredSets) {
		int perSet = 24 / sensors;
		int[] zeros = { ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, TEMPERATURE_20C, 0 };
		event(b, 0xff, 3 + 9 * declaredSets, halfSeconds);
		pack(b, zeros);
		for (int set = 0; set * perSet < samples.length; set++) {
			int[] values = new int[24];
			for (int k = 0; k < perSet; k++) {
				for (int s = 0; s < sensors; s++) {
					values[k * sensors + s] = samples[set * perSet + k][s];
				}
			}
			for (int group = 0; group < 3; group++) {
				pack(b, Arrays.copyOfRange(values, group * 8, group * 8 + 8));
			}
		}
		return b;
	}

	public static Bytes crash(Bytes b, long halfSeconds, int sensors, int[][] samples) {
		return crash(b, halfSeconds, sensors, samples, samples.length / (24 / sensors));
	}

	/** Eight 12-bit values, most significant first, in three little-endian words. */
	private static void pack(Bytes b, int[] v) {
		b.u32((long) v[0] << 20 | v[1] << 8 | v[2] >> 4);
		b.u32((long) (v[2] & 0xf) << 28 | v[3] << 16 | v[4] << 4 | v[5] >> 8);
		b.u32((long) (v[5] & 0xff) << 24 | v[6] << 12 | v[7]);
	}

	/**
	 * numSamples flat samples at ZERO with a step of step counts on sensor 0 and 1 (X and Y) from
	 * sample from to sample to (exclusive).
	 */
	public static int[][] pulse(int numSamples, int sensors, int from, int to, int step) {
		int[][] samples = new int[numSamples][sensors];
		for (int[] sample : samples) {
			Arrays.fill(sample, ZERO);
		}
		for (int i = from; i < to; i++) {
			samples[i][0] += step;
			samples[i][1] += step;
		}
		return samples;
	}

	/** A unit of 6 sensors whose one crash is 72 flat samples, sensor 3 at 10 g from sample from to to. */
	public static byte[] sixSensorUnit(String revision, int from, int to) {
		int[][] samples = pulse(72, 6, 0, 0, 0);
		for (int i = from; i < to; i++) {
			samples[i][3] += TEN_G;
		}
		Bytes b = unit(revision, 6, false);
		crash(b, 100, 6, samples);
		return end(b).bytes();
	}

	/** A note event; delta-V digits are tenths of a mph, peaks tenths of a g, as U, V, W. */
	public static Bytes note(Bytes b, int code, long halfSeconds, int[] deltaVTenths, int[] peakTenths) {
		event(b, code, 2, halfSeconds);
		b.u32(digits(deltaVTenths));
		return b.u32(digits(peakTenths));
	}

	private static long digits(int[] tenths) {
		return (600L + tenths[0]) * 1210 * 1210 + (600L + tenths[1]) * 1210 + 600 + tenths[2];
	}

	public static Bytes end(Bytes b) {
		return event(b, 0xbf, 0, 0);
	}

	/**
	 * Install, periodic temperature, note, full crash (0.4 s with 10 g on X and Y from 0.1 s to
	 * 0.2 s), reset, remove, the end mark, then an event that is not to be read.
	 */
	public static byte[] unitFile() {
		return unitFile(0);
	}

	/** unitFile() with halfSeconds added to each event's time word. */
	public static byte[] unitFile(long halfSeconds) {
		Bytes b = unit("B8", 3, false);
		event(b, 0x05, 0, halfSeconds + 100);
		event(b, 0xa0, TEMPERATURE_20C, halfSeconds + 200);
		note(b, 0xfa, halfSeconds + 300, new int[] { 12, -34, 0 }, new int[] { 50, 0, -25 });
		crash(b, halfSeconds + 400, 3, pulse(720, 3, 180, 360, TEN_G));
		event(b, 0xc2, 0, halfSeconds + 500);
		event(b, 0x0a, 0, halfSeconds + 600);
		end(b);
		event(b, 0x05, 0, halfSeconds + 700);
		return b.bytes();
	}

	/**
	 * A version 4 trace (orientation 3: crash X = U, Y = V, Z = -W; 0.1 g per count): pre-trigger
	 * set A of aSamples at 8 Hz holding aCounts (1/248 g), set B of bSamples at 512 Hz holding
	 * bCounts, both ending at the event start, and the event block of crash[i] = {u, v, w}.
	 */
	public static byte[] traceV4(int aSamples, int aCounts, int bSamples, int bCounts, int[][] crash) {
		Bytes b = new Bytes().u8(0x55).u8(0x55).u16(4).u8(1).u8(0).u32(0x1234).u8(7).u8(0);
		b.text("12:30:45:17:12:2026", 20);
		for (int i = 0; i < 12; i++) {
			b.u16(0);
		}
		b.u16(184).u16(bSamples * 6).u16(aSamples * 8).u16(crash.length * 12).u32(512).u32(256).u32(768).u32(0);
		for (int i = 0; i < 12; i++) {
			b.u32(1); // numerators and denominators
		}
		for (int i = 0; i < 6; i++) {
			b.u32(0); // intercepts
		}
		b.u16(0).u16(0).u16(0).u16(300).u16(300).u16(1).u16(1).u16(1);
		b.u8(3).u8(0).u16(0).u16(0).u16(0).u8(1).u8(0).u16(0).u8(0).u8(0).u16(100);
		b.padTo(256);
		for (int i = 0; i < aSamples; i++) {
			b.u16(0).u16(0).u16(aCounts).u16(0);
		}
		b.padTo(512);
		for (int i = 0; i < bSamples; i++) {
			b.u16(bCounts).u16(0).u16(0);
		}
		b.padTo(768);
		for (int[] sample : crash) {
			b.u16(sample[0]).u16(sample[1]).u16(sample[2]).u16(0).u16(0).u16(0);
		}
		return b.bytes();
	}

	/**
	 * 900 event samples (0.5 s) with crash X at 10 g and Y at -5 g from 0.05 s to 0.15 s, so delta-V
	 * is 9.8 and -4.9 m/s; 32 A and 40 B samples of zero.
	 */
	public static byte[] traceV4() {
		int[][] crash = new int[900][3];
		for (int i = 90; i < 270; i++) {
			crash[i][0] = 100;
			crash[i][1] = -50;
		}
		return traceV4(32, 0, 40, 0, crash);
	}

	/**
	 * A version 3 trace with no pre-trigger data and event samples {u, v, w} in counts about ZERO,
	 * at 0.1 g per count.
	 */
	public static byte[] traceV3(int[][] event) {
		Bytes b = new Bytes().u8(0x55).u8(0x55).u16(3).u8(1).u8(0).u32(0x1234).u8(7).u8(0);
		b.text("12:30:45", 20);
		for (int i = 0; i < 6; i++) {
			b.u16(0);
		}
		b.u16(0).u16(0).u16(event.length * 6).u32(110).u32(110).u32(110);
		for (int i = 0; i < 3; i++) {
			b.u32(1);
		}
		for (int i = 0; i < 3; i++) {
			b.u32(10);
		}
		for (int i = 0; i < 3; i++) {
			b.u32(0);
		}
		b.u16(ZERO).u16(ZERO).u16(ZERO).u16(0).u16(0).u16(0);
		for (int[] sample : event) {
			b.u16(sample[0]).u16(sample[1]).u16(sample[2]);
		}
		return b.bytes();
	}

	/** traceV3 of 720 samples (0.4 s) with U at 10 g and W at -5 g from 0.1 s to 0.2 s. */
	public static byte[] traceV3() {
		int[][] samples = new int[720][3];
		for (int i = 0; i < samples.length; i++) {
			boolean pulse = i >= 180 && i < 360;
			samples[i] = new int[] { ZERO + (pulse ? 100 : 0), ZERO, ZERO - (pulse ? 50 : 0) };
		}
		return traceV3(samples);
	}

	public static File write(File folder, String name, byte[] bytes) throws IOException {
		File file = new File(folder, name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	private TestFiles() {
	}
}
