package com.ixmedex.io;

/**
 * Contains the data that was in the trace file for a single trigger
 */
public class TraceEventDataV3
{
	/**
	 * Every array except the pre-trigger ones is final and sized once in the constructor. None of
	 * them has a setter, so whoever reads the file fills the arrays returned by the getters in
	 * place.
	 */
	private final int angles[];
	private final short deltaV[];
	private final long denominator[];
	private int eventBytes;
	private short id;
	private final long intercept[];
	private final long numerator[];
	private final short peakG[];
	private int preTriggerBytes;
	/**
	 * The pre-trigger arrays start as null and stay null until their setters run. Each setter
	 * keeps the array it is given, so later changes by the caller show through here.
	 */
	private int preTriggerDataU[];
	private int preTriggerDataV[];
	private int preTriggerDataW[];
	private int state;
	private final byte time[];
	private long uid;
	private final int zeros[];

	/**
	 * Constructor
	 */
	public TraceEventDataV3()
	{
		angles = new int[3];
		deltaV = new short[3];
		denominator = new long[3];
		intercept = new long[3];
		numerator = new long[3];
		peakG = new short[3];
		// Twenty raw bytes, unlike the string time kept by TraceEventDataV4.
		time = new byte[20];
		zeros = new int[3];
	}

	/**
	 * @return the angles
	 */
	public int[] getAngles()
	{
		// Returns the internal array itself, as every array getter here does, so writing into it
		// changes this event.
		return angles;
	}

	/**
	 * @return the deltaV
	 */
	public short[] getDeltaV()
	{
		return deltaV;
	}

	/**
	 * The denominator
	 * @return a fixed array of 3 elements, index 0 = perpendicular axis, 1 = forward, 2 = lateral
	 */
	public long[] getDenominator()
	{
		return denominator;
	}

	/**
	 * @return the eventBytes
	 */
	public int getEventBytes()
	{
		return eventBytes;
	}

	/**
	 * The 16-bit unique identifier of the event for the hub
	 * @return the id
	 */
	public short getId()
	{
		return id;
	}

	/**
	 * The y-intercept
	 * @return a fixed array of 3 elements, index 0 = perpendicular axis, 1 = forward, 2 = lateral
	 */
	public long[] getIntercept()
	{
		return intercept;
	}

	/**
	 * The numerator
	 * @return a fixed array of 3 elements, index 0 = perpendicular axis, 1 = forward, 2 = lateral
	 */
	public long[] getNumerator()
	{
		return numerator;
	}

	/**
	 * @return the peakG
	 */
	public short[] getPeakG()
	{
		return peakG;
	}

	/**
	 * @return the preTriggerBytes
	 */
	public int getPreTriggerBytes()
	{
		return preTriggerBytes;
	}

	/**
	 * @return the preTriggerDataU
	 */
	public int[] getPreTriggerDataU()
	{
		return preTriggerDataU;
	}

	/**
	 * @return the preTriggerDataV
	 */
	public int[] getPreTriggerDataV()
	{
		return preTriggerDataV;
	}

	/**
	 * @return the preTriggerDataW
	 */
	public int[] getPreTriggerDataW()
	{
		return preTriggerDataW;
	}

	/**
	 * The state
	 * @return the state
	 */
	public int getState()
	{
		return state;
	}

	/**
	 * @return the time
	 */
	public byte[] getTime()
	{
		return time;
	}

	public long getUid()
	{
		return uid;
	}

	/**
	 * @return the zeros
	 */
	public int[] getZeros()
	{
		return zeros;
	}

	/**
	 * @param eventBytes the eventBytes to set
	 */
	public void setEventBytes(int eventBytes)
	{
		this.eventBytes = eventBytes;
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
	 * the pre-trigger bytes in this file
	 * @param preTriggerBytes the preTriggerBytes to set
	 */
	public void setPreTriggerBytes(int preTriggerBytes)
	{
		this.preTriggerBytes = preTriggerBytes;
	}

	/**
	 * @param preTriggerDataU the preTriggerDataU to set
	 */
	public void setPreTriggerDataU(int[] preTriggerDataU)
	{
		this.preTriggerDataU = preTriggerDataU;
	}

	/**
	 * @param preTriggerDataV the preTriggerDataV to set
	 */
	public void setPreTriggerDataV(int[] preTriggerDataV)
	{
		this.preTriggerDataV = preTriggerDataV;
	}

	/**
	 * @param preTriggerDataW the preTriggerDataW to set
	 */
	public void setPreTriggerDataW(int[] preTriggerDataW)
	{
		this.preTriggerDataW = preTriggerDataW;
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
	 * @see com.ixmedex.io.TraceEventDataV3#getUid()
	 * @param uid the uid to set
	 */
	public void setUid(long uid)
	{
		this.uid = uid;
	}
}
