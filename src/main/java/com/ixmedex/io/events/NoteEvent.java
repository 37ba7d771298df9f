/*
 * Decodes a note event's body into per-axis delta V and peak acceleration, each rotated from
 * sensor UVW axes into forward, right and down components by the descriptor's rotation matrix. The
 * unit header revision selects one of two record layouts. read must run before the getters, which
 * otherwise return zeros. getLabel names the event from the header code.
 */
package com.ixmedex.io.events;

import com.ixmedex.io.Constants;
import com.ixmedex.io.WitnessData;
import com.ixmedex.io.util.IWIDataInputStream;

import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;

public class NoteEvent extends WitnessEvent implements Constants, CrashData {
    
    private static final Logger logger = Logger.getLogger(NoteEvent.class);
    
    /**
     * Both arrays are filled by read in XYZ order; delta V is kept in the unit that getDescription
     * labels m/s.
     */
    private final double[] DeltaV = new double[3];
    private final double[] MaxAccel = new double[3];
    private static final double deltaVResolution = 0.1;
	
    public NoteEvent(EventHeader eventHeader, WitnessData wd) {
        super(eventHeader, wd);
    }
    
    /**
     * Read note event data. 
     * @throws NullPointerException, IOException (EOFException), 
     */
    public int read(IWIDataInputStream file) throws NullPointerException,IOException {
	int bytesRead = 0;
	double[] uvw = new double[3];
	long val;
	
	// Any revision other than 'S' uses the two-word packed layout; 'S' uses nine words of offsets,
	// peaks and delta V values.
	if( header.getRevision() != 'S' ) {
            
            // each word packs three base-1210 components; zero point is 600
            
            long delV = file.readUnsignedIntSwapEndian();
            long accel = file.readUnsignedIntSwapEndian();
            
            bytesRead += 8;

            
            // 1464100 is 1210 squared, so this takes the top base-1210 digit; e.g. digits 600,
            // 610, 590 give 0, +1.0 and -1.0 before the MPS_TO_MPH division.
            uvw[0] = ((delV/1464100L) - 600.0) * 0.1 / MPS_TO_MPH;
            uvw[1] = (((delV/1210L) % 1210L) - 600.0) * 0.1 / MPS_TO_MPH;
            uvw[2] = ((delV % 1210L) - 600.0) * 0.1 / MPS_TO_MPH;
            // uvw is reused for the acceleration below, so delta V must be rotated out before it
            // is overwritten.
            descriptor.getRotationMatrix().RotateUVWtoXYZ(uvw, DeltaV);
            
            uvw[0] = ((accel/1464100L) - 600.0 ) * 0.1;
            uvw[1] = (((accel/1210L) % 1210L) - 600.0) * 0.1;
            uvw[2] = ((accel % 1210L) - 600.0) * 0.1;
            
            descriptor.getRotationMatrix().RotateUVWtoXYZ(uvw, MaxAccel);
            
            
        } else {
            
            double[] sum = new double[3];
            
            
            /* 
             * pick up the 3 zero offsets
             */

            for (int i = 0; i < 3; ++i) {
                sum[i] = file.readUnsignedIntSwapEndian();
		bytesRead += 4;
            }

            /* 
             * pick up the 3 max G's
             */

            for (int i = 0; i < 3; i++) {
		
                val = file.readUnsignedIntSwapEndian();
		bytesRead += 4;   
                // The high 16 bits hold the positive peak and the low 16 the negative one; the
                // larger magnitude wins and ties go to neg. E.g. offset 32768, high 34000, low
                // 30000 gives pos 1232 and neg -2768, so uvw is about -0.422.
                double pos = (val >> 16) - sum[i];
                double neg = (val & 0xffff) - sum[i];

                if (pos > Math.abs(neg)) {
                    uvw[i] = pos*5./32768.;
                } else {
                    uvw[i] = neg*5./32768.;
                }
            }
                        
            descriptor.getRotationMatrix().RotateUVWtoXYZ(uvw, MaxAccel);
            
            /* 
             * pick up the 3 delta V's
             */

            for (int i = 0; i < 3; i++) {
                val = file.readUnsignedIntSwapEndian();
            	bytesRead += 4;
                // Multiplying by 2^12 before the square root means val 4096 gives 4096, scaled by
                // 5/32768 to 0.625; the result is never negative.
                uvw[i] =  Math.sqrt((val) * Math.pow(2, 12) ) * 5./32768.;
            }
            
            descriptor.getRotationMatrix().RotateUVWtoXYZ(uvw, DeltaV);
	}
        
        // Eight bytes in the packed layout, thirty-six in revision 'S'.
        return bytesRead;
	
    }

    /**
     * Implements WitnessEvent.getLabel and CrashData.getLabel
     */
    
    public String getLabel() {
        String s = "";
        // Any other code yields an empty label.
        switch (eventHeader.Code) {
        case MAXED_EVENT_CODE:
            s = "Maxed";
            break;
        case NOTE_EVENT_CODE:
            s = "Note";
            break;
        case NIL_EVENT_CODE:
            s = "Nil";
            break;
        default:; // ignore
        }
        return s;
    }
    
    public String getDescription() {
        StringBuffer sb = new StringBuffer();
	// Copies the values so the mph conversion leaves the stored m/s values unchanged.
	double [] dv = new double[3];
	
	for( int i=0; i<3; ++i) {
	    dv[i] = DeltaV[i];
	    if( isEnglishUnits() )
		dv[i] = dv[i] * MPS_TO_MPH;
	}
        String units = isEnglishUnits() ? " mph" : " m/s";
       
	// Prints one to three decimals, e.g. 1.5 stays 1.5 and 1.23456 becomes 1.235.
	DecimalFormat dc = new DecimalFormat("0.0##");
        sb.append( "DeltaV - Forward = " + dc.format(dv[0]) + units);
        sb.append( ", Right = " + dc.format(dv[1]) + units +
        	   ", Down = " + dc.format(dv[2]) + units);
        
        return sb.toString();
    }
    
    public int getType() {
	return 2;
    }
    
    public boolean isAccident() { 
	return true;
    }
    
    /**
     * A direction outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public double getDeltaV(int direction, int start, int stop)
    throws ArrayIndexOutOfBoundsException 
    { 

        // start and stop are ignored for notes
        return DeltaV[direction]; 
    }

    public double getPeakG(int direction, int start, int stop)
    throws ArrayIndexOutOfBoundsException 
    { 

        // start and stop are ignored for notes
	return MaxAccel[direction];
    }
    
    public double getPeakDeltaVSquared(int sampleOffset, int samplesPerSecond) {
	  
        logger.debug("DeltaV[0]: " + DeltaV[0] + ", DeltaV[1]: " + DeltaV[1] + ", DeltaV[2]: " + DeltaV[2]);
        // Computes the Euclidean magnitude, not its square; e.g. components 3, 4, 0 give 5.
        double peakDeltaVSquared = Math.sqrt(
                Math.pow(DeltaV[0], 2) + 
                Math.pow(DeltaV[1], 2) + 
                Math.pow(DeltaV[2], 2));
        return peakDeltaVSquared;
    }
    
    public double getPeakDeltaVSquaredTime() {
	return 0;
    }
}
