/*
 * Parses one version 3 witness trace record from the stream into a caller-supplied
 * TraceEventDataV3, filling its arrays in place and setting its scalar fields. Reads follow the
 * record's fixed field order: header, calibration arrays, angles, then pre-trigger samples. Each
 * pre-trigger axis is expanded to 18 points per sample by linear interpolation before being
 * stored. Remaining bytes up to dataStart are then consumed so the stream is left at the data
 * start.
 */
package com.ixmedex.io;

import com.ixmedex.io.util.IWIDataInputStream;

import java.io.IOException;

public class TraceEventDataReaderV3 {

	private TraceEventDataReaderV3() { }

	/**
	 * Reads a version 3 witness trace record from the stream.
	 * @param inputStream
	 * @param traceEventData
	 */
	public static void
	readWitnessTraceV3(IWIDataInputStream inputStream, TraceEventDataV3 traceEventData)
		throws NullPointerException, IOException {

		// Every read advances the stream, so the discarded reads here and below must stay for
		// later fields to line up.
		traceEventData.setState(inputStream.readUnsignedByte());
		inputStream.readUnsignedByte();
		traceEventData.setUid(inputStream.readUnsignedIntSwapEndian());

		traceEventData.setId((short)inputStream.readByte());
		inputStream.readUnsignedByte();
		// Fills the existing time array, so its length, like the lengths of the arrays below, sets
		// how many bytes are consumed.
		inputStream.readFully(traceEventData.getTime());
		
		short deltaV[] = traceEventData.getDeltaV();
		for(int i = 0; i < deltaV.length; i++) {
			deltaV[i] = inputStream.readShortSwapEndian();
		}

		short peakG[] = traceEventData.getPeakG();
		for(int i = 0; i < peakG.length; i++) {
			peakG[i] = inputStream.readShortSwapEndian();
		}

		inputStream.readUnsignedShortSwapEndian();
		
		int preTriggerBytes = inputStream.readUnsignedShortSwapEndian(); traceEventData.setPreTriggerBytes(preTriggerBytes);
		traceEventData.setEventBytes(inputStream.readUnsignedShortSwapEndian());

		long offsetToStartTimeAfterData = inputStream.readUnsignedIntSwapEndian();
		long dataStart = inputStream.readUnsignedIntSwapEndian();
		inputStream.readUnsignedIntSwapEndian();
		   // header size; assumed to be 110 when skipping below

		long numerator[] = traceEventData.getNumerator();
		for(int i = 0; i < numerator.length; i++) {
			numerator[i] = inputStream.readIntSwapEndian();
		}

		long denominator[] = traceEventData.getDenominator();
		for (int i = 0; i < denominator.length; i++) {
			denominator[i] = inputStream.readIntSwapEndian();
		}

		long intercept[] = traceEventData.getIntercept();
		for (int i = 0; i < intercept.length; i++) {
			intercept[i] = inputStream.readIntSwapEndian();
		}

		int zeros[] = traceEventData.getZeros();
		for (int i = 0; i < zeros.length; i++) {
			zeros[i] = inputStream.readUnsignedShortSwapEndian();
		}
		
		int[] angles = traceEventData.getAngles();
		angles[0] = inputStream.readUnsignedShortSwapEndian();
		angles[1] = inputStream.readUnsignedShortSwapEndian();
		angles[2] = inputStream.readUnsignedShortSwapEndian();
		
		// Assumes the offset counts from the record start with 110 header bytes already read; an
		// offset of 150 skips 40 bytes.
		inputStream.skip(offsetToStartTimeAfterData - 110);

		final int PRE_TRIGGER_SAMPLING_RATE = 100;
		final int stride = 18; // interpolated points per pre-trigger sample
		// For example, 600 bytes give 100 samples, so each axis array holds 1800 entries.
		int preTriggerSamples = preTriggerBytes / 6; // 3 channel (x, y, z) by 2 bytes per instance of the channel
		
		// Raw samples sit at indices 0, 18, 36 and so on; the loop below fills the gaps, and the
		// 17 slots after the last sample stay zero.
		int[] preTriggerDataU = new int[preTriggerSamples * stride];
		int[] preTriggerDataV = new int[preTriggerSamples * stride];
		int[] preTriggerDataW = new int[preTriggerSamples * stride];

		// Read the pre-trigger data into preTriggerData arrays
		for(int i = 0; i < preTriggerSamples; i++)
		{
			int index = i * stride;
			preTriggerDataU[index] = inputStream.readUnsignedShortSwapEndian();
			preTriggerDataV[index] = inputStream.readUnsignedShortSwapEndian();
			preTriggerDataW[index] = inputStream.readUnsignedShortSwapEndian();
		}

		// Upsample the pre-trigger data using linear interpolation.
		for(int i = 1; i < preTriggerSamples; i++)
		{
			int iTop = i * stride;
			int iBot = iTop - stride;

			// Equation for a line is y=mx+b
			double uM = (preTriggerDataU[iTop] - preTriggerDataU[iBot]) / (double)stride;
			double uB = preTriggerDataU[iBot];

			double vM = (preTriggerDataV[iTop] - preTriggerDataV[iBot]) / (double)stride;
			double vB = preTriggerDataV[iBot];

			double wM = (preTriggerDataW[iTop] - preTriggerDataW[iBot]) / (double)stride;
			double wB = preTriggerDataW[iBot];
			
			// For neighbours 100 and 118 the slope is 1, so x = 5 stores 105.
			for(int x = 1; x < stride; x++)
			{
				preTriggerDataU[iBot + x] = (int) Math.round((uM * x) + uB);
				preTriggerDataV[iBot + x] = (int) Math.round((vM * x) + vB);
				preTriggerDataW[iBot + x] = (int) Math.round((wM * x) + wB);
			}
		}

		traceEventData.setPreTriggerDataU(preTriggerDataU);
		traceEventData.setPreTriggerDataV(preTriggerDataV);
		traceEventData.setPreTriggerDataW(preTriggerDataW);

		// Discards the bytes between the end of the pre-trigger block and dataStart; nothing is
		// read if dataStart is not past it.
		for (int i = (int) (offsetToStartTimeAfterData + preTriggerBytes); i < (int) (dataStart); i++) {
			inputStream.readByte();
		}
	}
}
