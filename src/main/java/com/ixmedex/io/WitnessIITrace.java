/*
 * Holds one parsed trace: its version number and the version 3 or version 4 data.
 * WitnessIITraceReader fills only the one that matches the version, so the other stays null.
 */
package com.ixmedex.io;

public class WitnessIITrace {
    private TraceEventDataV3 v3;
    private TraceEventDataV4 v4;
    private int version;
            
    public WitnessIITrace() {
    }    

    public TraceEventDataV3 getV3() {
        return v3;
    }
     
    public TraceEventDataV4 getV4() {
        return v4;
    }
    
    public int getVersion() {
        return version;
    }
    
    public void setV3(TraceEventDataV3 v3) {
        this.v3 = v3;
    }
    
    public void setV4(TraceEventDataV4 v4) {
        this.v4 = v4;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
