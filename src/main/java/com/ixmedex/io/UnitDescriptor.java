/*
 * Parses the per-unit descriptor block that follows a UnitHeader and derives the scaling values
 * needed to interpret its samples. read picks one of two paths from the header. A Witness II trace
 * goes to the version 3 or 4 trace reader chosen by a leading version word. Any other header leads
 * to fixed-size text slots, packed integer words, calibration values and angles, read in the byte
 * order chosen at construction. read then fills the transient thresholds, gains and
 * samples-per-set, so their getters return zeros until read has finished; the numeric getters
 * split the packed words on demand.
 */
package com.ixmedex.io;

import com.ixmedex.io.util.IWIDataInputStream;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;

/**
 * This is considered the master Unit data, it is used to describe each event.
 * 
 */
public class UnitDescriptor implements Constants {
	static final Logger logger = Logger.getLogger(UnitDescriptor.class);
	
	/** constant defining the sample rate */
	static final int EVENT_SAMPLING_RATE = 1800;
	/**
	 * Fixed-width text slots. trimString cuts each one at its first zero or negative byte, so
	 * unread tail bytes, which stay zero, never reach the returned strings.
	 */
	private byte[] IDOwnerPlus = new byte[32];
	private byte[] IDType = new byte[24];   	// asset type
	private byte[] ID = new byte[24];
	private byte[] Make = new byte[24];
	private byte[] License = new byte[24];
	private byte[] Model = new byte[24];
	private byte[] VIN = new byte[24];
	private byte[] Installer = new byte[24];
	private long YearPlus = 0;  		// bits 16-23 key count, lower 16 bits vehicle year
	private long FullThreshold = 0; 	// three packed 10-bit thresholds in tenths of a g
	private long FirmWareConfig = 0; 	// lower 4 bits number of sensors, next 4 bits sensor type
	private long ClockNVCounts = 0;
	private double EraseDate = 0.0;         //date when the Witness was factory reset
	public double CalDate  = 0.0;         //date when the Witness was last calibrated
	private float Angles[] = new float[3];     // degrees, rotation about UVW axes.
	private long NoteThreshold = 0;     // three packed 10-bit thresholds in tenths of a g
	public float CalConst[] = new float[6];
	private long Future1 = 0;           // upper 16 bits client number, lower 16 bits unit number
	private long Future2 = 0;           // upper 16 bits temperature interval, lower 16 bits event length in tenths
	/**
	 * Filled only by read from the packed threshold words and then rotated into XYZ magnitudes;
	 * they stay zero after a Witness II trace.
	 */
	private transient float[] FullThresholds = new float[3];
	private transient float[] NoteThresholds = new float[3];
	private transient float[] linearSensorGain = new float[6];
	private transient float[] angularSensorGain = new float[6];
	private transient float[] gainCalibration = new float[6];
	/**
	 * Derived by read from the sensor count and the sample width; stays 0 after a Witness II
	 * trace, because that path never reaches the switch.
	 */
	private transient int samplesPerSensorSet;
	/**
	 * Set at construction: true reads the numeric block with the plain readers, false with the
	 * SwapEndian readers.
	 */
	private transient boolean hardwareFormat;
	
	private TraceEventDataV3 traceEventDataV3;
	private TraceEventDataV4 traceEventDataV4;
	/**
	 * Version word of the last Witness II trace read; each call sets only the trace field matching
	 * that version.
	 */
	private int witnessTraceVersion;
	
	public UnitDescriptor(boolean isHardwareDesign) {
		hardwareFormat = isHardwareDesign;
	}
	
	
	public int getWitnessTraceVersion() {
		return this.witnessTraceVersion;
	}
	
	public TraceEventDataV3 getTraceEventDataV3() {
		return this.traceEventDataV3;
	}
	
	public TraceEventDataV4 getTraceEventDataV4() {
		return this.traceEventDataV4;
	}
	
	
	private void readWitnessIITrace(IWIDataInputStream input) throws IOException {
		// The matching trace field is assigned only after its reader returns, so a failing read
		// leaves it unset. Any version other than 3 or 4 throws, after witnessTraceVersion has
		// already been recorded.
		int version = input.readUnsignedShortSwapEndian();
		
		witnessTraceVersion = version;
		
		switch(version) {
			case 3: {
				TraceEventDataV3 v3trace = new TraceEventDataV3();
				TraceEventDataReaderV3.readWitnessTraceV3(input, v3trace);				
				this.traceEventDataV3 = v3trace;
				break;
			}
			
			case 4: {
				TraceEventDataV4 v4trace = new TraceEventDataV4();
				TraceEventDataReaderV4.readWitnessTraceV4(input, v4trace);
				this.traceEventDataV4 = v4trace;
				break;
			}
			default:
				throw new IOException(String.format("unsupported trace data version %d", version));
		}
	}

	public void read(UnitHeader header, IWIDataInputStream input) throws NullPointerException, IOException {
		if ( header.isWitnessIITrace() ) {
			readWitnessIITrace(input);
			// No config word is read on this path, so the sensor-count nibble is forced to 3 and
			// getNumberSensors reports three sensors.
			FirmWareConfig = 3;
		}
		else {
			input.readFully(IDOwnerPlus);
			input.readFully(IDType);
			input.readFully(ID);
			input.readFully(Make);
			
			// With a real-time clock only the first 20 bytes of the license slot are text, and the
			// value read next is discarded. The tail of License stays zero, which trimString
			// treats as the end of the text.
			if ( header.getRealTimeClock() ) {
				input.readFully(License,0,20);
				// unused float
				input.readFloatSwapEndian();
			} else {
				input.readFully(License);
			}
			input.readFully(Model);
			input.readFully(VIN);
			
			// Same scheme as the license: 16 text bytes, then two values that are read and dropped
			// so the stream position stays in step.
			if ( header.getRealTimeClock() ) {
				input.readFully(Installer,0,16);
				// two unused values
				input.readUnsignedIntSwapEndian();
				input.readUnsignedIntSwapEndian();
			} else {
				input.readFully(Installer);
			}
			
			// Both branches read the same fields in the same order and differ only in byte order,
			// so a field added to one must also be added to the other.
			if ( hardwareFormat ) {
				logger.debug ("reading hardware format...");
				YearPlus = input.readUnsignedInt(); 
				FullThreshold = input.readUnsignedInt(); 
				FirmWareConfig = input.readUnsignedInt(); 
				ClockNVCounts = input.readUnsignedInt(); 
				EraseDate =input.readDouble();
				CalDate =input.readDouble();
				
				for (int i = 0;i < 3; i++) {
					Angles[i] = input.readFloat();
				}
				
				NoteThreshold = input.readUnsignedInt(); 
	
				for (int i = 0;i < 6; i++) {
					CalConst[i] = input.readFloat();
				}
				
				Future1 = input.readUnsignedInt(); 
				Future2 = input.readUnsignedInt(); 
			} else {
				YearPlus = input.readUnsignedIntSwapEndian(); 
				FullThreshold = input.readUnsignedIntSwapEndian(); 
				FirmWareConfig = input.readUnsignedIntSwapEndian(); 
				ClockNVCounts = input.readUnsignedIntSwapEndian(); 
				EraseDate =input.readDoubleSwapEndian();
				CalDate =input.readDoubleSwapEndian();
				
				for (int i = 0;i < 3; i++) {
					Angles[i] = input.readFloatSwapEndian();
				}
				
				NoteThreshold = input.readUnsignedIntSwapEndian(); 
	
				for (int i = 0;i < 6; i++) {
					CalConst[i] = input.readFloatSwapEndian();
				}
				
				Future1 = input.readUnsignedIntSwapEndian(); 
				Future2 = input.readUnsignedIntSwapEndian();
			}
			
			// Each threshold word packs three 10-bit counts at bit offsets 20, 10 and 0, each
			// scaled by 0.1. For example 104908825 holds 100, 50 and 25, which give 10.0, 5.0 and
			// 2.5 before rotation.
			FullThresholds[0] = (float)(((FullThreshold >> 20) & 0x3FF) * .10); 
			FullThresholds[1] = (float)(((FullThreshold >> 10) & 0x3FF) * .10); 
			FullThresholds[2] = (float)(((FullThreshold >> 0) & 0x3FF) * .10);
			// The rotation works in place, so from here on the arrays hold XYZ magnitudes. With
			// all three angles at 0 the matrix is the identity and the values are unchanged.
			UVWToXYZ(Angles, FullThresholds);
			
			NoteThresholds[0] = (float)(((NoteThreshold >> 20) & 0x3FF) * .10); 
			NoteThresholds[1] = (float)(((NoteThreshold >> 10) & 0x3FF) * .10);
			NoteThresholds[2] = (float)(((NoteThreshold >> 0) & 0x3FF) * .10);
			UVWToXYZ(Angles, NoteThresholds);
				
			logger.debug("owner: " + new String(IDOwnerPlus));
			logger.debug("type: " + new String(IDType));
			logger.debug("id: " + new String(ID));
			logger.debug("make: " + new String(Make));
			logger.debug("vin: " + new String(VIN));
			logger.debug("installer: " + new String(Installer));
			logger.debug("license: " + new String(License));
			logger.debug("client #: " + getClientNumber());
			logger.debug("full threshold: " + FullThreshold);
			logger.debug("note threshold: " + NoteThreshold);
			logger.debug("full threshold[0]: " + FullThresholds[0]);
			logger.debug("full threshold[1]: " + FullThresholds[1]);
			logger.debug("full threshold[2]: " + FullThresholds[2]);
			logger.debug("note threshold[0]: " + NoteThresholds[0]);
			logger.debug("note threshold[1]: " + NoteThresholds[1]);
			logger.debug("note threshold[2]: " + NoteThresholds[2]);
			logger.debug("angles[0]: " + Angles[0]);
			logger.debug("angles[1]: " + Angles[1]);
			logger.debug("angles[2]: " + Angles[2]);
			logger.debug("cal const[0]: " + CalConst[0]);
			logger.debug("cal const[1]: " + CalConst[1]);
			logger.debug("cal const[2]: " + CalConst[2]);
			logger.debug("sensors: " + getNumberSensors());
			logger.debug("firmware config: " + FirmWareConfig);
			
			for (int i = 0; i < 6; i++) {
				// A calibration date of exactly NO_CAL_DATE zeroes every gain calibration. Otherwise
				// CalConst is copied, and exactly -1.0 is stored as -0.99, so no stored value is
				// ever -1.0.
				gainCalibration[i] = (CalDate == NO_CAL_DATE) ? 0 : CalConst[i];
				if (gainCalibration[i] == -1.0F)
					gainCalibration[i] = -0.99F;
			}
			
			// Linear gain is full scale divided by half the signed code range: 2048 for 12-bit and
			// 32768 for 16-bit samples. For example 60 gs at 12 bits gives about 0.0293 per count.
			// Any other width leaves the gain at 0.
			switch(header.getBitsPerSample()) {
			case 12:
				linearSensorGain[0] = (float) (header.getFullScaleGs() / 2048.0);
				break;
			case 16:
				linearSensorGain[0] = (float) (header.getFullScaleGs() / 32768.0);
				break;
			};
			
			// All six linear channels take the gain computed for the first one.
			linearSensorGain[1] = linearSensorGain[0];
			linearSensorGain[3] = linearSensorGain[0];
			linearSensorGain[2] = linearSensorGain[0];
			linearSensorGain[4] = linearSensorGain[0];
			linearSensorGain[5] = linearSensorGain[0];
			
			// Only the first three angular gains are set; entries 3 to 5 stay 0.
			angularSensorGain[0] = (float) (header.getFullScaleGs() / 306.393088);
			angularSensorGain[1] = (float) (header.getFullScaleGs() / 306.393088);
			angularSensorGain[2] = (float) (header.getFullScaleGs() / 93.114368);
			
			// Three sensors give 6 samples per set at 16 bits and 8 at any other width; six
			// sensors give 3 or 4. Any other count throws, so a config nibble other than 3 or 6
			// makes the whole read fail.
			switch(getNumberSensors()) {
			case 3:
				if ( header.getBitsPerSample() == 16 )
					samplesPerSensorSet = 6;
				else 
					samplesPerSensorSet = 8;
				
				break;
			case 6:
				if ( header.getBitsPerSample() == 16 )
					samplesPerSensorSet = 3;
				else
					samplesPerSensorSet = 4;
				
				break;
				
			default:
				samplesPerSensorSet = 0;
				throw new IOException("Illegal number of sensors: " + getNumberSensors());
			}
		}
	}

	/**
	 * Takes the upper 16 bits of Future1. The cast to short turns values of 0x8000 and above
	 * negative, so 0x9000 becomes -28672.
	 */
	public short getClientNumber() {
		return (short)(Future1>>16);
	}
	
	
	/**
	 * Takes bits 16 to 23 of YearPlus. The byte cast turns counts above 127 negative, so 200
	 * becomes -56.
	 */
	public byte getKeyCount() {
		return (byte) ((YearPlus>>16) & 0xFF);
	}


	public short getUnitNumber() {
		return (short)(Future1 & 0xFFFF);
	}
	
	
	public short getVehicleYear() {
		return (short)(YearPlus & 0xFFFF);
	}
	
	 /**
	  * Takes the upper 16 bits of Future2, with the same sign behaviour as getClientNumber.
	  */
	 public short getTemperatureInterval() {
		 return (short) (Future2 >> 16);
	 }
	
	 /** returns 0.6 if no event length is set */
	 public float getEventLength() {
		// The lower 16 bits of Future2 are scaled by 0.1, so 25 gives 2.5. A stored 0 falls below
		// 0.01 and yields the 0.6 default.
		float value = (float)((Future2 & 0xFFFF) * .10);
		if ( value < 0.01 ) {
			value = 0.6F;
		}
		return value;
	}
	
	public Timestamp getEraseDate() {
		// The stored value is a count of days with a fractional part. Subtracting 25569 and
		// multiplying by 86,400,000 gives the millisecond value passed to Timestamp, so 25570.5
		// gives 129,600,000 ms. A date of 0.0 gives a negative timestamp.
		return new Timestamp((long) ((EraseDate - 25569.0) * 86400.0 * 1000.0));
	}
	
	
	public Timestamp getCalibrationDate() {
		// Uses the same conversion as getEraseDate, applied to CalDate.
		return new Timestamp((long) ((CalDate - 25569.0) * 86400.0 * 1000.0));
	}
	
	
	public byte getNumberSensors() {
		// Returns the lowest four bits of FirmWareConfig, which is 3 after a Witness II trace
		// read.
		return (byte) (FirmWareConfig & 0xF);
	}
	
	
	public int getSensorType() {
		// Returns bits 4 to 7 of FirmWareConfig.
		return (int) ((FirmWareConfig & 0xF0) >> 4);
	}
	
	
	/** Rotates the UVW thresholds into XYZ and stores the absolute values */
	private void UVWToXYZ(float[] Orientation, float[] thresholdsUVW) {
		// Angles 0, 1 and 2 act as roll, pitch and yaw and are converted to radians using 3.14159.
		// The result is written back into the caller's array.
		double roll, pitch, yaw, output[] = new double[3];

		roll = Orientation[0] * 3.14159 / 180;
		pitch = Orientation[1] * 3.14159 / 180;
		yaw = Orientation[2] * 3.14159 / 180;

		double [][] R = new double [3] [3];

		R [0] [0] = Math.cos(pitch)*Math.cos(yaw);
		R [0] [1] = -Math.cos(pitch)*Math.sin(yaw);
		R [0] [2] = Math.sin(pitch);
		R [1] [0] = Math.sin(roll)*Math.sin(pitch)*Math.cos(yaw)+Math.cos(roll)*Math.sin(yaw);
		R [1] [1] = -Math.sin(roll)*Math.sin(pitch)*Math.sin(yaw)+Math.cos(roll)*Math.cos(yaw);
		R [1] [2] = -Math.sin(roll)*Math.cos(pitch);
		R [2] [0] = -Math.cos(roll)*Math.sin(pitch)*Math.cos(yaw)+Math.sin(roll)*Math.sin(yaw);
		R [2] [1] = Math.cos(roll)*Math.sin(pitch)*Math.sin(yaw)+Math.sin(roll)*Math.cos(yaw);
		R [2] [2] = Math.cos(roll)*Math.cos(pitch);

		// All three outputs are computed before the input is overwritten, because every row reads
		// all three inputs.
		for(int i=0; i<3; i++)
		{
		    output[i] = (R [i] [0]*thresholdsUVW[0]) + (R [i] [1]*thresholdsUVW[1]) + (R [i] [2]*thresholdsUVW[2]);
		}

		for(int i=0; i<3; i++)
		    thresholdsUVW[i] = (float)Math.abs(output[i]);
	}
	
	 /**
	  * Builds a new matrix from the raw angles on each call.
	  */
	 public RotationMatrix getRotationMatrix() {
		 return new RotationMatrix(Angles[0], Angles[1], Angles[2]);
	 }
	
	
	/**
	 * Returns the rotated XYZ magnitude, not the raw UVW threshold; an index outside 0 to 2
	 * throws.
	 */
	public double getNoteThreshold(int index) throws ArrayIndexOutOfBoundsException {
		return NoteThresholds[index];
	}
	
	
	public double getFullThreshold(int index) throws ArrayIndexOutOfBoundsException {
		return FullThresholds[index];
	}
	
	
	public double getOrientation(int index) throws ArrayIndexOutOfBoundsException {
		return Angles[index];
	}
					

	public String getId() {
		return trimString(ID);
	}
	
	
	public String getIdType() {
		return trimString(IDType);
	}
	
	
	public String getOwner() {
		return trimString(IDOwnerPlus);
	}
	
	
	public String getVIN() {
		return trimString(VIN);
	}
	
	
	public String getVehicleLicense() {
		return  trimString(License);
	}
	
	
	public String getVehicleMake() {
		return trimString(Make);
	}
	
	
	public String getVehicleModel() {
		return trimString(Model);
	}
	
	
	public String getInstaller() {
		return trimString(Installer);
	}
	
	
	private String trimString(byte[] value) {
		int length;
		
		// Scans to the first byte that is zero or negative; bytes of 0x80 and above are negative
		// in Java, so they also end the text. The prefix is decoded with the platform charset and
		// trimmed of whitespace, so an all-zero slot gives an empty string.
		for (length=0; length < value.length; length++) {
			if ( value[length] <= 0 ) {
				break;
			}
		}
		String str = new String(value, 0, length);
		
		return str.trim();
	}
	
	
	public float getAngularSensorGain(int sensor) throws ArrayIndexOutOfBoundsException {
		return angularSensorGain[sensor];
	}
	
	
	public float getLinearSensorGain(int sensor) throws ArrayIndexOutOfBoundsException {
		return linearSensorGain[sensor];
	}
	
	
	public float getGainCalibration(int sensor) throws ArrayIndexOutOfBoundsException {
		return gainCalibration[sensor];
	}
	
	
	public int getSamplesPerSensorSet() {
		return samplesPerSensorSet;
	}


	/**
	 * The five identifier getters return type, id, make, model and license, in that order.
	 */
	public String getIdentifier1() {
		return getIdType();
	}


	public String getIdentifier2() {
		return getId();
	}


	public String getIdentifier3() {
		return getVehicleMake();
	}


	public String getIdentifier4() {
		return getVehicleModel();
	}


	public String getIdentifier5() {
		return getVehicleLicense();
	}
	
	
	public String toString() {
		// The ###.## pattern prints at most two decimals and drops trailing zeros. Only the first
		// three calibration constants are printed.
		DecimalFormat decimalFormat = new DecimalFormat("###.##");
		String toString = "witness_erase_date = " + getEraseDate().toString() + "\n"
				+ "witness_calibration_date = " + getCalibrationDate().toString() + "\n"
				
				+ "witness_full_threshold_x = " + decimalFormat.format(FullThresholds[0]) + "\n"	
				+ "witness_full_threshold_y = " + decimalFormat.format(FullThresholds[1]) + "\n"	
				+ "witness_full_threshold_z = " + decimalFormat.format(FullThresholds[2]) + "\n"	
					
				+ "witness_note_threshold_x = " + decimalFormat.format(NoteThresholds[0]) + "\n"	
				+ "witness_note_threshold_y = " + decimalFormat.format(NoteThresholds[1]) + "\n"	
				+ "witness_note_threshold_z = " + decimalFormat.format(NoteThresholds[2]) + "\n"	
		
				+ "witness_angle_0 = " + decimalFormat.format(Angles[0]) + "\n"	
				+ "witness_angle_1 = " + decimalFormat.format(Angles[1]) + "\n"	
				+ "witness_angle_2 = " + decimalFormat.format(Angles[2]) + "\n"
				
				+ "witness_calibration_constant_0 = " + decimalFormat.format(CalConst[0]) + "\n"	
				+ "witness_calibration_constant_1 = " + decimalFormat.format(CalConst[1]) + "\n"	
				+ "witness_calibration_constant_2 = " + decimalFormat.format(CalConst[2]) + "\n";
		
		return toString;
	}


	public int getEventBytes() {
		// The event size and the pre-trigger count come only from a version 3 trace; without one
		// both getters return 0.
		return this.traceEventDataV3 != null ? this.traceEventDataV3.getEventBytes() : 0;
		
	}


	public int getPreTriggerSamples() {
		return this.traceEventDataV3 != null ? this.traceEventDataV3.getPreTriggerDataU().length : 0;
	}


	/**
	 * Index 0, 1 or 2 selects the U, V or W pre-trigger array, and any other index returns 0. A
	 * version 3 trace must have been read first, or the dereference fails.
	 */
	public int getPreTriggerData(int index, int sample) throws ArrayIndexOutOfBoundsException {
		switch(index) {
		case 0:
			return this.traceEventDataV3.getPreTriggerDataU()[sample];
		case 1:
			return this.traceEventDataV3.getPreTriggerDataV()[sample];
		case 2:
			return this.traceEventDataV3.getPreTriggerDataW()[sample];
		}
		return 0;
	}


	public int getState() {
		// Prefers the version 3 trace and falls back to the version 4 one, so some trace must have
		// been read first.
		return traceEventDataV3 != null ? traceEventDataV3.getState(): traceEventDataV4.getState();
	}
}
