/*
 * Parses a version 4 trace file into a caller-supplied TraceEventDataV4. The file holds two magic
 * bytes, a version, a fixed-layout header of byte-swapped fields, and three sample blocks:
 * DMM/crash pre-trigger set A, crash pre-trigger set B, and event data. The load overloads call
 * read, which calls readMagic and then readWitnessTrace; that checks the version and hands off to
 * readWitnessTraceV4. readWitnessTraceV4 stores the header on the target, then skips forward to
 * each block in stream order and converts it into float series. The block readers take intercepts,
 * scale factors, temperatures and orientation back from the target, so the header must be parsed
 * first. check and isValid verify only the magic bytes and the version.
 */
package com.ixmedex.io;

import com.ixmedex.io.util.IWIDataInputStream;
import com.ixmedex.io.util.SampleSeries;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Reads version 4 trace event data.
 */
public class TraceEventDataReaderV4
{

	/**
	 * Receives warnings when header offsets or lengths differ from the expected constants but are
	 * still accepted, and a debug line with the calibration fractions.
	 */
	private static final Logger LOGGER = Logger.getLogger(TraceEventDataReaderV4.class);

	/**
	 * The pre-trigger data offset value we expect for pre-trigger DMM
	 * data.
	 */
	public static final long EXPECTED_PRE_TRIGGER_DATA_OFFSET_DMM = 256L;
	/**
	 * The pre-trigger data offset value we expect for pre-trigger crash
	 * data.
	 */
	public static final long EXPECTED_PRE_TRIGGER_DATA_OFFSET_CRASH = 256L
			* 2;

	/**
	 * The bytes per channel, which is 2 (16-bit).
	 */
	public static final int BYTES_PER_CHANNEL = 2;
	/**
	 * The magic bytes in trace files, which must be 0x55 and 0x55.
	 */
	public static byte[] MAGIC_BYTES = {0x55, 0x55};

	/**
	 * Event data start offset the reader expects; validateV4EventDataOffset only warns on other
	 * values, unless they fall below EXPECTED_HEADER_BYTES, where it throws.
	 */
	public static final long EXPECTED_EVENT_DATA_OFFSET = 768L;
	/**
	 * Header length the reader assumes. readWitnessTraceV4 skips preTriggerDataOffsetA minus this
	 * value after the header, so it must equal the bytes that method and its callers consume from
	 * the stream start. The offset validators also reject any offset smaller than it.
	 */
	public static final int EXPECTED_HEADER_BYTES = 184;
	/**
	 * Trace files recorded pre-trigger sample set A (DMM) at 8 Hz.
	 */
	public static final int PRE_TRIGGER_SET_A_SAMPLING_RATE = 8;
	/**
	 * Trace files recorded pre-trigger sample set B (crash) at 512 Hz.
	 */
	public static final int PRE_TRIGGER_SET_B_SAMPLING_RATE = 512;

	/**
	 * Indexed by the orientation value minus one, so stored values 1 to 24 are valid, which
	 * readWitnessTraceV4 enforces. Each mapping entry picks a source axis by magnitude (1 is U, 2
	 * is V, 3 is W) and negates it when the entry is negative. For example, the second row's crash
	 * mapping {-2, 1, -3} makes X the negated V value, Y the U value and Z the negated W value.
	 */
	public static final int[][][] ORIENTATIONS = {
			// Each entry: angles, DMM axis mapping, crash axis mapping
			// (signed, 1-based axis indices)
			{{0, 0, 0}, {1, 2, -3}, {-1, -2, -3}},
			{{0, 0, 270}, {2, -1, -3}, {-2, 1, -3}},
			{{0, 0, 180}, {-1, -2, -3}, {1, 2, -3}},
			{{0, 0, 90}, {-2, 1, -3}, {2, -1, -3}},
			{{0, 180, 180}, {1, -2, 3}, {-1, 2, 3}},
			{{0, 180, 90}, {2, 1, 3}, {-2, -1, 3}},
			{{0, 180, 0}, {-1, 2, 3}, {1, -2, 3}},
			{{0, 180, 270}, {-2, -1, 3}, {2, 1, 3}},
			{{90, 180, 180}, {1, -3, -2}, {-1, -3, 2}},
			{{90, 90, 180}, {-3, -1, -2}, {-3, 1, 2}},
			{{90, 0, 180}, {-1, 3, -2}, {1, 3, 2}},
			{{90, 270, 180}, {3, 1, -2}, {3, -1, 2}},
			{{90, 0, 0}, {1, 3, 2}, {-1, 3, -2}},
			{{90, 90, 0}, {-3, 1, 2}, {-3, -1, -2}},
			{{90, 180, 0}, {-1, -3, 2}, {1, -3, -2}},
			{{90, 270, 0}, {3, -1, 2}, {3, 1, -2}},
			{{90, 0, 270}, {2, 3, -1}, {-2, 3, 1}},
			{{90, 270, 270}, {3, -2, -1}, {3, 2, 1}},
			{{90, 180, 270}, {-2, -3, -1}, {2, -3, 1}},
			{{90, 90, 270}, {-3, 2, -1}, {-3, -2, 1}},
			{{90, 180, 90}, {2, -3, 1}, {-2, -3, -1}},
			{{90, 270, 90}, {3, 2, 1}, {3, -2, -1}},
			{{90, 0, 90}, {-2, 3, 1}, {2, 3, -1}},
			{{90, 90, 90}, {-3, -2, 1}, {-3, 2, -1}}};

	public static void check(File file)
			throws FileNotFoundException, BadMagicException, BadVersionException, IOException
	{
		// Only the magic bytes and version are read, so a file that passes may still fail in load;
		// the finally block closes the stream whether or not either read throws.
		IWIDataInputStream input = new IWIDataInputStream(new FileInputStream(file));
		try
		{
			readMagic(input);
			readVersion(input);
		}
		finally
		{
			input.close();
		}
	}

	/**
	 * Turns any of the four checked exceptions thrown by check into false; unchecked exceptions
	 * still propagate to the caller.
	 */
	public static boolean isValid(File file)
	{
		try
		{
			check(file);
			return true;
		}
		catch (FileNotFoundException ex) {}
		catch (BadMagicException ex) {}
		catch (BadVersionException ex) {}
		catch (IOException ex) {}
		return false;
	}

	/**
	 * Returns the sign of the given value.
	 * 
	 * @param bitValue
	 * @return -1 for negative values, 1 otherwise
	 */
	private static int sign(int bitValue)
	{
		// Zero counts as positive; the mapping entries in ORIENTATIONS are all nonzero, so the
		// zero case never arises from that table.
		if (bitValue < 0)
		{
			return -1;
		} else
		{
			return 1;
		}

	}

	/**
	 * Keeps bytes up to, but not including, the first byte that is zero or negative. A NUL
	 * terminator therefore ends the text, and so does any byte at or above 0x80, because Java
	 * bytes are signed. The kept bytes are decoded with the platform default charset and then
	 * trimmed, so "12:30:05" followed by NULs stops at index 8 and gives "12:30:05". Each kept
	 * byte is also echoed to standard error.
	 */
	private static String trimString(byte[] value)
	{
		int index = 0;
		while (index < value.length)
		{
			if (value[index] > 0)
			{
				System.err.printf("value[%d] is %c\n", index,
						value[index]);
				++index;
				if (index < value.length)
				{
					System.err.printf("value[%d] is %c\n", index,
							value[index]);
				}
			} else
				break;
		}
		String trimmed = new String(value, 0, index);
		return trimmed.trim();
	}

	/**
	 * Opens the file, parses it completely into result and closes the stream in the finally block
	 * even when parsing throws; result may be partly filled when an exception escapes.
	 */
	public static void load(File file, TraceEventDataV4 result) throws IOException
	{
		IWIDataInputStream input = new IWIDataInputStream(new FileInputStream(file));
		try
		{
			System.err.printf("file load");
			read(input, result);
		}
		finally
		{
			input.close();
		}
	}

	/**
	 * Behaves like the File overload but reads from the stream the URL opens; this method closes
	 * that stream, not the caller.
	 */
	public static void load(URL url, TraceEventDataV4 result) throws IOException
	{
		IWIDataInputStream input = new IWIDataInputStream(url.openStream());
		try
		{
			System.err.printf("url load\r\n");
			read(input, result);
		}
		finally
		{
			input.close();
		}
	}

	/**
	 * Read data, including the magic bytes, from an input stream and put
	 * them into an object.
	 * 
	 * @param input
	 *            the stream to use for input.
	 * @param result
	 *            the <code>TraceEventDataV4</code> object where the read values
	 *            will be stored.
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public static void read(IWIDataInputStream input, TraceEventDataV4 result) throws IOException
	{
		System.err.printf("reading IWIDataInputStream\r\n");

		// Magic must be consumed first, because readWitnessTrace starts at the version field and
		// reads nothing before it.
		readMagic(input);
		readWitnessTrace(input, result);
	}

	/**
	 * Converts a byte length into a whole number of samples, each SampleSetC.getChannelCount()
	 * channels of BYTES_PER_CHANNEL bytes. A remainder smaller than one sample is neither counted
	 * nor read.
	 */
	public static void readEventData(IWIDataInputStream input, int eventDataLength,
			TraceEventDataV4 target) throws IOException
	{

		// number of complete samples in the available bytes
		int numSamplesAvailable = eventDataLength / (SampleSetC.getChannelCount()
				* BYTES_PER_CHANNEL);

		// read as many samples as are available
		readNumSamplesEventData(input,
				numSamplesAvailable,
				target);
	}

	/**
	 * Compares the first two stream bytes with MAGIC_BYTES and throws BadMagicException carrying
	 * both the read and the expected bytes on mismatch.
	 */
	public static void readMagic(IWIDataInputStream input) throws BadMagicException, IOException
	{
		byte[] magic = new byte[2];
		input.read(magic);
		System.err.printf("magic: 0x%x%x\n", magic[0], magic[1]);

		if (magic[0] != MAGIC_BYTES[0] || magic[1] != MAGIC_BYTES[1])
		{
			throw new BadMagicException(magic, MAGIC_BYTES);
		}
	}

	/**
	 * Reads numberOfSetToRead interleaved samples: three crash shorts U, V, W followed by three
	 * DMM shorts U, V, W. It stores them as calibrated, orientation-mapped series in a new
	 * SampleSetC attached to target. Intercepts, scale factors, temperatures and orientation come
	 * from target, so the header must already be in it. An orientation outside 1 to 24 would index
	 * past ORIENTATIONS.
	 */
	public static void readNumSamplesEventData(IWIDataInputStream input, int
			numberOfSetToRead, TraceEventDataV4 target) throws IOException
	{

		SampleSetC sampleSetC = new SampleSetC(
				1800, numberOfSetToRead);
		SampleSeries crashX = sampleSetC.getCrashX();
		SampleSeries crashY = sampleSetC.getCrashY();
		SampleSeries crashZ = sampleSetC.getCrashZ();
		SampleSeries dmmX = sampleSetC.getDmmX();
		SampleSeries dmmY = sampleSetC.getDmmY();
		SampleSeries dmmZ = sampleSetC.getDmmZ();

		float[] crashValues = new float[3];

		float dmmOffsetU, dmmOffsetV, dmmOffsetW;
		// Since the crash intercepts get no dynamic temperature component,
		// they're considered to be constants
		int crashInterceptU = target.getCrashInterceptU();
		int crashInterceptV = target.getCrashInterceptV();
		int crashInterceptW = target.getCrashInterceptW();

		int dmmInterceptU = target.getDmmInterceptU();
		int dmmInterceptV = target.getDmmInterceptV();
		int dmmInterceptW = target.getDmmInterceptW();
		// Stored scale factors are in tenths: a stored 25 gives 2.5, so a raw 1000 with intercept
		// 200 becomes (1000 - 200) * 2.5 = 2000.
		float crashScaleFactorU = (target.getCrashScaleFactorU()) / 10.0f;
		float crashScaleFactorV = (target.getCrashScaleFactorV()) / 10.0f;
		float crashScaleFactorW = (target.getCrashScaleFactorW()) / 10.0f;
		float dmmScaleFactorU = (target.getDmmScaleFactorU()) / 10.0f;
		float dmmScaleFactorV = (target.getDmmScaleFactorV()) / 10.0f;
		float dmmScaleFactorW = (target.getDmmScaleFactorW()) / 10.0f;

		int orientation = target.getOrientation();
		// Per the table's layout, the entry at index 2 is the crash axis mapping and the one at
		// index 1 the DMM mapping; the angles at index 0 are not read here.
		int[][] rows = ORIENTATIONS[orientation - 1];
		int[] accelerometer = rows[2];
		int[] gyrometer = rows[1];
		int indexAdjustmentCrashX = sign(accelerometer[0]);
		int indexAdjustmentCrashY = sign(accelerometer[1]);
		int indexAdjustmentCrashZ = sign(accelerometer[2]);
		// Multiplying an entry by its own sign gives its magnitude, and minus one gives the
		// zero-based slot in the value buffer: -3 gives 3 - 1 = 2, the W slot.
		int indexCrashX = (indexAdjustmentCrashX * accelerometer[0]) - 1;
		int indexCrashY = (indexAdjustmentCrashY * accelerometer[1]) - 1;
		int indexCrashZ = (indexAdjustmentCrashZ * accelerometer[2]) - 1;

		int indexAdjustmentDmmX = sign(gyrometer[0]);
		int indexAdjustmentDmmY = sign(gyrometer[1]);
		int indexAdjustmentDmmZ = sign(gyrometer[2]);
		int indexDmmX = (indexAdjustmentDmmX * gyrometer[0]) - 1;
		int indexDmmY = (indexAdjustmentDmmY * gyrometer[1]) - 1;
		int indexDmmZ = (indexAdjustmentDmmZ * gyrometer[2]) - 1;



		//To calculate gyroscope intercepts for DMM we have to add gyroscope offset per temperature difference from calibration
		int temperatureDelta = target.getTempCurrent() - target.getTempCalibration();
		// temperatureDelta and the slope are integers, so the product is divided by 8192 with
		// integer division before becoming a float, truncating toward zero. A delta of 100 and
		// slope 500 give 50000 / 8192 = 6, not 6.10. The delta is negative when the current
		// temperature is below the calibration temperature.
		float gyroOffsetU = (temperatureDelta * target.getTempCompSlopeU()) / 8192;
		float gyroOffsetV = (temperatureDelta * target.getTempCompSlopeV()) / 8192;
		float gyroOffsetW = (temperatureDelta * target.getTempCompSlopeW()) / 8192;



		// Each DMM offset combines the constant intercept with the temperature term once, since
		// neither changes inside the sample loop.
		dmmOffsetU = gyroOffsetU + dmmInterceptU;
		dmmOffsetV = gyroOffsetV + dmmInterceptV;
		dmmOffsetW = gyroOffsetW + dmmInterceptW;
		for (int index = 0; index < numberOfSetToRead; ++index)
		{

			// The three crash shorts are read in U, V, W order to match the file layout, and the
			// crash series take their values before the DMM reads reuse the same buffer.
			crashValues[0] = (input.readShortSwapEndian() - crashInterceptU)
					* crashScaleFactorU;
			crashValues[1] = (input.readShortSwapEndian() - crashInterceptV)
					* crashScaleFactorV;
			crashValues[2] = (input.readShortSwapEndian() - crashInterceptW)
					* crashScaleFactorW;

			crashX.setAt(index, crashValues[indexCrashX] * indexAdjustmentCrashX);
			crashY.setAt(index, crashValues[indexCrashY] * indexAdjustmentCrashY);
			crashZ.setAt(index, crashValues[indexCrashZ] * indexAdjustmentCrashZ);
			// crashValues now serves as the DMM buffer; overwriting it is correct only because the
			// crash series were already written above.
			crashValues[0] = (input.readShortSwapEndian() - dmmOffsetU)
					* dmmScaleFactorU;

			crashValues[1] = (input.readShortSwapEndian() - dmmOffsetV)
					* dmmScaleFactorV;

			crashValues[2] = (input.readShortSwapEndian() - dmmOffsetW)
					* dmmScaleFactorW;


			dmmX.setAt(index, crashValues[indexDmmX] * indexAdjustmentDmmX);
			dmmY.setAt(index, crashValues[indexDmmY] * indexAdjustmentDmmY);
			dmmZ.setAt(index, crashValues[indexDmmZ] * indexAdjustmentDmmZ);

		}
		
		// The set is attached only after every sample has been read; a read failure inside the
		// loop means setEventData is not called.
		target.setEventData(sampleSetC);
		
	}

	public static void readPreTriggerDataA(IWIDataInputStream input, int eventDataLength,
			TraceEventDataV4 target) throws IOException
	{
		// The count divides by SampleSetA's channel count, while the loop reads four shorts per
		// sample: DMM X, DMM Y, crash X, crash Y, in that order.
		int numberOfSetToRead = eventDataLength / (SampleSetA.getChannelCount()
				* TraceEventDataReaderV4.BYTES_PER_CHANNEL);
		SampleSetA preTriggerDataA = new SampleSetA(
				PRE_TRIGGER_SET_A_SAMPLING_RATE, numberOfSetToRead);
		SampleSeries dmmX = preTriggerDataA.getDmmX();
		SampleSeries dmmY = preTriggerDataA.getDmmY();
		SampleSeries crashX = preTriggerDataA.getCrashX();
		SampleSeries crashY = preTriggerDataA.getCrashY();
		// Set A uses no intercepts, calibration scale factors or orientation mapping; each raw
		// value is divided by 248, so a raw 496 becomes 2.0.
		float crashScale = 1f / 248; // fixed divisor, no scaling factors
		float dmmScale = 1f / 248; // fixed divisor, no scaling factors
		for (int index = 0; index < numberOfSetToRead; ++index)
		{
			dmmX.setAt(index, input.readShortSwapEndian() * dmmScale);
			dmmY.setAt(index, input.readShortSwapEndian() * dmmScale);
			crashX.setAt(index, input.readShortSwapEndian() * crashScale);
			crashY.setAt(index, input.readShortSwapEndian() * crashScale);
		}
		target.setPreTriggerDataA(preTriggerDataA);
	}

	public static void readPreTriggerDataB(IWIDataInputStream input, int preTriggerDataSize,
			TraceEventDataV4 target) throws IOException
	{
		// Set B holds only crash channels, three shorts per sample. They are converted with the
		// same intercepts, tenths scale factors and crash orientation mapping as the crash part of
		// the event data, so target's header fields must be filled first.
		int numberOfSetToRead = preTriggerDataSize / (SampleSetB.getChannelCount()
				* BYTES_PER_CHANNEL);
		SampleSetB sampleSetB = new SampleSetB(
				PRE_TRIGGER_SET_B_SAMPLING_RATE, numberOfSetToRead);
		SampleSeries crashX = sampleSetB.getCrashX();
		SampleSeries crashY = sampleSetB.getCrashY();
		SampleSeries crashZ = sampleSetB.getCrashZ();
		float[] crashValues = new float[3];

		// Since the crash intercepts get no dynamic temperature component,
		// they're considered to be constants
		int crashInterceptU = target.getCrashInterceptU();
		int crashInterceptV = target.getCrashInterceptV();
		int crashInterceptW = target.getCrashInterceptW();
		float crashScaleFactorU = (target.getCrashScaleFactorU()) / 10.0f;
		float crashScaleFactorV = (target.getCrashScaleFactorV()) / 10.0f;
		float crashScaleFactorW = (target.getCrashScaleFactorW()) / 10.0f;

		int orientation = target.getOrientation();
		int[][] rows = ORIENTATIONS[orientation - 1];
		int[] accelerometerOrientation = rows[2];
		int indexAdjustmentCrashX = sign(accelerometerOrientation[0]);
		int indexAdjustmentCrashY = sign(accelerometerOrientation[1]);
		int indexAdjustmentCrashZ = sign(accelerometerOrientation[2]);
		int indexCrashX = (indexAdjustmentCrashX * accelerometerOrientation[0]) - 1;
		int indexCrashY = (indexAdjustmentCrashY * accelerometerOrientation[1]) - 1;
		int indexCrashZ = (indexAdjustmentCrashZ * accelerometerOrientation[2]) - 1;


		for (int index = 0; index < numberOfSetToRead; ++index)
		{
			crashValues[0] = (input.readShortSwapEndian() - crashInterceptU)
										* crashScaleFactorU;
			crashValues[1] = (input.readShortSwapEndian() - crashInterceptV)
										* crashScaleFactorV;
			crashValues[2] = (input.readShortSwapEndian() - crashInterceptW)
										* crashScaleFactorW;
			// Mapping happens only after all three axes of a sample are read, because any output
			// axis may take its value from any slot.
			crashX.setAt(index, crashValues[indexCrashX]
										* indexAdjustmentCrashX);
			crashY.setAt(index, crashValues[indexCrashY]
										* indexAdjustmentCrashY);
			crashZ.setAt(index, crashValues[indexCrashZ]
										* indexAdjustmentCrashZ);
		}
		target.setPreTriggerDataB(sampleSetB);
	}

	public static void readVersion(IWIDataInputStream input) throws BadVersionException,
			IOException
	{
		// The version is a byte-swapped unsigned short; any value other than 4 throws
		// BadVersionException.
		int version = input.readUnsignedShortSwapEndian();
		System.err.printf("version: %d\n", version);
		if (version != 4)
		{
			throw new BadVersionException(String.format("invalid version (%d): only %d is"
					+ " recognized", version, 4));
		}
	}

	public static void readWitnessTrace(IWIDataInputStream input, TraceEventDataV4 target)
			throws IOException
	{
		System.err.printf("readWitnessTrace");
		// Expects the stream to be positioned right after the two magic bytes.
		readVersion(input);
		readWitnessTraceV4(input, target);
	}

	/**
	 * Reads the header fields one after another in file order, so each field's position depends on
	 * every read before it. Adding, removing or resizing a read shifts all later fields and breaks
	 * the skip computed from EXPECTED_HEADER_BYTES. After the header it reads pre-trigger set A,
	 * then set B, then the event data, since the stream only moves forward.
	 */
	public static void readWitnessTraceV4(IWIDataInputStream input, TraceEventDataV4 target)
			throws IOException
	{
		target.setState(input.readUnsignedByte());
		input.readUnsignedByte(); // unused byte
		target.setGuid(input.readUnsignedIntSwapEndian());
		target.setId((short) input.readByte());
		input.readUnsignedByte(); // unused byte

		// get the time
		byte[] value = new byte[20];
		// The time is a fixed 20-byte field; readFully consumes all 20 bytes even when the text
		// ends early, which keeps later fields aligned.
		input.readFully(value);
		String trimmed = trimString(value);
		target.setTime(trimmed);

		// deltaV and peakG are filled in place, and the array lengths set by TraceEventDataV4
		// decide how many shorts are read for each.
		short[] deltaV = target.getDeltaV();
		for (int index = 0; index < deltaV.length; ++index)
		{
			deltaV[index] = input.readShortSwapEndian();
		}

		short[] peakG = target.getPeakG();
		for (int index = 0; index < peakG.length; ++index)
		{
			peakG[index] = input.readShortSwapEndian();
		}

		// The stored header length is only checked and logged; the first skip below uses
		// EXPECTED_HEADER_BYTES, not this value.
		int headerByteCount = input.readUnsignedShortSwapEndian();
		validateV4HeaderBytes(headerByteCount);
		System.err.printf("headerBytes: %d\n", headerByteCount);


		// Sizes are read in the order B, A, event, and the offsets follow in the same order; each
		// offset is validated right after it is read, so a bad one throws before the rest of the
		// header.
		int preTriggerDataSizeB = input.readUnsignedShortSwapEndian();
		System.err.printf("preTriggerBytesDataB: %d\n", preTriggerDataSizeB);
		int preTriggerDataSizeA = input.readUnsignedShortSwapEndian();
		System.err.printf("preTriggerBytesDataA: %d\n", preTriggerDataSizeA);
		int eventDataSize = input.readUnsignedShortSwapEndian();
		System.err.printf("eventDataBytes: %d\n", eventDataSize);
		long preTriggerDataOffsetB = input.readUnsignedIntSwapEndian();
		validateV4PreTriggerDataOffsetCrash(preTriggerDataOffsetB);
		System.err.printf("preTriggerOffsetDataB: %d\n", preTriggerDataOffsetB);
		long preTriggerDataOffsetA = input.readUnsignedIntSwapEndian();
		validateV4PreTriggerDataOffsetDmm(preTriggerDataOffsetA);
		System.err.printf("preTriggerOffsetDataA: %d\n", preTriggerDataOffsetA);
		long eventDataStartOffset = input.readUnsignedIntSwapEndian();
		validateV4EventDataOffset(eventDataStartOffset);

		System.err.printf("eventDataOffset: %d\n", eventDataStartOffset);
		target.setBaseAddr(input.readUnsignedIntSwapEndian());
		System.err.printf("setBaseAddr: %d\n", target.getBaseAddr());
		// Numerators and denominators are signed ints in the order crash U, V, W, then DMM U, V,
		// W, with all numerators before all denominators.
		target.setCrashNumeratorU(input.readIntSwapEndian());
		target.setCrashNumeratorV(input.readIntSwapEndian());
		target.setCrashNumeratorW(input.readIntSwapEndian());
		target.setDmmNumeratorU(input.readIntSwapEndian());
		target.setDmmNumeratorV(input.readIntSwapEndian());
		target.setDmmNumeratorW(input.readIntSwapEndian());
		target.setCrashDenominatorU(input.readIntSwapEndian());
		target.setCrashDenominatorV(input.readIntSwapEndian());
		target.setCrashDenominatorW(input.readIntSwapEndian());
		target.setDmmDenominatorU(input.readIntSwapEndian());
		target.setDmmDenominatorV(input.readIntSwapEndian());
		target.setDmmDenominatorW(input.readIntSwapEndian());
		LOGGER.debug(String.format("crashU=%d/%d crashV=%d/%d crashW=%d/%d "
				+ "dmmU=%d/%d dmmV=%d/%d dmmW=%d/%d",
		target.getCrashNumeratorU(),
		target.getCrashDenominatorU(),
		target.getCrashNumeratorV(),
		target.getCrashDenominatorV(),
		target.getCrashNumeratorW(),
		target.getCrashDenominatorW(),
		target.getDmmNumeratorU(),
		target.getDmmDenominatorU(),
		target.getDmmNumeratorV(),
		target.getDmmDenominatorV(),
		target.getDmmNumeratorW(),
		target.getDmmDenominatorW()));

		// Intercepts must be stored before any data block is read, because readPreTriggerDataB and
		// readNumSamplesEventData read them back from target.
		target.setCrashInterceptU(input.readIntSwapEndian());
		target.setCrashInterceptV(input.readIntSwapEndian());
		target.setCrashInterceptW(input.readIntSwapEndian());
		target.setDmmInterceptU(input.readIntSwapEndian());
		target.setDmmInterceptV(input.readIntSwapEndian());
		target.setDmmInterceptW(input.readIntSwapEndian());
		System.err.printf("intercepts: %d, %d, %d, %d, %d, %d\n",
				target.getCrashInterceptU(),
				target.getCrashInterceptV(),
				target.getCrashInterceptW(),
				target.getDmmInterceptU(),
				target.getDmmInterceptV(),
				target.getDmmInterceptW());

		// The slopes and the two temperatures read next feed the DMM temperature term in
		// readNumSamplesEventData.
		target.setTempCompSlopeU(input.readShortSwapEndian());
		target.setTempCompSlopeV(input.readShortSwapEndian());
		target.setTempCompSlopeW(input.readShortSwapEndian());
		System.err.printf("TempCompSlopes: %d, %d, %d\n",
				target.getTempCompSlopeU(),
				target.getTempCompSlopeV(),
				target.getTempCompSlopeW());
		target.setTempCalibration(input.readUnsignedShortSwapEndian());
		System.err.printf("TempCompSlopes: %d\n", target.getTempCalibration());
		target.setTempCurrent(input.readUnsignedShortSwapEndian());
		System.err.printf("TempCurrent: %d\n", target.getTempCurrent());

		// The array is filled in place, so its length decides how many values are read; the print
		// below reads its first three entries.
		int[] dmmCrashRatios = target.getDmmCrashAgreementRatio();
		for (int index = 0; index < dmmCrashRatios.length; ++index)
		{
			dmmCrashRatios[index] = input.readUnsignedShortSwapEndian();
		}
		System.err.printf("dmmCrashAgreementRatio: %d, %d, %d\n", dmmCrashRatios[0],
				dmmCrashRatios[1],
				dmmCrashRatios[2]);

		// This range check keeps the later ORIENTATIONS[orientation - 1] lookups in bounds: 0 or
		// anything above 24 throws here, before any data block is read.
		int tmpOrientation = input.readUnsignedByte();
		if (tmpOrientation < 1 || tmpOrientation > ORIENTATIONS.length)
		{
			throw new IOException(String.format("bad orientation value (%d @0x%x)",
					tmpOrientation, 168));
		}
		target.setOrientation(tmpOrientation);
		input.readUnsignedByte(); // unused byte
		target.setRoll(input.readUnsignedShortSwapEndian());
		target.setPitch(input.readUnsignedShortSwapEndian());
		target.setYaw(input.readUnsignedShortSwapEndian());
		target.setDmmDataValidated(input.readUnsignedByte());
		input.readUnsignedByte(); // unused byte
		target.setAnalogSensorsPwrCycleCount(input.readUnsignedShortSwapEndian());

		// The following bytes are expected to be each <= 255
		int timeSinceLastSampleA = input.readUnsignedByte();
		int timeSinceLastSampleB= input.readUnsignedByte();

		if(timeSinceLastSampleA < 0)
		{
			LOGGER.warn(String.format("unexpected: time since last sample A (%d) is negative",
					timeSinceLastSampleA));
		}
		if(timeSinceLastSampleB < 0)
		{
			LOGGER.warn(String.format("unexpected: time since last sample B (%d) is negative",
					timeSinceLastSampleB));
		}

		target.setTimeSinceLastSampleA(timeSinceLastSampleA);
		target.setTimeSinceLastSampleB(timeSinceLastSampleB);
		target.setConfidenceLevel(input.readUnsignedShortSwapEndian());


		// The data blocks follow the header at the offsets read above, so
		// skip the bytes between them.

		if((preTriggerDataOffsetA >= preTriggerDataOffsetB) )
		{
			// Set A must lie before set B because the stream only moves forward and the next skip
			// subtracts A's offset from B's.
			throw new IOException(String.format("bad pre-trigger data offsets: " +
					"sample set A at %d, sample set B at %d",
					preTriggerDataOffsetA, preTriggerDataOffsetB));
		}


		// The stream is taken to stand at EXPECTED_HEADER_BYTES here; with the expected DMM offset
		// this skips 256 - 184 = 72 bytes to reach set A.
		input.skipFully((preTriggerDataOffsetA-EXPECTED_HEADER_BYTES));
		readPreTriggerDataA(input, preTriggerDataSizeA, target);
		// Skips the gap between the end of set A and the start of set B: with offsets 256 and 512
		// and a 200-byte set A, that is 256 - 200 = 56 bytes.
		input.skipFully((preTriggerDataOffsetB-preTriggerDataOffsetA)-preTriggerDataSizeA);
		// Set B is read after set A even though its size field comes first. The next skip is
		// eventDataStartOffset - offsetB - sizeB bytes; with 768, 512 and a 256-byte set B, that
		// is 0.
		readPreTriggerDataB(input, preTriggerDataSizeB, target);



		// pre-trigger sample B comes right before the
		// event data.
		input.skipFully((eventDataStartOffset - preTriggerDataOffsetB - preTriggerDataSizeB));


		// read the event data
		readEventData(input, eventDataSize, target);

	}

	/**
	 * Accepts EXPECTED_EVENT_DATA_OFFSET silently and throws for offsets inside the header, below
	 * 184. Any other value logs a warning and parsing continues with the file's value: 800 warns,
	 * 100 throws.
	 */
	static void validateV4EventDataOffset(long eventDataStartOffset) throws IOException
	{
		if (eventDataStartOffset != EXPECTED_EVENT_DATA_OFFSET)
		{
			if (eventDataStartOffset < EXPECTED_HEADER_BYTES)
			{
				throw new IOException(String.format("bad event data offset (%d)",
						eventDataStartOffset));
			}
			LOGGER.warn(String.format("event data offset is %d instead of %d",
					eventDataStartOffset, EXPECTED_EVENT_DATA_OFFSET));
		}
	}

	/**
	 * A mismatch only warns, so a header declaring a different size still parses, using the
	 * constant-based skip.
	 */
	static void validateV4HeaderBytes(int headerByteCount) throws IOException
	{
		if(headerByteCount < 0)
		{
			throw new IOException(String.format("bad header bytes (%d)", headerByteCount));
		}
		if(headerByteCount != EXPECTED_HEADER_BYTES)
		{
			LOGGER.warn(String.format("header bytes is %d instead of %d", headerByteCount,
					EXPECTED_HEADER_BYTES));
		}
	}

	/**
	 * Same rule as the event offset, with 512 expected: 600 warns and parsing goes on, 100 throws.
	 */
	static void validateV4PreTriggerDataOffsetCrash(
			long preTriggerDataOffsetCrash) throws IOException
	{
		if(preTriggerDataOffsetCrash != EXPECTED_PRE_TRIGGER_DATA_OFFSET_CRASH)
		{
			if (preTriggerDataOffsetCrash < EXPECTED_HEADER_BYTES)
			{
				throw new IOException(String.format("bad pre-trigger data offset for crash (%d)",
						preTriggerDataOffsetCrash));
			}
			LOGGER.warn(String.format("pre-trigger data offset crash is %d instead of %d",
					preTriggerDataOffsetCrash, EXPECTED_PRE_TRIGGER_DATA_OFFSET_CRASH));
		}

	}

	/**
	 * Same rule with 256 expected: anything below 184 throws, and any other mismatch only warns.
	 */
	static void validateV4PreTriggerDataOffsetDmm(
			long preTriggerDataOffsetDmm) throws IOException
	{
		if(preTriggerDataOffsetDmm != EXPECTED_PRE_TRIGGER_DATA_OFFSET_DMM)
		{
			if (preTriggerDataOffsetDmm < EXPECTED_HEADER_BYTES)
			{
				throw new IOException(String.format("bad pre-trigger data offset for DMM (%d)",
						preTriggerDataOffsetDmm));
			}
			LOGGER.warn(String.format("pre-trigger data offset DMM is %d instead of %d",
					preTriggerDataOffsetDmm, EXPECTED_PRE_TRIGGER_DATA_OFFSET_DMM));
		}

	}

	//Prevents instantiation of this class
	private TraceEventDataReaderV4(){}
}
