/*
 * Tests the version 4 trace reader and record on traces built by TestFiles: checking magic and
 * version, loading from a file or a URL, refusing corrupted headers, dispatching by version
 * through WitnessIITraceReader, and computing delta-V, peak g and the rho, theta and phi angles
 * over a chosen time span. Each test writes its bytes to a temporary folder before loading.
 */
package com.ixmedex.io;

import static com.ixmedex.io.TestFiles.*;
import static org.junit.Assert.*;

import com.ixmedex.io.util.IWIDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// J6
	@Test
	public void version4TracesAreCheckedAndLoadedFromFileOrUrl() throws Exception {
		// traceV4() holds 32 A samples at 8 Hz, 40 B samples at 512 Hz and 900 event samples, with
		// crash X at 10 g and Y at -5 g over samples 90..270.
		File trace = write(folder.getRoot(), "v4.tr", traceV4());
		TraceEventDataReaderV4.check(trace);
		assertTrue(TraceEventDataReaderV4.isValid(trace));

		TraceEventDataV4 fromFile = new TraceEventDataV4();
		TraceEventDataReaderV4.load(trace, fromFile);
		TraceEventDataV4 fromUrl = new TraceEventDataV4();
		TraceEventDataReaderV4.load(trace.toURI().toURL(), fromUrl);
		for (TraceEventDataV4 record : Arrays.asList(fromFile, fromUrl)) {
			assertEquals(3, record.getOrientation());
			assertEquals("12:30:45:17:12:2026", record.getTime());
			assertNotNull(record.getDate());
			// The count adds all three blocks: 32 + 40 + 900 = 972.
			assertEquals(32 + 40 + 900, record.getNumSamples());
			// Sample 100 is inside the pulse: 100 counts at 0.1 g per count is 10 g.
			assertEquals(10.0f, record.getEventData().getCrashX().getAt(100), 1e-6);
			assertEquals(-5.0f, record.getEventData().getCrashY().getAt(100), 1e-6);
		}
	}

	@Test
	public void otherFilesAreNotValidVersion4Traces() throws Exception {
		Bytes unit = unit("B8", 3, false);
		// A version 3 trace has the right magic but the wrong version, while a unit file starts
		// with revision text, so the two checks throw different exceptions.
		File v3 = write(folder.getRoot(), "v3.tr", traceV3(new int[18][3]));
		try {
			TraceEventDataReaderV4.check(v3);
			fail();
		} catch (BadVersionException expected) {
		}
		try {
			TraceEventDataReaderV4.check(write(folder.getRoot(), "unit.iwi", unit.bytes()));
			fail();
		} catch (BadMagicException expected) {
		}
		// A missing file gives false, not an exception.
		assertFalse(TraceEventDataReaderV4.isValid(new File(folder.getRoot(), "missing.tr")));

		byte[] badOrientation = traceV4();
		// Byte 168 is the orientation byte, written as 3 by traceV4; 25 is not accepted.
		badOrientation[168] = 25;
		byte[] badOffsets = traceV4();
		// Bytes 68..69 are the low half of the little-endian set A offset, 256 (0x0100); writing 0
		// and 2 makes it 512.
		badOffsets[68] = 0;
		badOffsets[69] = 2; // set A at 512, not before set B
		for (byte[] bytes : Arrays.asList(badOrientation, badOffsets)) {
			try {
				TraceEventDataReaderV4.load(write(folder.getRoot(), "bad.tr", bytes), new TraceEventDataV4());
				fail();
			} catch (IOException expected) {
				// Both failures come as IOException with a message starting "bad ".
				assertTrue(expected.getMessage(), expected.getMessage().startsWith("bad "));
			}
		}
	}

	// J7
	@Test
	public void witnessIITraceReaderReadsTheVersionItFinds() throws Exception {
		WitnessIITraceReader reader = new WitnessIITraceReader();
		WitnessIITrace v4 = new WitnessIITrace();
		reader.readWitnessIITrace(afterMagic(traceV4()), v4);
		assertEquals(4, v4.getVersion());
		assertEquals(900, v4.getV4().getEventData().getNumSamples());
		assertNull(v4.getV3());

		WitnessIITrace v3 = new WitnessIITrace();
		reader.readWitnessIITrace(afterMagic(traceV3(new int[18][3])), v3);
		assertEquals(3, v3.getVersion());
		assertEquals(18 * 6, v3.getV3().getEventBytes());

		byte[] v5 = traceV4();
		// Byte 2 is the low byte of the version word; the version is recorded in the trace before
		// the IOException for 5 is thrown.
		v5[2] = 5;
		WitnessIITrace unsupported = new WitnessIITrace();
		try {
			reader.readWitnessIITrace(afterMagic(v5), unsupported);
			fail();
		} catch (IOException expected) {
			assertEquals(5, unsupported.getVersion());
		}
	}

	private static IWIDataInputStream afterMagic(byte[] trace) {
		// Offset 2 skips the two 0x55 marker bytes, so the reader starts at the version word.
		return new IWIDataInputStream(new ByteArrayInputStream(trace, 2, trace.length - 2));
	}

	// J8
	@Test
	public void version4FiguresComeFromTheSelectedSpan() throws Exception {
		TraceEventDataV4 record = new TraceEventDataV4();
		TraceEventDataReaderV4.load(write(folder.getRoot(), "v4.tr", traceV4()), record);

		// The range runs from -4 s (32 A samples at 8 Hz) to 0.5 s (900 event samples).
		assertArrayEquals(new double[] { -4.0, 0.5 }, record.getTimeRange(), 1e-9);
		// 0.0..0.3 s covers the whole 0.1 s pulse: 10 g × 0.1 s × 9.8 = 9.8 m/s.
		double x = record.calculateDeltaV(ChannelName.CRASH_X, 0.0, 0.3);
		double y = record.calculateDeltaV(ChannelName.CRASH_Y, 0.0, 0.3);
		assertEquals(9.8, x, 1e-4);
		assertEquals(-4.9, y, 1e-4);
		// Starting at 0.1 s keeps half the pulse, about 4.9 m/s; the 0.06 tolerance allows for the
		// boundary sample.
		assertEquals(9.8 / 2, record.calculateDeltaV(ChannelName.CRASH_X, 0.1, 0.3), 0.06);
		// The peak keeps its sign, so Y's peak is -5 g rather than 5.
		assertEquals(10.0f, record.calculatePeakG(ChannelName.CRASH_X, -1.0, 0.3), 1e-6);
		assertEquals(-5.0f, record.calculatePeakG(ChannelName.CRASH_Y, -1.0, 0.3), 1e-6);
		double rho = record.calculateRho(x, y, 0);
		assertEquals(Math.hypot(9.8, 4.9), rho, 1e-3);
		assertEquals(Math.toDegrees(Math.atan2(-4.9, 9.8)), record.calculateTheta(x, y), 1e-3);
		// (-1, 1) lies in the second quadrant, so theta is 135 degrees.
		assertEquals(135.0, record.calculateTheta(-1, 1), 1e-9);
		// With zero vertical delta-V, phi is 90 degrees.
		assertEquals(90.0, record.calculatePhi(0, rho), 1e-9);
	}

	// J8: pre-trigger blocks are stitched, newest first, within the span
	@Test
	public void preTriggerDeltaVCoversOnlyTheSelectedSpan() throws Exception {
		// set A holds 1 g (248 counts) over -4..0 s, set B 2 g over its last 0.078 s
		TraceEventDataV4 record = new TraceEventDataV4();
		// Set A holds 248 counts, 1 g at 1/248 g each; set B holds 20 counts, 2 g at 0.1 g each;
		// the event block is all zero.
		TraceEventDataReaderV4.load(write(folder.getRoot(), "pre.tr", traceV4(32, 248, 40, 20, new int[900][3])), record);

		// sums run over the samples whose index range the span covers, both ends included
		assertEquals(9 / 8.0 * 9.8, record.calculateDeltaV(ChannelName.CRASH_X, -3.0, -2.0), 1e-4); // A 8..16
		// The 40 B samples end at 0 s, so -0.06 s and -0.02 s fall 9.28 and 29.76 samples from B's
		// start.
		assertEquals(21 * 2.0 / 512 * 9.8, record.calculateDeltaV(ChannelName.CRASH_X, -0.06, -0.02), 1e-4); // B 9..29
		// The whole span sums 32 A samples at 1 g for 1/8 s and 40 B samples at 2 g for 1/512 s:
		// 4.15625 g·s × 9.8 = 40.73 m/s.
		assertEquals((32 / 8.0 + 40 * 2.0 / 512) * 9.8, record.calculateDeltaV(ChannelName.CRASH_X, -4.0, 0.3), 1e-4);
	}
}
