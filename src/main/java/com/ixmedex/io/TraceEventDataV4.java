package com.ixmedex.io;

import com.ixmedex.io.util.SampleSeries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Contains the data that was in the trace file for a single trigger
 */
public class TraceEventDataV4
{
	/**
	 * Shared by every instance and not final, so a change to its pattern, time zone or leniency
	 * alters how every later setTime call parses. Text is read in the JVM default time zone.
	 */
	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss:dd:MM:yyyy");

	/**
	 * This is the commonly used gravity conversion factor, a more accurate value would be different based on the
	 * latitude and longitude that the test was performed at.
	 */
	public static final double G_IN_METERS_PER_SECOND_SQUARED = 9.8;

	private int analogSensorsPwrCycleCount;
	private long baseAddr;

	private int confidenceLevel;

	private int crashDenominatorU;
	private int crashDenominatorV;
	private int crashDenominatorW;

	private int crashInterceptU;
	private int crashInterceptV;
	private int crashInterceptW;

	private int crashNumeratorU;

	private int crashNumeratorV;

	private int crashNumeratorW;
	/**
	 * Set only in setTime and marked transient, so Java serialization leaves it null after reading
	 * back even when time still holds a value.
	 */
	private transient Date date;
	private final short deltaV[];
	private final int dmmCrashAgreementRatio[];
	private int dmmDataValidated;
	private int dmmDenominatorU;
	private int dmmDenominatorV;
	private int dmmDenominatorW;
	private int dmmInterceptU;
	private int dmmInterceptV;
	private int dmmInterceptW;
	private int dmmNumeratorU;
	private int dmmNumeratorV;
	private int dmmNumeratorW;

	private SampleSetC eventData;
	private long guid;
	private short id;
	private int orientation;
	private final short peakG[];
	private int pitch;
	private SampleSetA preTriggerDataA;
	private SampleSetB preTriggerDataB;
	private int roll;
	private int state;

	private int tempCalibration;
	private short tempCompSlopeU;

	private short tempCompSlopeV;

	private short tempCompSlopeW;
	private int tempCurrent;
	private String time;
	private int timeSinceLastSampleA;
	private int timeSinceLastSampleB;
	private int yaw;

	public TraceEventDataV4()
	{
		// Six entries where TraceEventDataV3 keeps three. getDeltaV and getPeakG return these
		// arrays themselves, so callers fill them in place.
		deltaV = new short[6];
		dmmCrashAgreementRatio = new int[3];
		peakG = new short[6];
	}

	/**
	 * Integrates one axis between t0 and t1, both in seconds relative to the event start, and
	 * returns m/s when samples are in g. Blocks are taken newest first so each older block can be
	 * cut off where the newer one begins, and an overlap is counted only once. eventData and both
	 * pre-trigger sets must be non-null. Each call also writes trace lines to standard error.
	 */
	public double calculateDeltaV(ChannelName axis, double t0, double t1)
	{
		double totalDeltaV = 0.0;

		// integrate over the event data
		double tBase = getEventStartTime();
		SampleSeries s = eventData.getChannelByName(axis);
		if (s != null)
		{
			// summateValues takes offsets from the series start, hence the subtraction. Dividing
			// the sum by the sample rate gives a rectangle-rule integral: 100 samples of 1 g at
			// 1000 Hz give 0.1 g·s.
			totalDeltaV += s.summateValues(t0 - tBase, t1 - tBase) / s.getSampleRate();
			System.err.printf("integrate over event data t0=%f t1=%f: %f\n", t0 - tBase, t1 - tBase, totalDeltaV);
		}

		// integrate over the pre-B trigger data
		double tBaseB = getPreTriggerStartTimeB();
		SampleSeries spB = preTriggerDataB.getChannelByName(axis);
		if (spB != null)
		{
			double tEnd = getPreTriggerEndTimeB();
			// A pre-trigger block is used only when it starts before the event.
			if (tBaseB < getEventStartTime())
			{
				// Cut pre-B off at the event start when the event channel exists, so the span
				// already summed from event data is not added again.
				if ((s != null) && (tEnd > getEventStartTime())) tEnd = getEventStartTime();
				// Skip the block when it lies wholly outside t0..t1.
				if ((tEnd > t0) && (tBaseB < t1))
				{
					totalDeltaV += spB.summateValues(t0 - tBaseB, Math.min(tEnd, t1) - tBaseB) / spB.getSampleRate();
					System.err
							.printf("integrate over pre-B data t0=%f t1=%f: %f\n", t0 - tBaseB, tEnd - tBaseB, totalDeltaV);
				}
			}
		}

		// integrate over the pre-A trigger data, stopping where the pre-B data begins
		double tBaseA = getPreTriggerStartTimeA();
		SampleSeries spA = preTriggerDataA.getChannelByName(axis);
		if (spA != null)
		{
			double tEnd = getPreTriggerEndTimeA();
			if (tBaseA < getEventStartTime())
			{
				// Cut pre-A off where pre-B starts, but only when pre-B has this channel.
				if ((spB != null) && (tEnd > tBaseB)) tEnd = tBaseB;
				if ((tEnd > t0) && (tBaseA < t1))
				{
					totalDeltaV += spA.summateValues(t0 - tBaseA, Math.min(tEnd, t1) - tBaseA) / spA.getSampleRate();
					System.err
							.printf("integrate over pre-A data t0=%f t1=%f: %f\n", t0 - tBaseA, tEnd - tBaseA, totalDeltaV);
				}
			}
		}

		// Converts g·s to m/s, so 0.1 g·s becomes 0.98 m/s.
		return totalDeltaV * G_IN_METERS_PER_SECOND_SQUARED;
	}

	/**
	 * Returns the sample of greatest magnitude in t0..t1 across all three blocks, keeping its
	 * sign. range holds min then max, seeded with opposite extremes so the first sample replaces
	 * both. Overlapping blocks need no clipping, since a sample counted twice leaves the range
	 * unchanged. All three sets must be non-null.
	 */
	public float calculatePeakG(ChannelName axis, double t0, double t1)
	{
		float range[] = new float[] { Float.MAX_VALUE, -Float.MAX_VALUE };

		// range over the pre-A trigger data
		double tBase = getPreTriggerStartTimeA();
		SampleSeries s = preTriggerDataA.getChannelByName(axis);
		if (s != null)
		{
			s.calculateRange(t0 - tBase, t1 - tBase, range);
		}

		// range over the pre-B trigger data
		tBase = getPreTriggerStartTimeB();
		s = preTriggerDataB.getChannelByName(axis);
		if (s != null)
		{
			s.calculateRange(t0 - tBase, t1 - tBase, range);
		}

		// range over the event data
		tBase = getEventStartTime();
		s = eventData.getChannelByName(axis);
		if (s != null)
		{
			s.calculateRange(t0 - tBase, t1 - tBase, range);
		}

		// With no sample in range both entries keep their seeds, which are equal in magnitude, so
		// the result is -Float.MAX_VALUE. On a tie between min and max, the max wins.
		return Math.abs(range[0]) > Math.abs(range[1]) ? range[0] : range[1];
	}

	/**
	 * Angle in degrees between the vector and the +z axis, from 0 to 180: z = 1 with rho = 2 gives
	 * 60. rho = 0 yields NaN, as does a ratio pushed past ±1 by rounding.
	 */
	public double calculatePhi(double zCrashDeltaV, double rho)
	{
		return Math.acos(zCrashDeltaV / rho) * 180 / Math.PI;
	}

	/**
	 * Vector length: 3, 4, 0 gives 5.
	 */
	public double calculateRho(double xCrashDeltaV, double yCrashDeltaV, double zCrashDeltaV)
	{
		return Math.sqrt(xCrashDeltaV * xCrashDeltaV + yCrashDeltaV * yCrashDeltaV + zCrashDeltaV * zCrashDeltaV);
	}

	/**
	 * Heading in the x-y plane in degrees, from -180 to 180. x = -1, y = 1 gives atan of -1, which
	 * is -45, shifted to 135. x = -1, y = -1 gives 45, shifted to -135. x = 0 makes the ratio
	 * infinite, so y > 0 gives 90 and y < 0 gives -90, while x = y = 0 gives NaN.
	 */
	public double calculateTheta(double xCrashDeltaV, double yCrashDeltaV)
	{
		// atan only covers two quadrants, so shift the result for negative x
		double theta = Math.atan(yCrashDeltaV / xCrashDeltaV) * 180 / Math.PI;
		if (xCrashDeltaV < 0 && yCrashDeltaV >= 0) theta = 180 + theta;
		if (xCrashDeltaV < 0 && yCrashDeltaV < 0) theta = -180 + theta;
		return theta;
	}

	/**
	 * @return the analogSensorsPwrCycleCount
	 */
	public int getAnalogSensorsPwrCycleCount()
	{
		return analogSensorsPwrCycleCount;
	}

	/**
	 * @return the baseAddr
	 */
	public long getBaseAddr()
	{
		return baseAddr;
	}

	/**
	 * Sensing algorithm confidence level
	 * @return the confidenceLevel
	 */
	public int getConfidenceLevel()
	{
		return confidenceLevel;
	}

	/**
	 * @return the crashDenominatorU
	 */
	public int getCrashDenominatorU()
	{
		return crashDenominatorU;
	}

	/**
	 * @return the crashDenominatorV
	 */
	public int getCrashDenominatorV()
	{
		return crashDenominatorV;
	}

	/**
	 * @return the crashDenominatorW
	 */
	public int getCrashDenominatorW()
	{
		return crashDenominatorW;
	}

	/**
	 * The y-intercept
	 * @see #crashNumeratorU
	 * @return the crashInterceptU
	 */
	public int getCrashInterceptU()
	{
		return crashInterceptU;
	}

	/**
	 * The y-intercept
	 * @see #crashNumeratorV
	 * @return the crashInterceptV
	 */
	public int getCrashInterceptV()
	{
		return crashInterceptV;
	}

	/**
	 * The y-intercept
	 * @see #crashNumeratorW
	 * @return the crashInterceptW
	 */
	public int getCrashInterceptW()
	{
		return crashInterceptW;
	}

	/**
	 * The slope
	 * @return the crashNumeratorU
	 */
	public int getCrashNumeratorU()
	{
		return crashNumeratorU;
	}

	/**
	 * The slope
	 * @return the crashNumeratorV
	 */
	public int getCrashNumeratorV()
	{
		return crashNumeratorV;
	}

	/**
	 * The slope
	 * @return the crashNumeratorW
	 */
	public int getCrashNumeratorW()
	{
		return crashNumeratorW;
	}

	/**
	 * @see #getCrashNumeratorU()
	 * @see #getCrashDenominatorU()
	 * @return the scale factor for the crash data U channel
	 */
	public float getCrashScaleFactorU()
	{
		// The numerator is cast to float first, so 3 over 4 gives 0.75 rather than integer 0. A
		// zero denominator yields Infinity or NaN instead of throwing. The same holds for all six
		// scale factors.
		return ((float) crashNumeratorU) / crashDenominatorU;
	}

	/**
	 * @see #getCrashNumeratorV()
	 * @see #getCrashDenominatorV()
	 * @return the scale factor for the crash data V channel
	 */
	public float getCrashScaleFactorV()
	{
		return ((float) crashNumeratorV) / crashDenominatorV;
	}

	/**
	 * @see #getCrashNumeratorW()
	 * @see #getCrashDenominatorW()
	 * @return the scale factor for the crash data W channel
	 */
	public float getCrashScaleFactorW()
	{
		return ((float) crashNumeratorW) / crashDenominatorW;
	}

	/**
	 * The date that this event happened
	 * @return the date or null if the date could not be parsed
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * @return A fixed array of 6 elements. Index 0..2 = +x,+y,+z; 3..5 = -x,-y, -z
	 */
	public short[] getDeltaV()
	{
		return deltaV;
	}

	/**
	 * @return a fixed array of 3 elements
	 */
	public int[] getDmmCrashAgreementRatio()
	{
		return dmmCrashAgreementRatio;
	}

	/**
	 * @return the dmmDataValidated
	 */
	public int getDmmDataValidated()
	{
		return dmmDataValidated;
	}

	/**
	 * @return the dmmDenominatorU
	 */
	public int getDmmDenominatorU()
	{
		return dmmDenominatorU;
	}

	/**
	 * @return the dmmDenominatorV
	 */
	public int getDmmDenominatorV()
	{
		return dmmDenominatorV;
	}

	/**
	 * @return the dmmDenominatorW
	 */
	public int getDmmDenominatorW()
	{
		return dmmDenominatorW;
	}

	
	/**
	 * @return the dmmInterceptU
	 */
	public int getDmmInterceptU()
	{
		return dmmInterceptU;
	}

	/**
	 * @return the dmmInterceptV
	 */
	public int getDmmInterceptV()
	{
		return dmmInterceptV;
	}

	/**
	 * @return the dmmInterceptW
	 */
	public int getDmmInterceptW()
	{
		return dmmInterceptW;
	}

	/**
	 * @return the dmmNumeratorU
	 */
	public int getDmmNumeratorU()
	{
		return dmmNumeratorU;
	}

	/**
	 * @return the dmmNumeratorV
	 */
	public int getDmmNumeratorV()
	{
		return dmmNumeratorV;
	}

	/**
	 * @return the dmmNumeratorW
	 */
	public int getDmmNumeratorW()
	{
		return dmmNumeratorW;
	}

	/**
	 * @see #getDmmNumeratorU()
	 * @see #getDmmDenominatorU()
	 * @return the dmm scale factor for the axis
	 */
	public float getDmmScaleFactorU()
	{
		return ((float) dmmNumeratorU) / dmmDenominatorU;
	}

	/**
	 * @see #getDmmNumeratorV()
	 * @see #getDmmDenominatorV()
	 * @return the dmm scale factor for the axis
	 */
	public float getDmmScaleFactorV()
	{
		return ((float) dmmNumeratorV) / dmmDenominatorV;
	}

	/**
	 * @see #getDmmNumeratorW()
	 * @see #getDmmDenominatorW()
	 * @return the dmm scale factor for the axis
	 */
	public float getDmmScaleFactorW()
	{
		return ((float) dmmNumeratorW) / dmmDenominatorW;
	}

	/**
	 * @return the eventData
	 */
	public SampleSetC getEventData()
	{
		return eventData;
	}

	public double getEventEndTime()
	{
		// eventData must be non-null.
		return getEventStartTime() + eventData.getTotalTime();
	}

	/**
	 * The event data is taken to start at time zero; all other times are relative to it.
	 * @return 0
	 */
	public double getEventStartTime()
	{
		return 0.0;
	}

	/**
	 * @return the guid
	 */
	public long getGuid()
	{
		return guid;
	}

	/**
	 * @see com.ixmedex.io.TraceEventDataV3#getId()
	 * @return the id
	 */
	public short getId()
	{
		return id;
	}

	/**
	 * Total number of data samples
	 * @return
	 */
	public int getNumSamples()
	{
		// A null sample set counts as zero samples.
		int samples = 0;

		if (preTriggerDataA != null) samples += preTriggerDataA.getNumSamples();
		if (preTriggerDataB != null) samples += preTriggerDataB.getNumSamples();
		if (eventData != null) samples += eventData.getNumSamples();
		return samples;
	}

	/**
	 * Azimuth
	 * @return the orientation in degrees
	 */
	public int getOrientation()
	{
		return orientation;
	}

	/**
	 * @return A fixed array of 6 elements. Index 0..2 = +x,+y,+z; 3..5 = -x,-y, -z
	 */
	public short[] getPeakG()
	{
		return peakG;
	}

	/**
	 * @return the pitch in degrees
	 */
	public int getPitch()
	{
		return pitch;
	}

	/**
	 * @return the preTriggerDataA
	 */
	public SampleSetA getPreTriggerDataA()
	{
		return preTriggerDataA;
	}

	/**
	 * @return the preTriggerDataB
	 */
	public SampleSetB getPreTriggerDataB()
	{
		return preTriggerDataB;
	}

	/**
	 * @see #getTimeSinceLastSampleA()
	 * @return the end time of pre trigger data A relative to the event start, in seconds
	 */
	public double getPreTriggerEndTimeA()
	{
		// Milliseconds become seconds, negative because the block ends before the event: 250 ms
		// gives -0.25.
		return getEventStartTime() - (timeSinceLastSampleA / 1000.0);
	}

	/**
	 * @see #getTimeSinceLastSampleB()
	 * @return the end time of pre trigger data B relative to the event start, in seconds
	 */
	public double getPreTriggerEndTimeB()
	{
		return getEventStartTime() - (timeSinceLastSampleB / 1000.0);
	}

	/**
	 * @return the start time of pre trigger data A relative to the event start, in seconds
	 */
	public double getPreTriggerStartTimeA()
	{
		// preTriggerDataA must be non-null. With an end of -0.25 and 2.0 s of data, the block
		// starts at -2.25.
		return getPreTriggerEndTimeA() - preTriggerDataA.getTotalTime();
	}

	/**
	 * @return the start time of pre trigger data B relative to the event start, in seconds
	 */
	public double getPreTriggerStartTimeB()
	{
		return getPreTriggerEndTimeB() - preTriggerDataB.getTotalTime();
	}

	/**
	 * @return the roll in degrees
	 */
	public int getRoll()
	{
		return roll;
	}

	/**
	 * ASCII hex event state code
	 * @return the state
	 */
	public int getState()
	{
		return state;
	}

	/**
	 * Computed temperature at time of event in degrees Celsius
	 * @return tenths of a degree
	 */
	public int getTempCalibration()
	{
		return tempCalibration;
	}

	/**
	 * Temperature compensation slope
	 * @return the tempCompSlopeU
	 */
	public short getTempCompSlopeU()
	{
		return tempCompSlopeU;
	}

	/**
	 * Temperature compensation slope
	 * @return the tempCompSlopeV
	 */
	public short getTempCompSlopeV()
	{
		return tempCompSlopeV;
	}

	/**
	 * Temperature compensation slope
	 * @return the tempCompSlopeW
	 */
	public short getTempCompSlopeW()
	{
		return tempCompSlopeW;
	}

	/**
	 * Current temperature polled by accelerometer
	 * @return
	 */
	public int getTempCurrent()
	{
		return tempCurrent;
	}

	/**
	 * The raw string value of the date as read in from the trace file. Example: "09:36:49:10:12:2006"
	 * @return the time
	 */
	public String getTime()
	{
		return time;
	}

	/**
	 * Gets the minimum start time of all samples, and the maximum end time of all samples.
	 * @return
	 */
	public double[] getTimeRange()
	{
		// Null sets are skipped. If all three are null the seeds survive and scaling them by 1000
		// overflows, so the result is {Infinity, -Infinity}. The start is floored and the end
		// ceiled to whole milliseconds: -2.2504 becomes -2.251 and 1.0001 becomes 1.001.
		double minStartTime = Double.MAX_VALUE;
		double maxEndTime = -Double.MAX_VALUE;

		if (preTriggerDataA != null)
		{
			// pre-A
			double startTime = getPreTriggerStartTimeA(), endTime = getPreTriggerEndTimeA();
			if (minStartTime > startTime) minStartTime = startTime;
			if (maxEndTime < endTime) maxEndTime = endTime;
		}

		if (preTriggerDataB != null)
		{
			// pre-B
			double startTime = getPreTriggerStartTimeB(), endTime = getPreTriggerEndTimeB();
			if (minStartTime > startTime) minStartTime = startTime;
			if (maxEndTime < endTime) maxEndTime = endTime;
		}

		if (eventData != null)
		{
			// event
			double startTime = getEventStartTime(), endTime = getEventEndTime();
			if (minStartTime > startTime) minStartTime = startTime;
			if (maxEndTime < endTime) maxEndTime = endTime;
		}

		// widen the range outward to whole milliseconds
		return new double[] { (Math.floor(minStartTime * 1000) / 1000), (Math.ceil(maxEndTime * 1000) / 1000) };
	}

	/**
	 * Milliseconds between the last sample of pre-trigger data block A and the start of the event.
	 * @return
	 */
	public int getTimeSinceLastSampleA()
	{
		return timeSinceLastSampleA;
	}

	/**
	 * Milliseconds between the last sample of pre-trigger data block B and the start of the event.
	 * @return
	 */
	public int getTimeSinceLastSampleB()
	{
		return timeSinceLastSampleB;
	}

	/**
	 * Tilt
	 * @return the yaw in degrees
	 */
	public int getYaw()
	{
		return yaw;
	}

	/**
	 * @param analogSensorsPwrCycleCount the analogSensorsPwrCycleCount to set
	 */
	public void setAnalogSensorsPwrCycleCount(int analogSensorsPwrCycleCount)
	{
		this.analogSensorsPwrCycleCount = analogSensorsPwrCycleCount;
	}

	/**
	 * @param baseAddr the baseAddr to set
	 */
	public void setBaseAddr(long baseAddr)
	{
		this.baseAddr = baseAddr;
	}

	/**
	 * @param confidenceLevel the confidenceLevel to set
	 */
	public void setConfidenceLevel(int confidenceLevel)
	{
		this.confidenceLevel = confidenceLevel;
	}

	/**
	 * @param crashDenominatorU the crashDenominatorU to set
	 */
	public void setCrashDenominatorU(int crashDenominatorU)
	{
		this.crashDenominatorU = crashDenominatorU;
	}

	/**
	 * @param crashDenominatorV the crashDenominatorV to set
	 */
	public void setCrashDenominatorV(int crashDenominatorV)
	{
		this.crashDenominatorV = crashDenominatorV;
	}

	/**
	 * @param crashDenominatorW the crashDenominatorW to set
	 */
	public void setCrashDenominatorW(int crashDenominatorW)
	{
		this.crashDenominatorW = crashDenominatorW;
	}

	/**
	 * @param crashInterceptU the crashInterceptU to set
	 */
	public void setCrashInterceptU(int crashInterceptU)
	{
		this.crashInterceptU = crashInterceptU;
	}

	/**
	 * @param crashInterceptV the crashInterceptV to set
	 */
	public void setCrashInterceptV(int crashInterceptV)
	{
		this.crashInterceptV = crashInterceptV;
	}

	/**
	 * @param crashInterceptW the crashInterceptW to set
	 */
	public void setCrashInterceptW(int crashInterceptW)
	{
		this.crashInterceptW = crashInterceptW;
	}

	/**
	 * @param crashNumeratorU the crashNumeratorU to set
	 */
	public void setCrashNumeratorU(int crashNumeratorU)
	{
		this.crashNumeratorU = crashNumeratorU;
	}

	/**
	 * @param crashNumeratorV the crashNumeratorV to set
	 */
	public void setCrashNumeratorV(int crashNumeratorV)
	{
		this.crashNumeratorV = crashNumeratorV;
	}

	/**
	 * @param crashNumeratorW the crashNumeratorW to set
	 */
	public void setCrashNumeratorW(int crashNumeratorW)
	{
		this.crashNumeratorW = crashNumeratorW;
	}

	/**
	 * @param dmmDataValidated the dmmDataValidated to set
	 */
	public void setDmmDataValidated(int dmmDataValidated)
	{
		this.dmmDataValidated = dmmDataValidated;
	}

	/**
	 * @param dmmDenominatorU the dmmDenominatorU to set
	 */
	public void setDmmDenominatorU(int dmmDenominatorU)
	{
		this.dmmDenominatorU = dmmDenominatorU;
	}

	/**
	 * @param dmmDenominatorV the dmmDenominatorV to set
	 */
	public void setDmmDenominatorV(int dmmDenominatorV)
	{
		this.dmmDenominatorV = dmmDenominatorV;
	}

	/**
	 * @param dmmDenominatorW the dmmDenominatorW to set
	 */
	public void setDmmDenominatorW(int dmmDenominatorW)
	{
		this.dmmDenominatorW = dmmDenominatorW;
	}

	/**
	 * @param dmmInterceptU the dmmInterceptU to set
	 */
	public void setDmmInterceptU(int dmmInterceptU)
	{
		this.dmmInterceptU = dmmInterceptU;
	}

	/**
	 * @param dmmInterceptV the dmmInterceptV to set
	 */
	public void setDmmInterceptV(int dmmInterceptV)
	{
		this.dmmInterceptV = dmmInterceptV;
	}

	/**
	 * @param dmmInterceptW the dmmInterceptW to set
	 */
	public void setDmmInterceptW(int dmmInterceptW)
	{
		this.dmmInterceptW = dmmInterceptW;
	}

	/**
	 * @param dmmNumeratorU the dmmNumeratorU to set
	 */
	public void setDmmNumeratorU(int dmmNumeratorU)
	{
		this.dmmNumeratorU = dmmNumeratorU;
	}

	/**
	 * @param dmmNumeratorV the dmmNumeratorV to set
	 */
	public void setDmmNumeratorV(int dmmNumeratorV)
	{
		this.dmmNumeratorV = dmmNumeratorV;
	}

	/**
	 * @param dmmNumeratorW the dmmNumeratorW to set
	 */
	public void setDmmNumeratorW(int dmmNumeratorW)
	{
		this.dmmNumeratorW = dmmNumeratorW;
	}

	/**
	 * @param sampleSet
	 */
	public void setEventData(SampleSetC sampleSet)
	{
		eventData = sampleSet;
	}

	/**
	 * @param guid the guid to set
	 */
	public void setGuid(long guid)
	{
		this.guid = guid;
	}

	/**
	 * @see com.ixmedex.io.TraceEventDataV3#getId()
	 * @param id the id to set
	 */
	public void setId(short id)
	{
		this.id = id;
	}

	/**
	 * @param orientation the orientation to set
	 */
	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
	}

	/**
	 * @param pitch the pitch to set
	 */
	public void setPitch(int pitch)
	{
		this.pitch = pitch;
	}

	/**
	 * @param preTriggerDataA the preTriggerDataA to set
	 */
	public void setPreTriggerDataA(SampleSetA preTriggerDataA)
	{
		this.preTriggerDataA = preTriggerDataA;
	}

	/**
	 * @param preTriggerDataB the preTriggerDataB to set
	 */
	public void setPreTriggerDataB(SampleSetB preTriggerDataB)
	{
		this.preTriggerDataB = preTriggerDataB;
	}

	/**
	 * @param roll the roll to set
	 */
	public void setRoll(int roll)
	{
		this.roll = roll;
	}

	/**
	 * @see com.ixmedex.io.TraceEventDataV3#getState()
	 * @param state the state to set
	 */
	public void setState(int state)
	{
		this.state = state;
	}

	/**
	 * @param tempCalibration the tempCalibration to set
	 */
	public void setTempCalibration(int tempCalibration)
	{
		this.tempCalibration = tempCalibration;
	}

	/**
	 * @param tempCompSlopeU the tempCompSlopeU to set
	 */
	public void setTempCompSlopeU(short tempCompSlopeU)
	{
		this.tempCompSlopeU = tempCompSlopeU;
	}

	/**
	 * @param tempCompSlopeV the tempCompSlopeV to set
	 */
	public void setTempCompSlopeV(short tempCompSlopeV)
	{
		this.tempCompSlopeV = tempCompSlopeV;
	}

	/**
	 * @param tempCompSlopeW the tempCompSlopeW to set
	 */
	public void setTempCompSlopeW(short tempCompSlopeW)
	{
		this.tempCompSlopeW = tempCompSlopeW;
	}

	/**
	 * @param tempCurrent the tempCurrent to set
	 */
	public void setTempCurrent(int tempCurrent)
	{
		this.tempCurrent = tempCurrent;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(String time)
	{
		this.time = time;
		// On a parse failure date becomes null while time keeps the raw string. DateFormat.parse
		// may stop before the end of the text, so characters after a valid prefix are ignored.
		// Parsing is lenient by default, so an out-of-range field rolls over instead of failing.
		try
		{
			this.date = DATE_FORMAT.parse(time);
		}
		catch (ParseException e)
		{
			this.date = null;
		}
	}

	/**
	 * Milliseconds. A larger value moves block A earlier relative to the event.
	 */
	public void setTimeSinceLastSampleA(int timeSinceLastSample)
	{
		this.timeSinceLastSampleA = timeSinceLastSample;
	}

	public void setTimeSinceLastSampleB(int timeSinceLastSample)
	{
		this.timeSinceLastSampleB = timeSinceLastSample;
	}

	/**
	 * @param yaw the yaw to set
	 */
	public void setYaw(int yaw)
	{
		this.yaw = yaw;
	}
}
