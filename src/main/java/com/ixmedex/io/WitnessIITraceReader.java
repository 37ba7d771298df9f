/*
 * Reads the leading version word of a trace stream and hands the rest of the stream to the version
 * 3 or version 4 reader. The result is stored in the given trace, and any other version throws
 * IOException.
 */
package com.ixmedex.io;

import com.ixmedex.io.util.IWIDataInputStream;

import java.io.IOException;

public class WitnessIITraceReader {

    public WitnessIITraceReader() {
    }

    public void readWitnessIITrace(IWIDataInputStream dis, WitnessIITrace trace) throws IOException  {
        // The version is an unsigned 16-bit value in swapped byte order. It is stored before the
        // switch, so an unsupported version is still recorded on the trace when the IOException is
        // thrown.
        int version = dis.readUnsignedShortSwapEndian();
        trace.setVersion(version);
        switch (version) {
        case 3:
            TraceEventDataV3 v3trace = new TraceEventDataV3();
            TraceEventDataReaderV3.readWitnessTraceV3(dis, v3trace);
            trace.setV3(v3trace);
            break;
        case 4:
            TraceEventDataV4 v4trace = new TraceEventDataV4();
            TraceEventDataReaderV4.readWitnessTraceV4(dis, v4trace);
            trace.setV4(v4trace);
            break;
        default:
            throw new IOException(String.format("unsupported trace data version %d", version));
        }
    }
}
