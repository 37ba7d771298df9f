/*
 * Parses a unit's recorded data from a file or URL into a header, a descriptor and a list of
 * events, and builds text logs from the result. Files ending in .iwe are first decrypted by an
 * external program into a temporary file, and every file is read fully into memory before parsing.
 * Every load overload ends in the private four-argument load, which reads the header, then the
 * descriptor, then either one full trace or a stream of event records. Events receive this object,
 * so they can reach the same header and descriptor. getInstance keeps one parsed instance per path
 * string in a shared static cache.
 */
package com.ixmedex.io;

import com.ixmedex.io.events.EventHeader;
import com.ixmedex.io.events.FullEvent;
import com.ixmedex.io.events.InstallEvent;
import com.ixmedex.io.events.NoteEvent;
import com.ixmedex.io.events.TemperatureEvent;
import com.ixmedex.io.events.WitnessEvent;
import com.ixmedex.io.util.IWIDataInputStream;
import com.ixmedex.io.util.ResetException;
import com.ixmedex.io.util.ResetInputStream;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Vector;

import org.apache.log4j.Logger;

public class WitnessData implements Constants {

	private static final Logger logger = Logger.getLogger(WitnessData.class);

	/**
	 * Shared by all instances, so getInstance returns the same object for the same path string
	 * everywhere in the process.
	 */
	private static final DataCache cache = new DataCache();
	/**
	 * Final and reused: each load reads into this same object, so a later load overwrites the
	 * earlier header values.
	 */
	private final UnitHeader header = new UnitHeader();
	/**
	 * Filled by unpack_events and unpack_witnessII_trace. load never clears it, so a second load
	 * on the same instance appends to the earlier events.
	 */
	public Vector<WitnessEvent> m_listEvents;

	private UnitDescriptor descriptor;
	/**
	 * 0 keeps every event; any other value is the 1-based number of the one crash record to parse
	 * and keep.
	 */
	private int requestedEventIndex;

	////////////////////////////////////////////////////////////////////////////
	//  WitnessData constructor
	////////////////////////////////////////////////////////////////////////////
	public WitnessData()
	{
		m_listEvents = new Vector<WitnessEvent>();
		requestedEventIndex = 0;
	}

	public void setWitnessIIITrace(boolean value) {
	    header.setWitnessIIITrace(value);
	}

	////////////////////////////////////////////////////////////////////////////
	// Parsed files are cached by file name, so each file is only parsed once.
	////////////////////////////////////////////////////////////////////////////
	public static WitnessData getInstance(File file) throws NullPointerException,
			FileNotFoundException, IOException {

		// The key is the path as given, so relative and absolute spellings of one file are cached
		// as separate entries.
		String filename = file.toString();

		WitnessData data = cache.lookup(filename);
		if(data != null) {
			return data;
		}
		// If load throws, nothing is added to the cache, and the next call retries the parse.
		data = new WitnessData();
		data.load(file);
		cache.add(filename, data);

		return data;
	}

	public void load(File file)
		throws NullPointerException, FileNotFoundException, IOException
	{
		load(file, 0);
	}

    public void load(File file, ///< in: file to load
            boolean headerOnly,
            boolean hardwareFormat
            )
        throws NullPointerException, FileNotFoundException, IOException
    {
        load(file, 0, headerOnly, hardwareFormat);
    }

	public void load( File file, ///< in: file to load
					  int eventIndex ///< in: index of a crash event to load or 0 for all crash events
					  )
		throws NullPointerException, FileNotFoundException, IOException
	{
	    load(file, eventIndex, false, false);
	}

    public void load( File file, ///< in: file to load
            int eventIndex,
            boolean headerOnly,
            boolean hardwareFormat
            )
        throws NullPointerException, FileNotFoundException, IOException
    {

        // The decrypted or raw bytes are already in memory here; ResetException from this stack is
        // caught per record in unpack_events.
        IWIDataInputStream input =
            new IWIDataInputStream(new ResetInputStream(getUnencryptedInputStream(file)));

        try {
            load(input, eventIndex, headerOnly, hardwareFormat);
        } finally {
            input.close();
        }
    }

    public void load(URL url, int eventIndex)
        throws IOException
    {
        // The URL stream goes straight to the parser without the .iwe decryption step, and always
        // loads events rather than only the header.
        IWIDataInputStream input =
            new IWIDataInputStream(new ResetInputStream(url.openStream()));

        try {
            load(input, eventIndex);
        } finally {
            input.close();
        }
    }

    private void load(IWIDataInputStream input, ///< in: data to load
                      int eventIndex            ///< in: index of a crash event to load or 0 for all crash events
        ) throws NullPointerException, IOException
    {
        load(input, eventIndex, false, false);
    }

    private void load(IWIDataInputStream input, ///< in: data to load
            int eventIndex,            ///< in: index of a crash event to load or 0 for all crash events
            boolean headerOnly,
            boolean hardwareFormat
        ) throws NullPointerException, IOException
    {
        // Kept in a field because unpack_events uses it both to pick which crash records to parse
        // and to filter what is added.
        requestedEventIndex = eventIndex;

        // The order matters: descriptor.read takes the header, and the header decides below
        // between a single trace and an event stream.
        header.read(input);
        descriptor = new UnitDescriptor(hardwareFormat);
        descriptor.read(header, input);
        // With headerOnly, parsing stops after the descriptor and m_listEvents is left unchanged.
        if (!headerOnly) {
            if ( header.isWitnessIITrace() ) {
                unpack_witnessII_trace(input);
            } else {
                unpack_events(input);
            }
        }
    }

    private void unpack_witnessII_trace(IWIDataInputStream input) throws IOException
	{
		logger.debug("unpack_witnessII_trace") ;

		// The trace has no event header and is built with number 0, then numbered 1 so it matches
		// the first crash event index.
		FullEvent full_event = new FullEvent(null, this, 0);

		full_event.read(input);
		full_event.setEventIndex(1);
		m_listEvents.addElement(full_event);
	}

	private void unpack_events(IWIDataInputStream input)
			throws NullPointerException, IOException{
		logger.debug("WitnessData.unpack_events");

		// The loop ends on a checksum record or at end of stream.
		boolean is_last_event = false;
		// Crash-type records (test, calibration, event) count up from 1; note-type records count
		// down, so the first note gets index -1 and the second gets -2.
		int event_number = 0;
		int note_event_number = 0;

		while (!is_last_event) {
			try
			{
				EventHeader eventHeader = new EventHeader();
				// Sub revisions 9 and A, and revision N8, are read with a real time clock.
                boolean realTimeClock =
                    header.getSubRevision() == '9' ||
                    header.getSubRevision() == 'A' ||
                    (header.getRevision() == 'N' && header.getSubRevision() == '8');

				// Sub revisions '9' and 'A' on any revision, and 'N' with '8', are read with the
				// clock flag set; for example, revision 'M' with sub revision '8' is read without
				// it.
				eventHeader.read(input, realTimeClock);

				int bytesRead = 0;

				WitnessEvent pEvent = null;

	            int lowCount;
	            float temperature;

				switch( eventHeader.Code) {
					case NIL_EVENT_CODE:
					case NOTE_EVENT_CODE:
					case MAXED_EVENT_CODE:
					    note_event_number--;
						NoteEvent note_event = new NoteEvent(eventHeader, this);
						bytesRead += note_event.read(input);
						note_event.setEventIndex(note_event_number);
						pEvent = note_event;
						break;
					case TEST_EVENT_CODE:
					case CAL_EVENT_CODE:
					case EVENT_CODE:
						event_number ++;
						// With index 0, a record is parsed only if its size is non-negative. With
						// index 2, the first crash record is counted as 1 and left unparsed, so
						// pEvent stays null and its words are skipped below; the second is counted
						// as 2 and parsed.
						if( (eventHeader.getSize() >= 0 && requestedEventIndex == 0 ) ||
							requestedEventIndex == event_number)
						{
							FullEvent full_event = new FullEvent(eventHeader, this, event_number);
							pEvent = full_event;
							bytesRead += full_event.read(input);
						}
						break;
					case INSTALLED_CODE:
						// Install and remove records read no payload here, so all of their Count
						// words are skipped after the switch.
						pEvent = new InstallEvent(eventHeader, this, true);
						break;
					case REMOVED_CODE:
						pEvent = new InstallEvent(eventHeader, this, false);
						break;
					case FIRST_RESET_CODE:	// G-II Reset
					case (byte)0xc1:
					case (byte)0xc2:
					case (byte)0xc3:
					case (byte)0xc4:
					case (byte)0xc5:
					case (byte)0xc6:
					case (byte)0xc7:
					case (byte)0xc8:
					case (byte)0xc9:
					case (byte)0xca:
					case (byte)0xcb:
					case (byte)0xcc:
					case (byte)0xcd:
					case (byte)0xce:
					case LAST_RESET_CODE:
						// The bit tests run in order and each match replaces the previous one, so
						// with several bits set the last match wins; with none set, pEvent stays
						// null and nothing is added.
						if( (eventHeader.Code & LOW_VOLTAGE_RESET) != 0 ) {
							pEvent = new WitnessEvent(eventHeader, this, "Reset", "Low Voltage");
						}
						if( (eventHeader.Code & RESET_PIN) != 0 ) {
							pEvent = new WitnessEvent(eventHeader, this, "Reset", "Reset Pin");
						}
						if( (eventHeader.Code & POWER_ON_RESET) != 0 ) {
							pEvent = new WitnessEvent(eventHeader, this, "Reset", "Power On");
						}
						if( (eventHeader.Code & WATCHDOG) != 0 ) {
							pEvent = new WitnessEvent(eventHeader, this, "Reset", "Watchdog");
						}
						break;
					case FIRST_EXCEPT_CODE: // G-II Exception
					case (byte)0xd1:
					case (byte)0xd2:
					case (byte)0xd3:
					case (byte)0xd4:
					case (byte)0xd5:
					case (byte)0xd6:
					case (byte)0xd7:
					case (byte)0xd8:
					case (byte)0xd9:
					case (byte)0xda:
					case (byte)0xdb:
					case (byte)0xdc:
					case (byte)0xdd:
					case (byte)0xde:
					case LAST_EXCEPT_CODE:
						// The low four bits select the exception kind; a value with no case is
						// recorded as "Unknown".
						switch( eventHeader.Code & 0x0f ) {
							case SOFT_RESET:
								pEvent = new WitnessEvent(eventHeader, this, "Exception", "Soft Reset");
								break;
							case UNRECOVERABLE_ERROR:
								pEvent = new WitnessEvent(eventHeader, this, "Exception", "Unrecoverable Error");
								break;
							case BREAK_POINT:
								pEvent = new WitnessEvent(eventHeader, this, "Exception", "Break Point");
								break;
							case TRACE_EXCEPTION:
								pEvent = new WitnessEvent(eventHeader, this, "Exception", "Trace Exception");
								break;
							case PRIVELEGE_VIOLATION:
								pEvent = new WitnessEvent(eventHeader, this, "Exception", "Privelege Violation");
								break;
							case ILLEGAL_INSTRUCTION:
								pEvent = new WitnessEvent(eventHeader, this, "Exception", "Illegal Instruction");
								break;
							case DIVIDE_BY_ZERO:
								pEvent = new WitnessEvent(eventHeader, this, "Exception", "Divide By Zero");
								break;
							case ACCESS_ERROR:
								pEvent = new WitnessEvent(eventHeader, this, "Exception", "Access Error");
								break;
							case MISALIGNED_ADDR:
								pEvent = new WitnessEvent(eventHeader, this, "Exception", "Misaligned Address");
								break;
							default:
								pEvent = new WitnessEvent(eventHeader, this, "Exception", "Unknown");
								break;
						}
						break;
					case ERROR_CODE:
						//Exception Packet

						input.readUnsignedIntSwapEndian(); // 4 bytes that we will currently ignore...
						input.readUnsignedIntSwapEndian(); // 4 bytes that we will currently ignore...
						input.readUnsignedIntSwapEndian(); // 4 bytes
						bytesRead += 12; // Total of 12 bytes read.
						for (int i = 0; i < eventHeader.getSize(); i++) {
							input.readUnsignedIntSwapEndian();
							bytesRead += 4;
						}

						// With the clock flag, bytesRead is forced to Count*4, so no skip follows
						// whatever was read. For example, with Count 5 it becomes 20. Without the
						// flag and with size 1, 16 bytes are counted, and any rest of 4*Count is
						// skipped.
						if (realTimeClock)
						{
						    bytesRead = (int)(eventHeader.Count * 4);
						}
						break;
					case CLOCK_RESET_CODE:
						pEvent = new WitnessEvent(eventHeader, this, "CLOCK_RESET", "");
						break;
					case CHECK_SUM_CODE:
						// The checksum ends the loop, and is_last_event also suppresses the skip
						// below for this record.
						is_last_event = true;
						break;
					case STATUS_INTERVAL_CODE:
						pEvent = new WitnessEvent(eventHeader, this, "INTERNAL_CODE", "");
						break;
					case SKIP_NEXT_CODE:
						pEvent = new WitnessEvent(eventHeader, this, "SKIP_NEXT_CODE", "");
						break;
					case FIRST_DEBUG_CODE:
					case 0x21:
					case 0x22:
					case 0x23:
					case 0x24:
					case 0x25:
					case 0x26:
					case 0x27:
					case 0x28:
					case 0x29:
					case 0x2a:
					case 0x2b:
					case 0x2c:
					case 0x2d:
					case 0x2e:
					case LAST_DEBUG_CODE:
					    // The number is the offset into the debug range, so the code
					    // FIRST_DEBUG_CODE + 3 gives "Unusual Condition: 3".
					    String errorCode = "Unusual Condition: " + (eventHeader.Code - FIRST_DEBUG_CODE);
						pEvent = new WitnessEvent(eventHeader, this, errorCode, "");
						break;
					case TEMP_INTERVAL_CODE:
					case TEMP_EXCEPTION_CODE:
                        // This checks the header's clock flag, not the revision-based
                        // realTimeClock above. When it is set, the low four bits are dropped; for
                        // example, a LowCount of 0x1A0 becomes 0x1A.
                        if (header.getRealTimeClock())
                        {
                            lowCount = eventHeader.LowCount >> 4;
                        }
                        else
                        {
                            lowCount = eventHeader.LowCount;
                        }
						temperature = (float)( (1.09*lowCount-ZERO_COUNTS)*TEMP_PER_COUNT );
						// A second linear correction is applied to the first result, giving
						// ((1.09*lowCount - ZERO_COUNTS)*TEMP_PER_COUNT + 3.381099) / 1.0345644.
						temperature = (float)(temperature+3.381099)/1.0345644f;
						pEvent = new TemperatureEvent(eventHeader, this, temperature);
						// Zeroing Count stops the skip below from consuming any bytes for this
						// record.
						eventHeader.Count = 0;
						break;
					default:
						String errorMsg = "header code = " + eventHeader.Code;
						pEvent = new WitnessEvent(eventHeader, this, "Unknown Event", errorMsg);
						break;
				}

				// Count is the record length in 4-byte words. Skipping what was not read leaves
				// the stream at the next record header; for example, Count 3 with nothing read
				// skips 12 bytes.
				if( !is_last_event && bytesRead < (4 * eventHeader.Count)) {
					input.skip( (eventHeader.Count * 4) - bytesRead);
				}

				// With a specific index, event_number keeps the requested value until the next
				// crash record. So notes, resets and other events that follow the chosen crash
				// record are kept as well.
				if( pEvent != null && ( requestedEventIndex == 0 || requestedEventIndex == event_number ) )
					m_listEvents.addElement(pEvent);

			}
			catch( ResetException e )
			{
				// A reset abandons the current record and resumes with the next header read.
				continue;
			}
			catch( EOFException e ) {
				// End of stream ends parsing normally, keeping the events read so far.
				break;
			}
		}
	}

	public static InputStream getUnencryptedInputStream(File file)
		throws NullPointerException, FileNotFoundException, IOException {
		// The length is cast to int, and the whole file is read into one buffer.
		int length = (int) file.length();
		byte[] buffer = new byte[length];

		FileInputStream fileInput = new FileInputStream(file);
		try {
			fileInput.readNBytes(buffer, 0, length);
		} finally {
			fileInput.close();
		}

		String name = file.getName().toLowerCase();
		// The extension check ignores case, so ".IWE" is also decrypted.
		if (name.endsWith(".iwe")) {
			String binPath = getUnencryptExe();
			File unencryptedFile = File.createTempFile("iwi", ".iwi");
			InputStream data;
			try {
				String[] args = new String[3];
				args[0] = binPath;
				args[1] = file.getAbsolutePath();
				// The program gets its own path, the encrypted file and the temporary output file
				// as its three arguments.
				args[2] = unencryptedFile.getAbsolutePath();
				// Passing an argument array keeps paths that contain spaces as single arguments.
				// The program's output is discarded, so it can't fill a pipe and block waitFor.
				Process p = new ProcessBuilder(args).redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				p.getOutputStream().close();
				// A non-zero exit status is reported as an IOException.
				int exitCode = p.waitFor();
				if (exitCode != 0) {
					throw new IOException("unencryption failed.");
				}
				// The temporary file ends in ".iwi", so this recursive call takes the in-memory
				// branch and does not decrypt again.
				data = getUnencryptedInputStream(unencryptedFile);
			} catch (InterruptedException e) {
				// Interruption while waiting is reported as the same IOException as a failed run.
				throw new IOException("unencryption failed.");
			} finally {
				// Deleted on every path; on success its bytes are already in memory.
				unencryptedFile.delete();
			}
			return data;
		} else {
			return new ByteArrayInputStream(buffer);
		}
	}

	/**
	 * Writes one CRLF-terminated line per install or remove event in list order, then the
	 * terminator; with no such events, only "End of Listing.\r\n" is returned.
	 */
	public String getInstallLog()
	{
		StringBuffer	installLog = new StringBuffer();
		InstallEvent	installEvent;

		for( int i = 0; i < m_listEvents.size(); i++ )
		{
			WitnessEvent event = m_listEvents.elementAt(i);
			if( event instanceof InstallEvent )
			{
				installEvent = (InstallEvent)event;
				if( installEvent.isInstall() )
				{
					installLog.append("Installed on ");
				}
				else
				{
					installLog.append("Removed on ");
				}
				installLog.append(installEvent.getDate());
				installLog.append(" ");
				installLog.append(installEvent.getTime());
				installLog.append("\r\n");
			}
		}
		installLog.append("End of Listing.\r\n");

		return installLog.toString();
	}

	/**
	 * Linear scan that returns the first accident event with the given index, or null if there is
	 * none; note events have negative indexes.
	 */
	public WitnessEvent getCrashEvent(int eventNumber)
	{
		WitnessEvent obj;

		for( int i = 0; i < m_listEvents.size(); i++ )
		{
			obj = m_listEvents.elementAt(i);
			if( obj.isAccident() && obj.getEventIndex() == eventNumber )
			{
				return obj;
			}
		}

		return null;
	}

	/**
	 * Returns an empty string when the trace version is 3 or higher. descriptor is null until a
	 * load has run, so calling this before any load throws NullPointerException.
	 */
	public String getOperationLog()
	{
		StringBuffer	log = new StringBuffer();

		if (descriptor.getWitnessTraceVersion() < 3) {
		    log.append("SN: " + header.getSerialNumber());
	        log.append(" Rev: " + header.getRevision() + "" + header.getSubRevision() + "\r\n");
	        log.append("Owner: " + descriptor.getOwner() + "\r\n");
	        log.append("ID Type: " + descriptor.getIdType() + "\r\n");
	        log.append("ID: " + descriptor.getId() + "\r\n");
	        log.append("Vehicle License: " + descriptor.getVehicleLicense() + "\r\n");
	        log.append("Vehicle VIN: " + descriptor.getVIN() + "\r\n");
	        log.append("Vehicle Make: " + descriptor.getVehicleMake() + "\r\n");
	        log.append("Vehicle Model: " + descriptor.getVehicleModel() + "\r\n");
	        log.append("Vehicle Year: " + descriptor.getVehicleYear() + "\r\n");
	        // Thresholds and orientation are shown with one decimal place; for example, 12 prints
	        // as "12.0".
	        DecimalFormat df = new DecimalFormat("0.0");
	        log.append("Event Thresholds - X: " + df.format(descriptor.getFullThreshold(0)));
	        log.append(" Y: " + df.format(descriptor.getFullThreshold(1)));
	        log.append(" Z: " + df.format(descriptor.getFullThreshold(2)));
	        log.append(" mph\r\n");
	        log.append("Note Thresholds - X: " + df.format(descriptor.getNoteThreshold(0)));
	        log.append(" Y: " + df.format(descriptor.getNoteThreshold(1)));
	        log.append(" Z: " + df.format(descriptor.getNoteThreshold(2)));
	        log.append(" mph\r\n");
	        log.append("Orientation: " + df.format(descriptor.getOrientation(0)) + "R ");
	        log.append(df.format(descriptor.getOrientation(1)) + "P ");
	        log.append(df.format(descriptor.getOrientation(2)) + "Y\r\n");
	        log.append("Calibrated: " + descriptor.getCalibrationDate() + "\r\n");
	        log.append("Last Erased: " + descriptor.getEraseDate() + "\r\n");
	        log.append("End of Listing.\r\n");
		}
		return log.toString();
	}


    public UnitDescriptor getDescriptor()
    {
        return descriptor;
    }

    public UnitHeader getHeader() {
        return header;
    }

	/**
	 * The default relative path is used unless a servlet instance can be found by reflection. In
	 * that case, the path is resolved through its context's getRealPath. Any exception along the
	 * way leaves the default in place.
	 */
	private static String getUnencryptExe() {
		String binPath = "webapp/WEB-INF/bin/unencrypt.exe";

		try {
			Class<?> initializationClass = Class.forName("com.ixmedex.asip.struts.Initialization");
			Method method = initializationClass.getMethod("getInstance");
			Object servlet = method.invoke(null);
			if (servlet != null) {
				method = servlet.getClass().getMethod("getServletContext");
				Object context = method.invoke(servlet);

				Object[] parameters = new Object[]{"/WEB-INF/bin/unencrypt.exe"};
				method = context.getClass().getMethod("getRealPath", new Class[]{String.class});
				binPath = (String)method.invoke(context, parameters);
			}
		} catch (Exception e) {
		}

		return binPath;
	}

}
