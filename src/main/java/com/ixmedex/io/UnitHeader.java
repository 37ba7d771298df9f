/*
 * Reads the two revision bytes that open a unit stream and derives from them the sampling setup
 * that UnitDescriptor uses. When both bytes are 0x55 the stream is a single Witness II trace: read
 * stops after those two bytes and fixes 16-bit samples at a rate of 1800. Otherwise it reads the
 * serial number and two trailing bytes, and initialize maps the revision pair to full scale,
 * sample rate and bit width, throwing IOException for an unknown pair. The Witness III flag is set
 * only through its setter.
 */
package com.ixmedex.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This class reads and writes the header in which the masterUnit data is stored.
 */

public class UnitHeader {
	private static final Logger logger = Logger.getLogger(UnitHeader.class);
	public static final byte WITNESS_II_BYTE1 = 0x55;
	public static final byte WITNESS_II_BYTE2 = 0x55;
	/**
	 * Both arrays are allocated once and filled in place by read; their lengths set how many bytes
	 * read and write move.
	 */
	private final byte [] Revision;
	private final byte [] SerialNumber;
	private byte blank1;
	private byte blank2;
	/**
	 * Stays 0 after a Witness II header, since only initialize sets it.
	 */
	private int fullScaleGs;
	private int sampleRate;
	private int bitsPerSample;
	private boolean witnessIITrace;		// true if this is a single triggered trace extracted from a Witness II device
	private boolean witnessIIITrace;	// true if this is a single triggered trace extracted from a Witness III device
	
	
	UnitHeader() {
		//rev is 2 bytes
		Revision = new byte[2];
		//serial is 8 bytes
		SerialNumber = new byte[8];
		//trailing header bytes
		blank1=0;
		blank2=0;
		
		witnessIITrace = false;
		
		for (int i = 0; i < Revision.length; i++) {
			Revision[i]=0;
		}
		for (int i = 0; i < SerialNumber.length; i++) {
			SerialNumber[i]=0;
		}
	}
	
	
	public void read(DataInputStream input) throws NullPointerException, IOException {
		input.readFully(Revision);
		
		// The Witness II check has to come before the serial read, because such a stream has no
		// serial number or trailing bytes.
		if ( Revision[0] == WITNESS_II_BYTE1 && Revision[1] == WITNESS_II_BYTE2 ) {
			sampleRate = 1800;
			bitsPerSample = 16;
			witnessIITrace = true;
		}
		else {
			input.readFully(SerialNumber);
			blank1 = input.readByte();
			blank2 = input.readByte();
			initialize();
		}
	}
	

	/**
	 * Writes what read consumes: the 12-byte standard layout, or for a Witness II trace only its
	 * two marker bytes.
	 */
	public void write(DataOutputStream output) throws NullPointerException, IOException {
		output.write(Revision,0,Revision.length);
		if (!witnessIITrace) {
			output.write(SerialNumber,0,SerialNumber.length);
			output.writeByte(blank1);
			output.writeByte(blank2);
		}
	}
	
	
	public String toString(){
		String revision=new String(Revision,0,2);
		String serialNumber=new String(SerialNumber,0,8);
	
		return "Revision: "+revision+"\r\n"+
				"Serial#: "+serialNumber;
	}
	
	
	private void initialize() throws IOException {
		// These defaults apply to every pair that no branch overrides. They are set before
		// validation, so they remain even when the pair is rejected.
		fullScaleGs = 60;
		sampleRate = 1800;
		bitsPerSample = 12;
		boolean valid = false;
		
		// The %c conversions can throw for bytes that are not valid characters, such as negative
		// values, and a logging failure must not stop the read.
		try {
			logger.info(String.format("unit configuration: Revision bytes are 0x%x('%c') and 0x%x('%c')" ,
					Revision[0], Revision[0],
					Revision[1], Revision[1]));
		}
		catch (Exception ex) {
			// logging failures are ignored
		}

		if ( Revision[0] == 0x42 && Revision[1] == 0x34 )
			valid = true;
		else if ( Revision[0] == 0x42 && Revision[1] == 0x35 ) {
			valid = true;
		}
		else if ( Revision[0] == 0x42 && Revision[1] == 0x36 ) {
			valid = true;
		}
		else if ( Revision[0] == 0x42 && Revision[1] == 0x37 ) {
			valid = true;
		}
		else if ( Revision[0] == 0x42 && Revision[1] == 0x38 ) {
			valid = true;
		}
		else if ( Revision[0] == 0x43 && Revision[1] == 0x37 ) {
			valid = true;
		}
		else if ( Revision[0] == 0x4E && Revision[1] == 0x37 ) {
			fullScaleGs = 180;
			valid = true;
		}
		else if ( Revision[0] == 0x50 && Revision[1] == 0x35 ) {
			valid = true;
		}
		else if ( Revision[0] == 0x50 && Revision[1] == 0x37 ) {
			valid = true;
		}
		else if ( Revision[0] == 0x50 && Revision[1] == 0x38 ) {
			valid = true;
		}
		else if ( Revision[0] == 0x53 && Revision[1] == 0x35 ) {
			fullScaleGs = 5;
			sampleRate = 100;
			valid = true;
		}
		else if ( Revision[0] == 0x53 && Revision[1] == 0x37 ) {
			fullScaleGs = 5;
			sampleRate = 100;
			valid = true;
		}
		else if ( Revision[0] == 0x53 && Revision[1] == 0x38 ) {
			fullScaleGs = 5;
			sampleRate = 100;
			bitsPerSample = 16;
			valid = true;
		}
		else if ( Revision[0] == 0x53 && Revision[1] == 0x39 ) {
			bitsPerSample = 16;
			fullScaleGs = 5;
			sampleRate = 100;
			valid = true;
		}
		else if ( Revision[0] == 0x58 && Revision[1] == 0x36 ) {
			fullScaleGs = 120;
			valid = true;
		}
		else if ( Revision[0] == 0x58 && Revision[1] == 0x37 ) {
			fullScaleGs = 120;
			valid = true;
		}
		else if ( Revision[0] == 0x58 && Revision[1] == 0x38 ) {
			fullScaleGs = 120;
			valid = true;
		}
		else if ( Revision[0] == 0x4E && Revision[1] == 0x41 ) {
			fullScaleGs = 364;
			bitsPerSample = 16;
			sampleRate = 1800;
			valid = true;
		}		
		else if ( Revision[1] == 0x39 ) {
			bitsPerSample = 16;
			valid = true;
		}
		
		logger.info("fullScaleGs " + fullScaleGs);
		logger.info("bitsPerSample: " + bitsPerSample);
		logger.info("valid " + valid);
		
		if ( !valid )
			throw new IOException("unknown unit configuration " + Revision[0] + ":" + Revision[1]);
	}

	
	public String getSerialNumber() {
		return new String(SerialNumber,0,8);
	}
	
	public int getBitsPerSample() {
		return bitsPerSample;
	}
	
	public int getFullScaleGs() {
		return fullScaleGs;
	}
	
	public int getSampleRate() {
		return sampleRate;
	}
	
	public char getRevision() {
		return (char)Revision[0];
	}
	
	public char getSubRevision() {
		return (char)Revision[1];
	}
	
	public boolean getRealTimeClock() {
		// True when the sub-revision byte is 0x39 or 0x41, or when the revision byte is 0x4E with
		// any sub-revision except 0x37. So 0x4E with 0x41 gives true and 0x4E with 0x37 gives
		// false. UnitDescriptor uses it to choose the shorter license and installer slots.
		return getSubRevision() == 0x39 || getSubRevision() == 0x41 || ( getRevision() == 0x4E && getSubRevision() != 0x37 );
	}
	
	
	public boolean isWitnessIITrace() {
		return this.witnessIITrace;
	}
	
	
	public void setWitnessIIITrace(boolean value) {
		// read never sets this flag, so callers must mark Witness III traces themselves.
		this.witnessIIITrace = value;
	}
	
	
	public boolean isWitnessIIITrace() {
		return this.witnessIIITrace;
	}
}
