package com.ixmedex.io.events;

import com.ixmedex.io.util.IWIDataInputStream;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Represents the event block header.
 * 
 *
 */

public class EventHeader {
    
    public byte HighCount;
    public byte Code;
    public int LowCount;
    public long Count;
    private long HSeconds;  // half-seconds since the calibration date
    private Timestamp eventTime;
    private boolean realTimeClock = false;
    
    
    /**
     * Fill in an event block header. The first word holds:
     * HighCount : byte
     * Code : byte
     * LowCount : 16 bits
     * It is followed either by a BCD real time clock stamp or by the
     * elapsed time since calibration.
     * @throws NullPointerException, IOException 
     */

     
    public void read(IWIDataInputStream file, boolean rtc) 
        throws NullPointerException, IOException
    { 	
        realTimeClock = rtc;
        // The word is little-endian on disk. For example, 0x01FA0010 gives HighCount 1, Code 0xFA
        // (-6 as a byte), LowCount 16 and Count 65552.
        long cnt_code = file.readUnsignedIntSwapEndian();
        
        HighCount = (byte) (cnt_code >> 24);
        Code = (byte) ((cnt_code >> 16) & 0xffL);
        LowCount = (int) (cnt_code & 0xffffL);
        Count = (HighCount << 16) + LowCount;

        /** 
         * Read the event time: either a BCD clock stamp, or the elapsed
         * time in half-seconds.
         */

        if (realTimeClock) {		
            // Minutes and seconds come first, then year, month, day and hour; bytes 2 and 3 are
            // read but not used.
            byte[] ttime = new byte[8];
            file.readFully(ttime);
            // Only two BCD year digits are stored, and they are offset from 2000.
            int year = BCDtoBin(ttime[4]) + 2000;	       
            // Calendar months are zero-based.
            int month = BCDtoBin(ttime[5]) - 1;
            int day = BCDtoBin(ttime[6]);
            int hours = BCDtoBin(ttime[7]);
            int minutes = BCDtoBin(ttime[0]);
            int seconds = BCDtoBin(ttime[1]); 	
            // The clock stamp is read as UTC.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            c.set(year, month, day, hours, minutes, seconds);
            // getInstance starts from the current time, and set(...) leaves its milliseconds in
            // place; clearing them makes equal stamps give equal Timestamps.
            c.set(Calendar.MILLISECOND, 0);
            eventTime = new Timestamp(c.getTime().getTime());
        } else {
            HSeconds = file.readUnsignedIntSwapEndian();
        }
    }
    
    /**
     * The calibration date is only used when no clock stamp was read.
     */
    public Timestamp getEventTime(Timestamp calibrationDate) {
        if (realTimeClock)
            return eventTime;          
        else {
            // Dividing as a double keeps the odd half second: 7 half-seconds give 3500 ms after
            // calibration.
            return new Timestamp(calibrationDate.getTime() + (long) (1000. * (
                                         HSeconds / 2.)));
        }
    }
    
    /**
     * Convert BCD to binary
     * @return int value
     */
    private int BCDtoBin(byte b) {
    	// Each nibble is one decimal digit, so 0x59 gives 59.
    	return  ((b >> 4) * 10) + (b & 0x0f);
    }
	  
    /**
     * Return the size of the associated block, not including the header
     */
    public int getSize()
    	{ return realTimeClock ? (int) (Count - 4) : (int) (Count - 3); }
}
