/*
 * Drives WitnessData over unit files and traces built by TestFiles. The tests cover events read in
 * order up to the end mark, the getInstance cache, the load options, header round trips and
 * refused files. They also cover the text logs, crash and note figures under zero offsets, slopes
 * and filters, and crashes cut short by a reset on 12-bit and 16-bit real-time-clock units.
 * Finally they cover version 3 and 4 traces and encrypted files, each loaded as one crash.
 * labels() reads the package-visible event list directly.
 */
package com.ixmedex.io;

import static com.ixmedex.io.TestFiles.*;
import static org.junit.Assert.*;

import com.ixmedex.io.TestFiles.Bytes;
import com.ixmedex.io.events.FullEvent;
import com.ixmedex.io.events.NoteEvent;
import com.ixmedex.io.events.WitnessEvent;
import com.ixmedex.io.util.IWIDataInputStream;
import com.ixmedex.io.util.SampleSeries;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.time.Instant;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WitnessDataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Collects each event's label in list order.
	 */
	static List<String> labels(WitnessData data) {
		List<String> labels = new ArrayList<>();
		for (WitnessEvent event : data.m_listEvents) {
			labels.add(event.getLabel());
		}
		return labels;
	}

	// J1, J9 (a reset between whole events)
	@Test
	public void unitFileEventsAreReadInFileOrderUpToTheEndMark() throws Exception {
		// unitFile() writes an Install after the 0xbf end mark; the six labels show it is not
		// read.
		WitnessData data = WitnessData.getInstance(write(folder.getRoot(), "unit.iwi", unitFile()));

		assertEquals("SN001234", data.getHeader().getSerialNumber());
		assertEquals("Acme Freight", data.getDescriptor().getOwner());
		assertEquals(List.of("Install", "Periodic Sample", "Note", "Full", "Reset", "Remove"), labels(data));
		// The 0xc2 reset event is described as "Power On".
		assertEquals("Power On", data.m_listEvents.get(4).getDescription());
		// The periodic event carries the raw temperature 2793 in its count field, which reads as
		// 20.0.
		assertEquals("20.0 degrees Celsius", data.m_listEvents.get(1).getDescription());
		// The note has no crash index (-1), while the first crash is numbered 1.
		assertEquals(-1, data.m_listEvents.get(2).getEventIndex());
		assertEquals(1, data.m_listEvents.get(3).getEventIndex());
	}

	// J1: the cache keeps the last three paths
	@Test
	public void getInstanceCachesTheLastThreePaths() throws Exception {
		File[] files = new File[4];
		for (int i = 0; i < files.length; i++) {
			files[i] = write(folder.getRoot(), "u" + i + ".iwi", unitFile());
		}
		WitnessData first = WitnessData.getInstance(files[0]);
		assertSame(first, WitnessData.getInstance(files[0]));
		for (int i = 1; i < files.length; i++) {
			WitnessData.getInstance(files[i]);
		}
		// Three more paths push files[0] out of the cache, so a fresh instance is loaded.
		assertNotSame(first, WitnessData.getInstance(files[0]));
	}

	// J1: eventIndex, headerOnly and hardwareFormat
	@Test
	public void loadOptionsSelectOneCrashOrTheHeaderOrBigEndianNumbers() throws Exception {
		Bytes b = unit("B8", 3, false);
		crash(b, 100, 3, pulse(72, 3, 10, 20, TEN_G));
		event(b, 0x05, 0, 200);
		crash(b, 300, 3, pulse(72, 3, 10, 20, TEN_G));
		event(b, 0x0a, 0, 400);
		end(b);
		File file = write(folder.getRoot(), "two.iwi", b.bytes());

		WitnessData second = new WitnessData();
		// Index 2 selects the second crash; the first crash and the Install before the second
		// crash are not listed, but the Remove after it is.
		second.load(file, 2);
		assertEquals(List.of("Full", "Remove"), labels(second));
		assertEquals(2, second.m_listEvents.get(0).getEventIndex());

		WitnessData header = new WitnessData();
		// headerOnly reads the header and descriptor but no events; the revision character comes
		// from "B8".
		header.load(file, true, false);
		assertTrue(header.m_listEvents.isEmpty());
		assertEquals('B', header.getHeader().getRevision());

		Bytes hardware = unit("B8", 3, true);
		end(hardware);
		WitnessData big = new WitnessData();
		// hardwareFormat reads the descriptor words big-endian. The threshold word packs three
		// 10-bit tenths, X highest, so 200 tenths gives 20.0 g.
		big.load(write(folder.getRoot(), "hw.iwi", hardware.bytes()), false, true);
		assertEquals(20.0, big.getDescriptor().getFullThreshold(0), 1e-4);
		// The sensor count comes from the low bits of the word 0x10 | 3.
		assertEquals(3, big.getDescriptor().getNumberSensors());
		// the big-endian word read keeps a top bit as a value, not a sign
		IWIDataInputStream word = new IWIDataInputStream(new ByteArrayInputStream(new byte[] { -1, -1, -1, -2 }));
		// FF FF FF FE read big-endian gives 4294967294 rather than -2.
		assertEquals(0xFFFFFFFEL, word.readUnsignedInt());
	}

	// J1, J5: a header is written as it was read, the two marker bytes alone for a trace
	@Test
	public void headersAreWrittenAsTheyWereRead() throws Exception {
		for (byte[] file : new byte[][] { unitFile(), traceV4() }) {
			UnitHeader header = new UnitHeader();
			header.read(new DataInputStream(new ByteArrayInputStream(file)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			header.write(new DataOutputStream(out));
			// A unit header is 12 bytes: 2 for the revision, 8 for the serial number and a 16-bit
			// word.
			assertArrayEquals(Arrays.copyOf(file, header.isWitnessIITrace() ? 2 : 12), out.toByteArray());
		}
	}

	@Test
	public void eachEventCodeGetsItsLabelAndInputMayEndWithoutAMark() throws Exception {
		Bytes b = unit("B8", 3, false);
		event(b, 0xd3, 0, 10);
		event(b, 0x23, 0, 20);
		event(b, 0xb0, 0, 30);
		// The four body words of 0xee must be passed over for the next header to be read in place.
		event(b, 0xee, 4, 40).u32(1).u32(2).u32(3).u32(4);
		event(b, 0x0c, 0, 50);
		event(b, 0xc9, 0, 60);
		event(b, 0x05, 0, 70);
		WitnessData data = new WitnessData();
		// Seven events and no end mark: the list ends with the input and holds six labels.
		data.load(write(folder.getRoot(), "codes.iwi", b.bytes()));

		assertEquals(List.of("Exception", "Unusual Condition: 3", "Unknown Event", "CLOCK_RESET", "Reset", "Install"),
				labels(data));
		assertEquals("Divide By Zero", data.m_listEvents.get(0).getDescription());
		assertEquals("Watchdog", data.m_listEvents.get(4).getDescription());
	}

	@Test
	public void unknownRevisionAndSensorCountAreRefused() throws Exception {
		// Neither the revision "Q1" nor a count of 4 sensors can be read, and each load must throw
		// IOException.
		Bytes rev = unit("Q1", 3, false);
		end(rev);
		Bytes sensors = unit("B8", 4, false);
		end(sensors);
		for (byte[] bytes : new byte[][] { rev.bytes(), sensors.bytes() }) {
			try {
				new WitnessData().load(write(folder.getRoot(), "bad.iwi", bytes));
				fail("accepted a unit file it cannot read");
			} catch (java.io.IOException expected) {
			}
		}
	}

	// J3
	@Test
	public void logsListInstallsAndTheDescriptor() throws Exception {
		WitnessData data = new WitnessData();
		data.load(write(folder.getRoot(), "unit.iwi", unitFile()));
		WitnessEvent install = data.m_listEvents.get(0);
		WitnessEvent remove = data.m_listEvents.get(5);

		// The install log gives one CRLF line per install and per remove, using each event's date
		// and time, then "End of Listing.".
		assertEquals("Installed on " + install.getDate() + " " + install.getTime() + "\r\n"
				+ "Removed on " + remove.getDate() + " " + remove.getTime() + "\r\nEnd of Listing.\r\n",
				data.getInstallLog());
		String log = data.getOperationLog();
		// The operation log is assembled from header and descriptor fields; Year 2008 is the first
		// descriptor word.
		assertTrue(log, log.startsWith("SN: SN001234 Rev: B8\r\nOwner: Acme Freight\r\nID Type: Truck\r\nID: T-17\r\n"));
		assertTrue(log, log.contains("Vehicle VIN: 1HGCM82633A004352\r\nVehicle Make: Volvo\r\nVehicle Model: VNL\r\n"
				+ "Vehicle Year: 2008\r\n"));
		assertTrue(log, log.contains("Event Thresholds - X: 20.0 Y: 10.0 Z: 5.0 mph\r\n"));
		assertTrue(log, log.contains("Note Thresholds - X: 2.0 Y: 1.0 Z: 0.5 mph\r\n"));
		assertTrue(log, log.endsWith("End of Listing.\r\n"));
	}

	// J4
	@Test
	public void crashAndNoteEventsGiveTheirFigures() throws Exception {
		WitnessData data = new WitnessData();
		data.load(write(folder.getRoot(), "unit.iwi", unitFile()));
		FullEvent crash = (FullEvent) data.getCrashEvent(1);
		// With auto zero off, set offsets and slopes act on the figures unchanged.
		crash.setAutoZero(false);

		// 10 g on X and Y for 180 samples at 1800 Hz: 0.1 s, 9.8 m/s each
		assertEquals(9.8, crash.getDeltaV(0), 0.05);
		assertEquals(9.8, crash.getDeltaV(1), 0.05);
		assertEquals(0.0, crash.getDeltaV(2), 0.01);
		// 341 counts × 60/2048 g per count is 9.99 g.
		assertEquals(10.0, crash.getPeakG(0, 0, -1), 0.6);
		// Equal X and Y of 9.8 give rho 13.86 and theta 45; a zero Z gives phi 90.
		assertEquals(Math.sqrt(2) * 9.8, crash.getRho(), 0.07);
		assertEquals(45.0, crash.getTheta(), 0.1);
		assertEquals(90.0, crash.getPhi(), 0.1);
		assertEquals("High", crash.getPOI());
		crash.setEnglishUnits(false);
		assertTrue(crash.getDescription(), crash.getDescription()
				.matches("DeltaV - Forward = 9\\.\\d{3} m/s, Right = 9\\.\\d{3} m/s,Down = -?0\\.0\\d{2} m/s"));

		// an offset of 1 g over the 0.4 s event adds 3.92 m/s; a slope adds its ramp
		crash.setZero(0, 1.0);
		assertEquals(1.0, crash.getZero(0), 0);
		assertEquals(9.8 + 3.92, crash.getDeltaV(0), 0.05);
		crash.setZeroSlope(0, 0.001);
		assertEquals(0.001, crash.getZeroSlope(0), 0);
		// The slope adds its ramp over the 0.4 s on top of the 3.92 m/s offset.
		assertTrue(crash.getDeltaV(0) > 9.8 + 3.92 + 1.0);
		crash.setZeroSlope(0, 0);
		crash.setAutoZero(true);
		// Auto zero takes the 1 g offset back out, leaving about 9.8.
		assertEquals(9.8, crash.getDeltaV(0), 0.1);

		NoteEvent note = (NoteEvent) data.m_listEvents.get(2);
		// 12 tenths of a mph is 1.2 mph, divided by 2.23694 mph per m/s.
		assertEquals(1.2 / 2.2369418519393043, note.getDeltaV(0, 0, 0), 1e-6);
		assertEquals(-3.4 / 2.2369418519393043, note.getDeltaV(1, 0, 0), 1e-6);
		// Peak digits are tenths of a g: 50 gives 5.0 and -25 gives -2.5.
		assertEquals(5.0, note.getPeakG(0, 0, 0), 1e-6);
		assertEquals(-2.5, note.getPeakG(2, 0, 0), 1e-6);
	}

	// J4: the filters start and end a series from rest, with no step at either end
	@Test
	public void filteredSeriesStartAndEndWithoutATransient() throws Exception {
		for (String revision : List.of("B8", "P8")) {
			Bytes b = unit(revision, 3, false);
			crash(b, 100, 3, pulse(720, 3, 180, 360, TEN_G));
			WitnessData data = new WitnessData();
			data.load(write(folder.getRoot(), "filter.iwi", end(b).bytes()));
			FullEvent crash = (FullEvent) data.getCrashEvent(1);
			crash.setAutoZero(false);
			crash.setZero(0, 1.0);

			// Series 0 of the linear acceleration is the X axis.
			SampleSeries x = crash.getLinearAcl().getAt(0);
			if (revision.equals("B8")) {
				// the 60 Hz class filter passes a steady 1 g offset at both ends
				assertEquals(1.0, x.getAt(0), 0.01);
				assertEquals(1.0, x.getAt(719), 0.01);
			} else {
				// the band pass starts from rest: its first sample runs on into the next ones
				assertEquals(x.getAt(1), x.getAt(0), 0.3);
			}
		}
	}

	// J4: setSensors moves an axis to sensor i+3
	@Test
	public void setSensorsTakesTheSecondSensorOfAnAxis() throws Exception {
		WitnessData data = new WitnessData();
		// Sensor 3 carries 10 g on samples 20..40; sensor 0 stays flat.
		data.load(write(folder.getRoot(), "six.iwi", sixSensorUnit("B8", 20, 40)));
		FullEvent crash = (FullEvent) data.getCrashEvent(1);
		crash.setAutoZero(false);

		assertEquals(0.0, crash.getDeltaV(0), 0.01);
		crash.setSensors(1, 0, 0);
		// With X on sensor 3: 20 samples at 1800 Hz × 10 g × 9.8 = 1.089 m/s.
		assertEquals(10.0 * 20 / 1800 * 9.8, crash.getDeltaV(0), 0.02);
	}

	// J9
	@Test
	public void aCrashCutShortByAResetIsDroppedAndReadingGoesOnAtTheReset() throws Exception {
		Bytes b = unit("B8", 3, false);
		event(b, 0x05, 0, 100);
		// 16 samples at 8 per set make 2 sets (3 + 18 words), but 10 sets are declared. The reset
		// header that follows makes ResetInputStream interrupt the crash body.
		crash(b, 200, 3, pulse(16, 3, 4, 8, TEN_G), 10);
		event(b, 0xc2, 0, 300);
		event(b, 0x0a, 0, 400);
		end(b);
		WitnessData data = new WitnessData();
		data.load(write(folder.getRoot(), "reset.iwi", b.bytes()));

		assertEquals(List.of("Install", "Reset", "Remove"), labels(data));
		assertEquals("Power On", data.m_listEvents.get(1).getDescription());
		// The dropped crash leaves no crash numbered 1.
		assertNull(data.getCrashEvent(1));
	}

	// J1, J9: a time word of 0x00Cxxxxx half-seconds (about 73 days) is no reset header
	@Test
	public void eventTimeWordsThatLookLikeResetCodesAreReadAsTimes() throws Exception {
		long halfSeconds = 0x00C00000L;
		WitnessData data = new WitnessData();
		// Index 0 loads every event.
		data.load(write(folder.getRoot(), "late.iwi", unitFile(halfSeconds)), 0);

		assertEquals(List.of("Install", "Periodic Sample", "Note", "Full", "Reset", "Remove"), labels(data));
		long calibration = Instant.parse("2020-01-01T00:00:00Z").toEpochMilli();
		for (int i = 0; i < 6; i++) {
			// Event i is at halfSeconds + 100(i + 1) half-seconds, at 500 ms each, past the
			// calibration date.
			assertEquals(calibration + (halfSeconds + 100 * (i + 1)) * 500,
					data.m_listEvents.get(i).getTimestamp().getTime());
		}
	}

	// J1, J9 on a 16-bit unit with a real-time clock: BCD times, 16-bit bodies
	@Test
	public void realTimeClockUnitsRead16BitCrashesAndClockTimes() throws Exception {
		// Each 16-bit value is ZERO16 + 100 × sample + sensor, so the order of the read-back
		// values can be checked.
		int[][] samples = new int[18][3];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = new int[] { ZERO16 + 100 * i, ZERO16 + 100 * i + 1, ZERO16 + 100 * i + 2 };
		}
		Bytes b = unit("B9", 3, false);
		event(b, 0x05, 0, new int[] { 21, 3, 4, 5, 6, 7 });
		// Six samples of 3 values fill 9 words against 27 declared; the reset header that follows
		// cuts this crash short.
		crash16(b, new int[] { 21, 3, 4, 6, 0, 0 }, Arrays.copyOf(samples, 6), 27);
		event(b, 0xc2, 0, new int[] { 21, 3, 4, 6, 0, 1 });
		// 18 samples × 3 values = 54 values, exactly 27 words, so this crash is whole.
		crash16(b, new int[] { 21, 3, 4, 7, 0, 0 }, samples, 27);
		event(b, 0xbf, 0, new int[] { 21, 3, 4, 8, 0, 0 });
		WitnessData data = new WitnessData();
		data.load(write(folder.getRoot(), "rtc.iwi", b.bytes()));

		assertEquals(List.of("Install", "Reset", "Full"), labels(data));
		// The BCD bytes {21, 3, 4, 5, 6, 7} give 2021-03-04 05:06:07 UTC.
		assertEquals(Instant.parse("2021-03-04T05:06:07Z"), data.m_listEvents.get(0).getTimestamp().toInstant());
		FullEvent crash = (FullEvent) data.getCrashEvent(2);
		assertEquals(Instant.parse("2021-03-04T07:00:00Z"), crash.getTimestamp().toInstant());
		for (int sensor = 0; sensor < 3; sensor++) {
			// Sample 17 comes back unchanged for each sensor, so the second-first word order has
			// been undone.
			assertEquals(samples[17][sensor], crash.getSensorData().getAt(sensor).getAt(17), 0);
		}
	}

	// J5
	@Test
	public void tracesOfVersion3And4LoadAsOneCrashEvent() throws Exception {
		WitnessData v4 = new WitnessData();
		v4.load(write(folder.getRoot(), "v4.tr", traceV4()), 0);
		assertEquals(4, v4.getDescriptor().getWitnessTraceVersion());
		FullEvent crash4 = (FullEvent) v4.getCrashEvent(1);
		// Crash X at 10 g and Y at -5 g over 0.1 s give 9.8 and -4.9 m/s.
		assertEquals(9.8, crash4.getDeltaV(0), 1e-3);
		assertEquals(-4.9, crash4.getDeltaV(1), 1e-3);

		WitnessData v3 = new WitnessData();
		v3.load(write(folder.getRoot(), "v3.tr", traceV3()), 0);
		assertEquals(3, v3.getDescriptor().getWitnessTraceVersion());
		FullEvent crash3 = (FullEvent) v3.getCrashEvent(1);
		assertEquals(9.8, crash3.getDeltaV(0), 0.05);
		// In the version 3 trace, W carries the -5 g, and it is read as axis 2.
		assertEquals(-4.9, crash3.getDeltaV(2), 0.05);
		// A trace has no operation log.
		assertEquals("", v3.getOperationLog());
	}

	// J5 through a URL, as the viewer loads
	@Test
	public void aVersion4TraceLoadsFromAUrl() throws Exception {
		WitnessData data = new WitnessData();
		data.load(write(folder.getRoot(), "v4.tr", traceV4()).toURI().toURL(), 1);

		TraceEventDataV4 record = data.getDescriptor().getTraceEventDataV4();
		assertEquals(900, record.getEventData().getNumSamples());
		// Loading with index 1 gives a single event.
		assertEquals(1, data.m_listEvents.size());
	}

	// J2: the decryption stand-in under stubs/ is found from the working directory
	@Test
	public void anEncryptedUnitFileLoadsThroughTheDecryptionProgram() throws Exception {
		File encrypted = write(folder.getRoot(), "unit.iwe", unitFile());
		WitnessData fromIwe = WitnessData.getInstance(encrypted);
		WitnessData fromIwi = WitnessData.getInstance(write(folder.getRoot(), "unit.iwi", unitFile()));

		// The .iwe bytes are plain unitFile() bytes, so every figure matches the .iwi load.
		assertEquals(fromIwi.getHeader().getSerialNumber(), fromIwe.getHeader().getSerialNumber());
		assertEquals(fromIwi.getOperationLog(), fromIwe.getOperationLog());
		assertEquals(labels(fromIwi), labels(fromIwe));
		assertEquals(fromIwi.getInstallLog(), fromIwe.getInstallLog());
		assertSame(fromIwe, WitnessData.getInstance(encrypted));
	}

	// sub-revision 4 units read axis Z from sensor 3, once
	@Test
	public void subRevision4TakesZFromSensor3AndKeepsItOnReprocessing() throws Exception {
		WitnessData data = new WitnessData();
		data.load(write(folder.getRoot(), "b4.iwi", sixSensorUnit("B4", 0, 72)));
		FullEvent crash = (FullEvent) data.getCrashEvent(1);
		crash.setAutoZero(false);

		// 341 counts × 60/2048 g per count is 9.99 g, held across all 72 samples.
		double tenG = TEN_G * 60 / 2048.0;
		assertEquals(tenG, crash.getLinearAcl().getAt(2).getAt(36), 0.05);
		// Each new X zero reprocesses the event; Z staying at 9.99 g shows that sensor 3 remains
		// its source.
		crash.setZero(0, 0.5);
		assertEquals(tenG, crash.getLinearAcl().getAt(2).getAt(36), 0.05);
		crash.setZero(0, 0.25);
		assertEquals(tenG, crash.getLinearAcl().getAt(2).getAt(36), 0.05);
	}
}
