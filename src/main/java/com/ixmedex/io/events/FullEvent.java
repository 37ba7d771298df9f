/*
 * Reads one recorded event's raw sensor samples from a stream and turns them on demand into linear
 * acceleration, velocity, jerk and displacement series, delta-V, peak values and an
 * injury-category label. read() picks a trace, 16-bit or packed 12-bit layout, fills
 * ReadSensorData, points SensorData slots 0-2 at the selected channels and marks the object dirty.
 * Each public getter that needs processed data calls validate(), which runs processData() while
 * the dirty flag is set. processData() applies gains, rotation into the forward/right/down frame
 * and zero offsets, then filters and integrates according to the header revision. It ends with
 * calculatePOI(). The zero, scale, sensor-selection and read methods mark the object dirty again,
 * so the next getter reprocesses with the new settings.
 */
package com.ixmedex.io.events;

import com.ixmedex.io.ChannelName;
import com.ixmedex.io.Constants;
import com.ixmedex.io.RotationMatrix;
import com.ixmedex.io.TraceEventDataV3;
import com.ixmedex.io.TraceEventDataV4;
import com.ixmedex.io.WitnessData;
import com.ixmedex.io.util.DigitalFilter;
import com.ixmedex.io.util.IWIDataInputStream;
import com.ixmedex.io.util.J211DigitalFilter;
import com.ixmedex.io.util.PackagingShippingFilter;
import com.ixmedex.io.util.ResetException;
import com.ixmedex.io.util.SampleSeries;
import com.ixmedex.io.util.SampleSeriesList;

import java.awt.Color;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;

/**
 * The header, descriptor and eventHeader fields used throughout are inherited and supply sample
 * rates, sizes, calibration and the rotation matrix.
 */
public class FullEvent extends WitnessEvent implements Constants, CrashData {

    private final static Logger logger = Logger.getLogger(FullEvent.class);

    //////////////////////////////////////////////////////////////////////////////
    //
    // Member variables
    //
    //////////////////////////////////////////////////////////////////////////////

    // POI_DELTA_V[impact#][direction#][negative delta V 0/positive delta V 1]
    public final static double POI_DELTA_V[][][] = { { {  0,  0 }, { 0,  0 }, { 0,  0 } },
	    { {  0,  0 }, { 0,  0 }, { 0,  0 } },
	    { {  2,  2 }, { 2,  2 }, { 4,  4 } },
	    { { 12,  7 }, { 5,  5 }, { 5,  5 } },
	    { { 15, 10 }, { 9,  9 }, { 7,  7 } } };
    
    /**
     * Not final: setLabelLinearXYZ() rewrites its elements, and the change shows only in events
     * built afterwards, because each series receives its label string when the constructor adds
     * it.
     */
    private static String LABEL_LINEAR[] = { "Forward", "Right", "Down" };
    private final static String LABEL_ANGULAR[] = { "Roll", "Pitch", "Yaw" };
    /**
     * The constructor indexes this array by sensor number, so an event with more than six sensors
     * would run past its end, as it would past the six-entry zero and scale arrays.
     */
    private final static Color LINE_COLORS[] = { new Color( 192, 0, 0 ), 
	new Color( 0, 0, 192 ),
	new Color( 0, 192, 0 ),
	new Color( 192, 192, 0 ),
	new Color( 192, 0, 192 ),
	new Color( 0, 192, 192 ) };
    
    /**
     * ReadSensorData keeps every channel as read. SensorData holds the channels currently chosen
     * as rotation input, and only its slots 0-2 are replaced by the read methods and setSensors().
     */
    private final SampleSeriesList ReadSensorData = new SampleSeriesList(null);
    private final SampleSeriesList SensorData = new SampleSeriesList( null );
    /**
     * LinearAcl first receives rotated raw counts, and processData() then converts it in place, so
     * after processing it holds calibrated acceleration.
     */
    private final SampleSeriesList LinearAcl = new SampleSeriesList( "Linear Acceleration (g)" );
    private final SampleSeriesList LinearVel = new SampleSeriesList( "Linear Velocity (m/s)" );
    private final SampleSeriesList AngularAcl = new SampleSeriesList( "Angular Acceleration (g/m)" );
    /**
     * LinearDsp is filled only for revision 'S' and LinearJrk only for revision 'P'. For other
     * revisions they keep whatever they last held.
     */
    private final SampleSeriesList LinearDsp = new SampleSeriesList(null);
    private final SampleSeriesList LinearJrk = new SampleSeriesList(null);
    
    /**
     * Running maxima. The getMax methods start from the stored value, so a result is the largest
     * magnitude seen over all scans made so far.
     */
    private final double MaxLinearAcl[] = new double[3];
    private final double MaxAngularAcl[] = new double[3];
    private final double MaxSensorDeviation[] = new double[6];
    
    /**
     * temperatureCompensation is set by setTemperature() during a 12-bit or 16-bit read and feeds
     * the gain that processData() computes for non-trace data.
     */
    private double temperatureCompensation;
    private double m_nTemperature;
    /**
     * sensorZeroOffset is the zero correction in output units, set by LockZeros() or by callers,
     * and sensorZeroSlope adds a correction per sample index; getAbsoluteZero() combines both.
     */
    private final double sensorZeroOffset[] = new double[6];
    private final double sensorZeroSlope[] = new double[6];
    /**
     * readSensorZero keeps all six zeros as read. sensorZero holds the raw zeros of the three
     * selected channels, and setSensors() refreshes it from readSensorZero.
     */
    private final double readSensorZero[] = new double[6];
    private final double sensorZero[] = new double[6];
    /**
     * sensorZeroRotated is sensorZero rotated like the data. scale starts as per-sensor gains, and
     * processData() replaces its first three entries with rotated absolute values.
     */
    private final double sensorZeroRotated[] = new double[6];
    private final double scale[] = new double[6];
    /**
     * Category index from 0 to 4, which indexes the first dimension of POI_DELTA_V and is mapped
     * to text by getPOI().
     */
    private int m_poi = 0;
    /**
     * Cached text from getDescription(); setEnglishUnits() clears it so the units are rebuilt.
     */
    private String m_description;
    
    /**
     * Set by LockZerosMeanMethod() when a linear direction has no quiet window. When set,
     * CalculateImpacts() skips the category and getPOI() reports a complex event.
     */
    private boolean m_bComplex = false;
    private DigitalFilter digitalFilter;
    /**
     * True after construction, after a read and after any change to zero, slope, scale or sensor
     * selection; validate() reprocesses while it is set.
     */
    private boolean dirty;
    /**
     * While true, processData() searches for zero offsets with LockZeros(). Any setZero() or
     * setZeroSlope() call that changes a value clears it.
     */
    private boolean autoZero;
    /**
     * startTime and stopTime are only stored and returned here; no calculation in this class reads
     * them.
     */
    private double startTime;
    private double stopTime;
    /**
     * Set only as a side effect of getPeakDeltaVSquared().
     */
    private double peakDeltaVSquaredTime;
    private boolean certified;

    //////////////////////////////////////////////////////
    //
    // Constructors
    //
    ////////////////////////////////////////////////////

    /* Constructor */
    public FullEvent(EventHeader eventHeader, WitnessData data, int eventNumber ) {
	super(eventHeader, data);
	setEventIndex( eventNumber );
	// The filter choice matches processData()'s revision switch: 'P' uses the packaging filter,
	// 'S' uses no filter, and every other revision uses the J211 filter at the header sample rate.
	switch (data.getHeader().getRevision()) {
	case 'P':
	    digitalFilter = new PackagingShippingFilter();
	    break;
	case 'S':
	    digitalFilter = null;
	    break;
	default:
	    digitalFilter = new J211DigitalFilter(CHANNEL_CLASS, header.getSampleRate());
	    break;
	}
	dirty = true;
	autoZero = true;
	int numSamples;
	// Trace data has the pre-trigger samples plus one sample per six event bytes, because
	// readWitnessII() reads three 2-byte values per sample; for example, 100 pre-trigger samples
	// and 6000 bytes give 1100. Other layouts derive the count from the event size, e.g. size 90
	// with 8 samples per set gives 80.
	if (header.isWitnessIITrace())
	    numSamples = descriptor.getPreTriggerSamples() + descriptor.getEventBytes() / 6;
	else
	    numSamples = eventHeader.getSize() * descriptor.getSamplesPerSensorSet() / 9;
	// All derived series for the three directions share the sample count and rate, which the index
	// loops in processData() and the getters rely on.
	for (int i = 0; i < 3; i++) {
	    LinearAcl.add( new SampleSeries(numSamples, header.getSampleRate()), LABEL_LINEAR[i], LINE_COLORS[i] );
	    LinearVel.add( new SampleSeries(numSamples, header.getSampleRate()), LABEL_LINEAR[i], LINE_COLORS[i] );
	    LinearJrk.add( new SampleSeries(numSamples, header.getSampleRate()), LABEL_LINEAR[i], LINE_COLORS[i] );
	    LinearDsp.add( new SampleSeries(numSamples, header.getSampleRate()), LABEL_LINEAR[i], LINE_COLORS[i] );
	    AngularAcl.add( new SampleSeries(numSamples, header.getSampleRate()), LABEL_ANGULAR[i], LINE_COLORS[i] );
	}
	// Each sensor gets a raw series and a working series, and its scale starts at 1.0 until
	// processData() sets real gains.
	for (int i = 0; i < descriptor.getNumberSensors(); i++) {
	    ReadSensorData.add( new SampleSeries(numSamples, header.getSampleRate()), "Sensor #" + (i + 1), LINE_COLORS[i] );
	    SensorData.add( new SampleSeries(numSamples, header.getSampleRate()), "Sensor #" + (i + 1), LINE_COLORS[i] );
	    scale[i] = 1.0;
	}
	for (int i = 0; i < 3; i++) {
	    MaxLinearAcl[i]  = 0.0;
	    MaxAngularAcl[i] = 0.0;
	}
	for (int i = 0; i < 6; i++) {
	    MaxSensorDeviation[i]  = 0.0;
	}
	m_nTemperature  = 0;
    }

    private void LockZerosMeanMethod() {
	/** 
	    Sets zeros using the following method:  
	    - Finds means and variances within consecutive windows
	    of 1/10 sec
	    - Throws out all windows with too much variance
	    - Thorws out the first one-tenth of a second of data to allow
	    sensors to settle
	    - Averages the remainig means to find the zero
	*/

	int i,j;

	// Windows last one tenth of a second: the sample rate is rounded, then divided by 10 and
	// truncated, so 1005 Hz gives 100 samples. Samples left over after the last full window are
	// ignored.
	int emiWindowSize = (int)(Math.floor(LinearAcl.getAt(0).getSampleRate() + 0.5) / 10);
	int nWindowCount = LinearAcl.getAt(0).getSize() / emiWindowSize;
	// Mean and Variance hold one value per window, so their rate is the sample rate divided by the
	// window size.
	SampleSeries Mean     = new SampleSeries(nWindowCount, LinearAcl.getAt(0).getSampleRate() / emiWindowSize);
	SampleSeries Variance = new SampleSeries(nWindowCount, LinearAcl.getAt(0).getSampleRate() / emiWindowSize);
	int maiZeroLockCount[] = new int[6];

	for(j=0; j<LinearAcl.getSize(); j++) {
	    WindowedMeanVariance(LinearAcl.getAt(j), Mean, Variance, emiWindowSize);
	    double dNewZero = 0.0;
	    maiZeroLockCount[j] = 0;
	    // The loop stops before index 0, which drops the first window; this is how the settling
	    // period described above is excluded.
	    for(i=nWindowCount-1; i>0; i--) {
		// The variance limit depends on sample width. Any width other than 12 or 16 accepts no
		// windows, which leaves the lock count at zero.
		switch (header.getBitsPerSample()) {
		case 12:
		    if (Variance.getAt(i) < MAX_ALLOWABLE_VARIANCE[j]) {
			dNewZero += Mean.getAt(i);
			maiZeroLockCount[j]++;
		    }
		    break;
		case 16:
		    if (Variance.getAt(i) < MAX_ALLOWABLE_VARIANCE16[j]) {
			dNewZero += Mean.getAt(i);
			maiZeroLockCount[j]++;
		    }
		    break;
		default:
		    break;
		}
	    }
	    // The accepted window means are averaged, the rotated raw zero is subtracted and the
	    // result is multiplied by the gain, which turns it into an offset in output units before
	    // it is stored.
	    if (maiZeroLockCount[j] > 0) {
		dNewZero /= maiZeroLockCount[j];
		dNewZero -= sensorZeroRotated[j];
		dNewZero *= getScale(j);
		setZero(j, dNewZero);
	    }
	}

	// Only the three linear directions are checked; any one of them without an accepted window
	// marks the whole event as complex.
	for (int sdir = 0; sdir < 3; sdir++) {
	    if (maiZeroLockCount[sdir] == 0) { m_bComplex = true; }
	}
    }

    private void LockZeros() {
	/** 
	   Sets zeros using the least-squares slope algorithm, which
	   starts at 0, and works iteratively to find the point on the
	   sensor scale that makes the slope of the second half of the
	   integrated acceleration data zero.
	*/

	SampleSeries acceleration = new SampleSeries(LinearAcl.getAt(0).getSize(), LinearAcl.getAt(0).getSampleRate());
	SampleSeries velocity = new SampleSeries(LinearAcl.getAt(0).getSize(), LinearAcl.getAt(0).getSampleRate());

	// For each direction, the loop runs ten trials of a trial offset, evaluating the sign of the
	// velocity slope for each and narrowing an interval. Raising the offset raises every
	// acceleration sample by the same amount, so the slope rises with it.
	for (int j = 0; j < 3; j++) {
	    double nGain = getScale(j);
	    double nOutOfRangeMax = 0.0;
	    double nOutOfRangeMin = 0.0;
	    boolean bOutOfRangeMaxFound = false;
	    boolean bOutOfRangeMinFound = false;
	    double nZeroPoint = 0.0;
	    int nTries = 10;

	    do {
		for (int i = 0; i < LinearAcl.getAt(j).getSize(); i++) {
		    // This uses the same zero formula as getAbsoluteZero() with slope 0, so a trial
		    // produces what processData() would output with that offset.
		    double zero = sensorZeroRotated[j] - (nZeroPoint / nGain);
		    float value = (float)((LinearAcl.getAt(j).getAt(i) - zero) * nGain);
		    acceleration.setAt(i, value);
		}
		Integrate(acceleration, velocity, 1.0);
		double slope = leastSquaresSlope(velocity);
		// A positive slope means the offset is too high, so it becomes the upper bound; a zero or
		// negative slope makes it the lower bound.
		if (slope > 0.0) {
		    nOutOfRangeMax = nZeroPoint;
		    bOutOfRangeMaxFound = true;
		}
		else {
		    nOutOfRangeMin = nZeroPoint;
		    bOutOfRangeMinFound = true;
		}
		// Until both bounds exist, the offset steps outward, growing quickly: 0, 1, 2, 5, 26
		// upward or 0, -1, -2, -5, -26 downward. Once the range is bracketed, each trial halves
		// it; for example, a positive slope at 0 followed by a negative one at -1 gives -0.5 next.
		if (bOutOfRangeMaxFound && bOutOfRangeMinFound)
		    nZeroPoint = (nOutOfRangeMax + nOutOfRangeMin) / 2.0;
		else if (bOutOfRangeMaxFound)
		    nZeroPoint = -1.0 - (nZeroPoint * nZeroPoint);
		else if (bOutOfRangeMinFound)
		    nZeroPoint = 1.0 + (nZeroPoint * nZeroPoint);
	    } while ( --nTries > 0 );
	    // A changed offset clears autoZero through setZero(), so later reprocessing keeps this
	    // offset instead of searching again.
	    setZero(j, nZeroPoint);
	}
    }

    /**
     * Ordinary least-squares slope over the second half of the series, with sample indices as x.
     * For example, values 0, 0, 2, 4 use x = 2 and 3 with y = 2 and 4, giving slope 2. Fewer than
     * two points give 0.
     */
    private double leastSquaresSlope(SampleSeries series) {
	double sumXY = 0.0;
	double sumX = 0.0;
	double sumY = 0.0;
	double sumXX = 0.0;
	int num_pts = 0;
	for (int x = series.getSize() / 2; x < series.getSize(); x++) {
	    double y = series.getAt(x);
	    sumXY += x * y;
	    sumX += x;
	    sumY += y;
	    sumXX += x * x;
	    num_pts++;
	}
	double slope = 0.0;
	if (num_pts > 1) {
	    double d = num_pts * sumXY - sumX * sumY;
	    double d1 = num_pts * sumXX - sumX * sumX;
	    if (d1 == 0)
		slope = 1e10;
	    else
		slope = d / d1;
	}
	return slope;
    }

    /**
     * Complex events get no category, and m_poi keeps its previous value.
     */
    private void CalculateImpacts() {
	if(m_bComplex) { return; }

	this.calculatePOI();
    }

    /**
     * Gives the raw-unit zero at sample pos. For example, a rotated zero of 2048, offset 0.5,
     * slope 0 and scale 0.25 give 2046, so (x - 2046) * 0.25 equals (x - 2048) * 0.25 + 0.5.
     */
    private double getAbsoluteZero(int sensor, int pos) throws ArrayIndexOutOfBoundsException {
	return sensorZeroRotated[sensor] - ((sensorZeroOffset[sensor] + (pos * sensorZeroSlope[sensor])) / getScale(sensor));
    }

    /**
     * validate() runs first, so an offset found by auto-zeroing is already in place.
     */
    public double getZero(int sensor) throws ArrayIndexOutOfBoundsException {
	validate();
	return sensorZeroOffset[sensor];
    }

    private double getZeroRaw(int i) throws ArrayIndexOutOfBoundsException {
	return sensorZero[i];
    }

    private void setZeroRaw(int i, double zero) throws ArrayIndexOutOfBoundsException {
	sensorZero[i] = zero;
    }

    /**
     * Changing a value turns off auto-zeroing, so the given offset is not overwritten by the next
     * LockZeros(), and marks the event for reprocessing. Passing the current value changes
     * nothing.
     */
    public void setZero(int i, double zero) throws ArrayIndexOutOfBoundsException {
	if (zero != sensorZeroOffset[i]) {
	    autoZero = false;
	    setDirty(true);
	}
	sensorZeroOffset[i] = zero;
    }

    /**
     * The slope multiplies the sample index in getAbsoluteZero(), which makes the zero drift
     * linearly across the event.
     */
    public void setZeroSlope(int i, double slope) throws ArrayIndexOutOfBoundsException {
	if (slope != sensorZeroSlope[i]) {
	    autoZero = false;
	    setDirty(true);
	}
	sensorZeroSlope[i] = slope;
    }
    
    public double getZeroSlope(int i) throws ArrayIndexOutOfBoundsException {
	validate();
	return sensorZeroSlope[i];
    }
    
    private double getScale(int i) throws ArrayIndexOutOfBoundsException {
	return scale[i];
    }

    /**
     * The event is marked dirty only when the gain actually changes.
     */
    private void setScale(int i, double scale) {
	if (scale == this.scale[i]) {
	    return;
	}
	setDirty(true);
	this.scale[i] = scale;
    }
    
    /**
     * When the descriptor carries V4 trace data, delta-V comes from that data over its own time
     * range. Otherwise the whole LinearAcl series for the direction is integrated.
     */
    public double getDeltaV(int direction) {
	validate();
	final TraceEventDataV4 v4data = descriptor.getTraceEventDataV4();
	if (v4data != null) {
	    final ChannelName ech = directionToChannelName(direction);
	    final double[] timeRange = v4data.getTimeRange();
	    return v4data.calculateDeltaV(ech, timeRange[0], timeRange[1]);
	}
	
	return getDeltaV(direction, 0, -1);
    }

    /**
     * Directions 0, 1 and 2 map to the X, Y and Z crash channels; any other value throws.
     */
    private static ChannelName directionToChannelName(int direction) {
	switch (direction) {
	case 0:
	    return ChannelName.CRASH_X;
	case 1:
	    return ChannelName.CRASH_Y;
	case 2:
	    return ChannelName.CRASH_Z;
	default:
	    throw new IllegalArgumentException(String.format("unrecognized direction %d", direction));
	}
    }

    /**
     * Rectangle-rule integral of acceleration over samples start to stop - 1, where stop -1 means
     * the end of the series. For example, 10 samples of 1 g at 1 kHz sum to 0.01 before the
     * conversion factor is applied.
     */
    public double getDeltaV( int direction, int start, int stop ) throws ArrayIndexOutOfBoundsException {
	validate();
	double sum = 0.0;
	SampleSeries series = LinearAcl.getAt( direction );
	if (stop == -1) {
	    stop = series.getSize();
	}
	for (int i = start; i < stop; i++) {
	    sum += series.getAt(i) * series.getSamplePeriod();
	}
	return sum * TraceEventDataV4.G_IN_METERS_PER_SECOND_SQUARED;
    }

    public double getRho() {
	validate();
	return getRho( 0, -1 );
    }

    public double getRho( int start, int stop ) {
	validate();
	double dvForward = getDeltaV( 0, start, stop );
	double dvRight = getDeltaV( 1, start, stop );
	double dvDown = getDeltaV( 2, start, stop );
	return Math.sqrt( (dvForward * dvForward) + (dvRight * dvRight) + (dvDown * dvDown) );
    }

    public double getTheta() {
	validate();
	return getTheta( 0, -1 );
    }

    /**
     * atan covers only -90 to 90 degrees, so a negative forward value is shifted into the proper
     * half-plane. For example, forward -1 and right 1 give -45 + 180 = 135. validate() runs inside
     * getDeltaV().
     */
    public double getTheta( int start, int stop ) {
	double dvForward = getDeltaV( 0, start, stop );
	double dvRight = getDeltaV( 1, start, stop );
	double theta = Math.atan( dvRight/dvForward ) *180/Math.PI;
	if (dvForward < 0.0 && dvRight >= 0.0) {
	    theta = 180.0 + theta;
	}
	if (dvForward < 0.0 && dvRight < 0.0) {
	    theta = -180.0 + theta;
	}
	return theta;
    }

    public double getPhi() {
	validate();
	return getPhi( 0, -1 );
    }

    /**
     * Angle between the delta-V vector and the down axis in degrees; a zero magnitude makes the
     * division, and so the result, NaN.
     */
    public double getPhi( int start, int stop ) {
	double dvDown = getDeltaV( 2, start, stop );
	return Math.acos( dvDown/getRho(start, stop)) *180/Math.PI;
    }

    /**
     * Keeps the signed sample with the largest magnitude; with equal magnitudes, the earliest one
     * wins.
     */
    public double getPeakG( int direction, int start, int stop ) {
	validate();
	double peakG = 0.0;
	SampleSeries series = LinearAcl.getAt( direction );
	if (stop == -1) {
	    stop = series.getSize();
	}
	for (int i = start; i < stop; i++) {
	    if (Math.abs(peakG) < Math.abs(series.getAt(i))) {
		peakG = series.getAt(i);
	    }
	}
	return peakG;
    }
    
    /**
     * Finds the largest squared magnitude of the three-axis acceleration at any one sample. Its
     * time is the sample index divided by the sample rate, measured from the start of the series.
     */
    public double getPeakDeltaVSquared(int start, int stop) {
	validate();
	double peakDeltaVSquared = 0.0;
	SampleSeries seriesX = LinearAcl.getAt(0);
	SampleSeries seriesY = LinearAcl.getAt(1);
	SampleSeries seriesZ = LinearAcl.getAt(2);
	if (stop == -1) {
	    stop = seriesX.getSize();
	}
	for (int i = start; i < stop; i++) {
	    double value = Math.pow(seriesX.getAt(i), 2)
		+ Math.pow(seriesY.getAt(i), 2)
		+ Math.pow(seriesZ.getAt(i), 2);
	    if (Math.abs(peakDeltaVSquared) < value) {
		peakDeltaVSquared = value;
		peakDeltaVSquaredTime = i / getLinearAcl().getAt(0).getSampleRate();
		logger.debug("peakDeltaVSquared=" + peakDeltaVSquared + " peakDeltaVSquaredTime=" + peakDeltaVSquaredTime);
	    }
	}
	return peakDeltaVSquared;
    }
    
    public double getPeakDeltaVSquaredTime() {
	return peakDeltaVSquaredTime;
    }

    public double getTemperature() {
	return m_nTemperature;
    }

    /**
     * Converts the reading linearly before deriving the gain compensation from the sensor type, so
     * this must run before processData() computes the non-trace gains.
     */
    private void setTemperature(double temperature) {
	setDirty(true);
	m_nTemperature = (temperature + 3.381099) / 1.03456437;
	temperatureCompensation = temp_gain_multiplier(descriptor.getSensorType(), m_nTemperature);
    }

    /**
     * Each list getter validates first, so callers always see series processed with the current
     * zeros, gains and sensor selection.
     */
    public SampleSeriesList getAngularAcl() {
	validate();
	return AngularAcl;
    }

    public SampleSeriesList getLinearAcl() {
	validate();
	return LinearAcl;
    }

    public SampleSeriesList getLinearDsp() {
	validate();
	return LinearDsp;
    }

    public SampleSeriesList getLinearJrk() {
	validate();
	return LinearJrk;
    }

    public SampleSeriesList getLinearVel() {
	validate();
	return LinearVel;
    }

    public SampleSeriesList getSensorData() {
	validate();
	return SensorData;
    }

    public void setCertified(boolean certified) {
	this.certified = certified;
    }

    public boolean getCertified() {
	return certified;
    }

    public void setStartTime(double startTime) {
	this.startTime = startTime;
    }
    
    public double getStartTime() {
	return startTime;
    }

    public void setStopTime(double stopTime) {
	this.stopTime = stopTime;
    }
    
    public double getStopTime() {
	return stopTime;
    }

    /** \brief Get the probabiity of injury value as a string.
     *
     * Valid return values are "Unknown - Complex Event, None, Not Probable, Low, Moderate, High"
     * or an empty string
     */
    @Override
    public String getPOI() {
	validate();
        if(m_bComplex) { return("Unknown - Complex Event"); }
   
        switch(m_poi) {
	 case poiNone: return("None");
	 case poiExtremelyLow: return("Not Probable");
	 case poiLow: return("Low");
	 case poiModerate: return("Moderate");
	 case poiHigh: return("High");
	 default: return("");
	 }
    }

    //Use to calc POI on a segment of an event
    public int getPOI( int start, int stop ) {
	validate();
	int poi = 0;
	for (int dir = 0; dir < 3; dir++) {
	    double deltaV = getDeltaV(dir, start, stop) * MPS_TO_MPH;
	    int positive  = (deltaV >= 0.0) ? 1 : 0;
	    for (int po_injury = 0; po_injury < 5; po_injury++) {
		if (Math.abs(deltaV) > POI_DELTA_V[po_injury][dir][positive]) {
		    if (po_injury > poi) { poi = po_injury; }
		}
	    }
	}
	return poi;
    }

    /** \brief Return the string "Full" describing the type of event */
    @Override
    public String getLabel() {
	return "Full";
    }

    /**
     * Clearing the cache makes the next getDescription() call format the values in the new units.
     */
    @Override
    public void setEnglishUnits( boolean englishUnits ) {
	super.setEnglishUnits( englishUnits );
	m_description = null;
    }
    
    /**
     * The text is built once and cached until the units change. getDeltaV(i) uses V4 descriptor
     * data when that data is present.
     */
    @Override
    public String getDescription() {
	validate();
	if (m_description == null) {
	    double deltaV[] = new double[3];
	    for (int i = 0; i < 3; i++) {
		deltaV[i] = getDeltaV(i);
		if (isEnglishUnits()) {
		    deltaV[i] *= MPS_TO_MPH;
		}
	    }
	    String units = isEnglishUnits() ? " mph" : " m/s";
	    DecimalFormat df = new DecimalFormat("0.000");
	    m_description = "DeltaV - Forward = " + df.format(deltaV[0]) + units
		+ ", Right = " + df.format(deltaV[1]) + units
		+ ",Down = " + df.format(deltaV[2]) + units;
	}
	return (m_description != null) ? m_description : "";
    }

    @Override
    public boolean isAccident() {
	return true;
    }

    /**
     * Turning auto-zero off also resets the three offsets to 0. setZero() clears the flag as it
     * does so, which is why the requested value is stored last.
     */
    public void setAutoZero(boolean autoZero) {
	if (this.autoZero != autoZero) {
	    setDirty(true);
	}
	if (autoZero == false) {
	    for (int i = 0; i < 3; i++) {
		setZero(i, 0.0);
	    }
	}
	this.autoZero = autoZero;
    }

    public boolean getAutoZero() {
	return autoZero;
    }

    /**
     * Two passes per window give the mean and then the sample variance with an n - 1 divisor. For
     * example, a window of 1, 2, 3 gives mean 2 and variance 1. The window size must be at least
     * 2, and a trailing partial window is skipped.
     */
    private void WindowedMeanVariance( SampleSeries I, SampleSeries Mean, SampleSeries Variance, int iWindowSize) {
	int n_ = I.getSize() / iWindowSize;
	double inv_win_size = 1.0 / iWindowSize;
	double inv_win_size_sub_1 = 1.0 / (iWindowSize - 1);
	
	int i;
	int j;
	for(i=0; i<n_; i++) {

	    double sum = 0.0;
	    for(j=0; j<iWindowSize; j++) {
		int index = i * iWindowSize + j;
		double value = I.getAt(index);
		sum += value;
	    }
	    double mean_value = sum * inv_win_size;
	    Mean.setAt(i, (float) mean_value);
	    sum = 0.0;
	    for(j=0; j<iWindowSize; j++) {
		int index = i * iWindowSize + j;
		double value = I.getAt(index);
		double dif = value - mean_value;
		sum += (dif * dif);
	    }
	    Variance.setAt(i, (float) (sum * inv_win_size_sub_1));
	}
    }

    /**
     * Same rule as getPOI(start, stop) over the whole event, but stored in m_poi. It runs only
     * after the dirty flag is cleared, so its getDeltaV() calls do not re-enter processData().
     */
    private void calculatePOI() {
	m_poi = 0;
	for (int dir = 0; dir < 3; dir++) {
	    double deltaV = getDeltaV(dir) * MPS_TO_MPH;
	    int positive = (deltaV >= 0.0) ? 1 : 0;
	    for (int po_injury = 0; po_injury < 5; po_injury++) {
		if (Math.abs(deltaV) > POI_DELTA_V[po_injury][dir][positive]) {
		    if (po_injury > m_poi) {
			m_poi = po_injury;
		    }
		}
	    }
	}
    }

    public double getMaxLinearAcceleration(int direction) {
	validate();
	for (int t = 0; t < LinearAcl.getAt(0).getSize(); t++) {
	    double value = LinearAcl.getAt(direction).getAt(t);
	    if (Math.abs(value) > Math.abs(MaxLinearAcl[direction])) {
		MaxLinearAcl[direction] = value;
	    }
	}
	return MaxLinearAcl[direction];
    }

    public double getMaxAngularAcceleration(int direction) {
	validate();
	for (int t = 0; t < LinearAcl.getAt(0).getSize(); t++) {
	    if (Math.abs(AngularAcl.getAt(direction).getAt(t)) > Math.abs(MaxAngularAcl[direction])) {
		MaxAngularAcl[direction] = AngularAcl.getAt(direction).getAt(t);
	    }
	}
	return MaxAngularAcl[direction];
    }

    /**
     * Deviation here means the working sensor sample minus the per-sample absolute zero, keeping
     * the signed value with the largest magnitude.
     */
    public double getMaxSensorDeviation(int direction) {
	validate();
	double maxSensorDeviationForDirection = MaxSensorDeviation[direction];
	for (int t = 0; t < LinearAcl.getAt(0).getSize(); t++) {
	    double value = SensorData.getAt(direction).getAt(t) - getAbsoluteZero(direction, t);
	    if (Math.abs(maxSensorDeviationForDirection) < Math.abs(value)) {
		maxSensorDeviationForDirection = value;
	    }
	}
	MaxSensorDeviation[direction] = maxSensorDeviationForDirection;
	return maxSensorDeviationForDirection;
    }
    
    private void processData() {
	logger.info("processData() isWitnessIIITrace: " + getHeader().isWitnessIIITrace());
	// Trace data uses fixed header calibration rather than temperature-compensated gains and
	// auto-zeroing.
	if (header.isWitnessIITrace()) {
	    final TraceEventDataV4 v4data = descriptor.getTraceEventDataV4();
	    // With V4 data there are no series to rebuild, so only the category is recalculated.
	    if (v4data != null) {
		// Nothing to do.  The V4 values come from the event descriptor.
		setDirty(false);
		CalculateImpacts();
		return;
	    }
	    
	    for (int sensor = 0; sensor < descriptor.getNumberSensors(); sensor++) {
		setScale(sensor, 1.0);
	    }
	    final TraceEventDataV3 witnessHdr = descriptor.getTraceEventDataV3();
	    SampleSeriesList rawData = new SampleSeriesList(null);
	    for (int i = 0; i < 3; i++) {
		SampleSeries series = SensorData.getAt(i);
		SampleSeries destSeries = new SampleSeries(series.getSize(), series.getSampleRate());
		rawData.add(destSeries);
		int zeroOffset = witnessHdr.getZeros()[i];
		long numerator = witnessHdr.getNumerator()[i];
		long denominator = witnessHdr.getDenominator()[i];
		for (int j = 0; j < series.getSize(); j++) {
		    float sample = series.getAt(j);
		    // The float arithmetic gives (sample - zero) * numerator / denominator; for example,
		    // 2100 with zero 2048 and ratio 5/2 gives 130.
		    float value = ((sample - zeroOffset) * numerator) / denominator;
		    if (getHeader().isWitnessIIITrace()) {
			if (i != 2)
			    value = -value / 10.0F;
			else {
			    value /= 10.0F;
			}
			if (i == 1)
			    value /= 4.25F;
		    }
		    destSeries.setAt(j, value);
		}
	    }
	    RotationMatrix rotationMatrix = descriptor.getRotationMatrix();
	    // Rotation writes the three calibrated channels into LinearAcl in the forward/right/down
	    // frame; no zero offsets are applied on this path.
	    rotationMatrix.RotateUVWtoXYZ(rawData, LinearAcl);
	}
	else {
	    for (int sensor = 0; sensor < descriptor.getNumberSensors(); sensor++) {
		// The gain is the sensor gain times the temperature compensation, divided by one plus the
		// calibration term; for example, 0.05 * 1 / (1 + 0) = 0.05.
		setScale(sensor, descriptor.getLinearSensorGain(sensor) * temperatureCompensation / (1 + descriptor.getGainCalibration(sensor)));
	    }
	    RotationMatrix rotationMatrix = descriptor.getRotationMatrix();
	    // Rotation rebuilds LinearAcl from SensorData every time, so repeated processing does not
	    // compound the in-place conversion below.
	    rotationMatrix.RotateUVWtoXYZ(SensorData, LinearAcl);
	    // The zeros are rotated the same way as the data, so the subtraction happens in one frame.
	    // The gains are rotated as absolute values, which keeps them non-negative.
	    for(int i=0; i<3; i++) {
		sensorZeroRotated[i] = sensorZero[i];
	    }
	    rotate(sensorZeroRotated, false);
	    rotate(scale, true);
	    // LockZeros() must run on the rotated but unconverted LinearAcl, before the conversion
	    // loop overwrites it.
	    if (autoZero) {
		LockZeros();
	    }
	    for (int i = 0; i < 3; i++) {
		SampleSeries series = LinearAcl.getAt(i);
		double scale = getScale(i);
		for (int j = 0; j < series.getSize(); j++) {
		    float value = (float)((series.getAt(j) - getAbsoluteZero(i, j)) * scale);
		    series.setAt(j, value);
		}
	    }
	}
	// Filtering happens before integration, so velocity, and delta-V from LinearAcl, reflect
	// filtered acceleration.
	switch (header.getRevision()) {
	case 'P':
	    for (int i = 0; i < 3; i++) {
		if (digitalFilter != null) {
		    digitalFilter.FilterForwardAndBack(LinearAcl.getAt(i));
		}
		Differentiate(LinearAcl.getAt(i), LinearJrk.getAt(i), 1.0);
		Integrate(LinearAcl.getAt(i), LinearVel.getAt(i), 1.0);
	    }
	    break;
	case 'S':
	    for (int i = 0; i < 3; i++) {
		Integrate(LinearAcl.getAt(i), LinearVel.getAt(i), G_SEC_TO_CM_PER_SEC);
		Integrate(LinearVel.getAt(i), LinearDsp.getAt(i), 1.0);
	    }
	    break;
	default:
	    for (int i = 0; i < 3; i++) {
		if (digitalFilter != null) {
		    digitalFilter.FilterForwardAndBack(LinearAcl.getAt(i));
		}
		Integrate(LinearAcl.getAt(i), LinearVel.getAt(i), 1.0);
	    }
	    break;
	}
	// The flag is cleared before CalculateImpacts(), whose getDeltaV() calls would otherwise
	// restart processing.
	setDirty(false);
	CalculateImpacts();
    }

    private void Integrate(SampleSeries I, SampleSeries O, double dScale) {
	Integrate(I, O, dScale, 0.0);
    }

    /**
     * Running rectangle sum in which each output adds scale * period * input to the previous
     * output. For example, inputs 1, 1, 1 at a 0.001 s period give 0.001, 0.002 and 0.003. The
     * output must be at least as long as the input.
     */
    private void Integrate(SampleSeries I, SampleSeries O, double dScale, double dIntegrationConstant) {
	double samplePeriod = I.getSamplePeriod();
	O.setAt(0, (float)(dScale * samplePeriod * I.getAt(0) + dIntegrationConstant));
	for (int i = 1; i < I.getSize(); i++) {
	    O.setAt(i, (float)(dScale * samplePeriod * I.getAt(i) + O.getAt(i - 1)));
	}
    }

    /**
     * Backward difference times the sample rate; for example, values 1.0 and 1.5 at 1000 Hz give
     * 500.
     */
    private void Differentiate(SampleSeries I, SampleSeries O, double dScale) {
	double sampleRate = I.getSampleRate();
	O.setAt(I.getSize() - 1, 0);
	for (int i = 1; i < I.getSize(); i++) {
	    O.setAt(i, (float)(dScale * sampleRate * (I.getAt(i) - I.getAt(i - 1))));
	}
    }

    /**
     * Returns the reciprocal of a quadratic in (temperature - 20), which is exactly 1.0 at 20.
     * Sensor types other than 1 and 2 get 0, which makes every non-trace gain 0.
     */
    private double temp_gain_multiplier(int iSensor, double sTemp) {
	double st;
	switch(iSensor) {
	 case 1:
	     st = sTemp - 20.0;
	     return(1.0/(1.0 + 0.0006*st - 5e-06*st*st));
	 case 2:
	     st = sTemp - 20.0;
	     return(1.0/(1.0+0.00025*st - 3e-06*st*st));
	 default:
	     return(0.0);
	 }
    }

    private int readWitnessII(IWIDataInputStream input) throws IOException {
	final int traceVersion = descriptor.getWitnessTraceVersion();
	// V4 events read nothing here; processData() takes their results from the descriptor.
	if (traceVersion == 4) {
	    // Don't read data if this is V4 format.  The data is all in the event descriptor.
	    return 0;
	}
	
	int bytesRead = 0;
	int values[] = new int[3];
	int i = 0;
	try {
	    // The pre-trigger samples come from the descriptor, and i carries on afterwards, so stream
	    // samples follow them in the same series.
	    for (i = 0; i < descriptor.getPreTriggerSamples(); i++) {
		values[0] = descriptor.getPreTriggerData(0, i);
		values[1] = descriptor.getPreTriggerData(1, i);
		values[2] = descriptor.getPreTriggerData(2, i);
		ReadSensorData.getAt(0).setAt(i, values[0]);
		ReadSensorData.getAt(1).setAt(i, values[1]);
		ReadSensorData.getAt(2).setAt(i, values[2]);
	    }
	    while (bytesRead < descriptor.getEventBytes()) {
		values[0] = input.readUnsignedShortSwapEndian();
		values[1] = input.readUnsignedShortSwapEndian();
		values[2] = input.readUnsignedShortSwapEndian();
		ReadSensorData.getAt(0).setAt(i, values[0]);
		ReadSensorData.getAt(1).setAt(i, values[1]);
		ReadSensorData.getAt(2).setAt(i, values[2]);
		bytesRead += 3 * 2;
		i++;
	    }
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    logger.error("error reading file", e);
	}
	SensorData.setAt(0, ReadSensorData.getAt(0));
	SensorData.setAt(1, ReadSensorData.getAt(1));
	SensorData.setAt(2, ReadSensorData.getAt(2));
	return bytesRead;
    }

    /**
       Read data for 16 bit sensors
       The temperature values are truncated to 12 bits, but the
       zero-G values and the acceleration data are
       left full 16 bits
    */

    private int read16bit(IWIDataInputStream input) throws IOException {
	int bytesRead = 0;
	long unpacked[] = new long[8 * 3];
	// The first 12 bytes are six 16-bit zero values, read two per iteration.
	for (int i = 0; i < 3 * 2; i += 2) {
	    unpacked[i] = input.readUnsignedShortSwapEndian();
	    unpacked[i + 1] = input.readUnsignedShortSwapEndian();
	    bytesRead += 4;	// bytes
	}

	// read 2 more words for temp.1 and temp.2

	unpacked[6] = input.readUnsignedShortSwapEndian() >> 4;
	unpacked[7] = input.readUnsignedShortSwapEndian() >> 4;
	bytesRead += 4;

	for (int i = 0; i < 6; i++) {
	    readSensorZero[i] = unpacked[i];
	    setZeroRaw(i, unpacked[i]);
	}
	// Only the first temperature word is used.
	setTemperature(TEMP_PER_COUNT * ((1.09 * unpacked[6])  - ZERO_COUNTS));

	// read in sensor values in pairs; each sensor value is a 16 bit integer
	int sample_num = 0;
	int sensor = 0;
	int values[] = new int[2];
	try {
	    // Each event-size unit is one 4-byte pair, spread round-robin over the sensors. With three
	    // sensors, pair 1 fills sensors 0 and 1 of sample 0, and pair 2 fills sensor 2 of sample 0
	    // and sensor 0 of sample 1.
	    for (int i = 0; i < eventHeader.getSize(); i++) {
		// the second value of each pair is stored first
		values[1] = input.readUnsignedShortSwapEndian();
		values[0] = input.readUnsignedShortSwapEndian();
		bytesRead += 4;
		for (int j = 0; j < 2; j++) {
		    ReadSensorData.getAt(sensor).setAt(sample_num, values[j]);
		    sensor++;
		    if (sensor >= descriptor.getNumberSensors()) {
			sample_num++;
			sensor = 0;
		    }
		}
	    }
	} catch (ResetException | IOException e) {
	    throw e;
	} catch (Exception e) {
	    logger.error("error reading file", e);
	}
	SensorData.setAt(0, ReadSensorData.getAt(0));
	SensorData.setAt(1, ReadSensorData.getAt(1));
	SensorData.setAt(2, ReadSensorData.getAt(2));
	return bytesRead;
    }

    private int read12bit(IWIDataInputStream input) throws IOException {
	int bytesRead = 0;
	long unpacked[] = new long[8 * 3];
	// The leading 12-byte set yields eight values: indexes 0-5 are the zeros, and index 6 is the
	// temperature.
	bytesRead += read_zero_set(input, unpacked);
	for (int i = 0; i < 6; i++) {
	    readSensorZero[i] = unpacked[i];
	    setZeroRaw(i, unpacked[i]);
	}
	// Sub-revision '4' swaps zeros 2 and 3, matching Z taking read sensor 3 below.
	if (header.getSubRevision() == '4') {
	    double swap = getZeroRaw(3);
	    setZeroRaw(3, getZeroRaw(2));
	    setZeroRaw(2, swap);
	}
	setTemperature(TEMP_PER_COUNT * ((1.09 * unpacked[6])  - ZERO_COUNTS));

	// A new 36-byte block of 24 values is read whenever k reaches a multiple of the samples per
	// set. Value i of sample s sits at s * sensors + i, so samples per set times sensors must not
	// exceed 24.
	for (int k = 0; k < ReadSensorData.getAt(0).getSize(); k++) {
	    int sample_num = k % descriptor.getSamplesPerSensorSet();
	    if (sample_num == 0) {
		bytesRead += read_sample_set(input, unpacked);
	    }
	    for (int i = 0; i < descriptor.getNumberSensors(); i++) {
		float value = unpacked[sample_num * descriptor.getNumberSensors() + i];
		ReadSensorData.getAt(i).setAt(k, value);
	    }
	}
	SensorData.setAt(0, ReadSensorData.getAt(0));
	SensorData.setAt(1, ReadSensorData.getAt(1));
	// Sub-revision '4' takes Z from read sensor 3, matching the zero swap above.
	SensorData.setAt(2, ReadSensorData.getAt(header.getSubRevision() == '4' ? 3 : 2));
	return bytesRead;
    }

    /**
     * The read only stores raw data and marks the event dirty; conversion waits for the next
     * getter.
     */
    public int read(IWIDataInputStream input) throws IOException {
	int bytesRead;
	if (header.isWitnessIITrace()) {
	    bytesRead = readWitnessII(input);
	}
	else if (header.getBitsPerSample() == 16) {
	    bytesRead = read16bit(input);
	}
	else {
	    bytesRead =read12bit(input);
	}
	setDirty(true);
	return bytesRead;
    }

    /**
     * Three packed 12-byte sets fill 24 consecutive values, for 36 bytes in all.
     */
    private int read_sample_set(IWIDataInputStream input, long[] alwSamples) throws IOException {
	int i,j;

	long samples[] = new long[8];
	int bytesRead = 0;

	for (i = 0; i < 3; i++) {
	    bytesRead += read_zero_set(input, samples);

	    for (j = 0; j < 8; j++) {
		alwSamples[j + i * 8] = samples[j];
	    }

	}
	return bytesRead;
    }

    /**
     * Three unsigned 32-bit words hold eight 12-bit values. Value 2 joins the low 8 bits of word 0
     * with the top 4 bits of word 1, and value 5 joins the low 4 bits of word 1 with the top 8
     * bits of word 2. The byte count is always 12.
     */
    private int read_zero_set(IWIDataInputStream input, long[] samples) throws IOException {
	int i;

	long packed_samples[] = new long[3];

	for (i = 0; i < 3; i++) packed_samples[i] = input.readUnsignedIntSwapEndian();
	samples[0] = packed_samples[0] >> 20 & 0xFFFFFFFFFFFFFFFFL;
	samples[1] = packed_samples[0] >> 8 & 0x0000000000000FFFL;
	samples[2] = ((packed_samples[0] << 4) + (packed_samples[1] >> 28)) & 0x0000000000000FFFL;
	samples[3] = packed_samples[1] >> 16 & 0x0000000000000FFFL;
	samples[4] = packed_samples[1] >> 4 & 0x0000000000000FFFL;
	samples[5] = ((packed_samples[1] << 8) + (packed_samples[2] >> 24)) & 0x0000000000000FFFL;
	samples[6] = packed_samples[2] >> 12 & 0x0000000000000FFFL;
	samples[7] = packed_samples[2] & 0x0000000000000FFFL;

	return(12);
    }

    @Override
    public int getType() {
	return 1;
    }

    /**
     * Lazy processing: the work runs only when something has changed since the last run.
     */
    private void validate() {
	if (isDirty()) {
	    processData();
	}
    }

    private boolean isDirty() {
	return dirty;
    }

    private void setDirty(boolean value) {
	dirty = value;
    }

    /**
     * Only the first three entries are rotated; entries 3-5 are left as they are. Absolute values
     * are used for gains so that a rotation cannot give them a negative sign.
     */
    private void rotate(double[] source, boolean absoluteValues) {
	double[] rotated = new double[3];
	RotationMatrix rotationMatrix = descriptor.getRotationMatrix();
	rotationMatrix.RotateUVWtoXYZ(source, rotated);
	for (int i = 0; i < 3; i++) {
	    if (absoluteValues) {
		source[i] = Math.abs(rotated[i]);
	    }
	    else {
		source[i] = rotated[i];
	    }
	}
    }

    /**
     * Static and shared by every event; it affects only events constructed after the call.
     */
    public static void setLabelLinearXYZ() {
	LABEL_LINEAR[0] = "X";
	LABEL_LINEAR[1] = "Y";
	LABEL_LINEAR[2] = "Z";
    }

    @Override
    public void setSensors(int x, int y, int z) {
	if (x == 0) {
	    SensorData.setAt(0, ReadSensorData.getAt(0));
	    setZeroRaw(0, readSensorZero[0]);
	}
	else {
	    SensorData.setAt(0, ReadSensorData.getAt(3));
	    setZeroRaw(0, readSensorZero[3]);
	}
	if (y == 0) {
	    SensorData.setAt(1, ReadSensorData.getAt(1));
	    setZeroRaw(1, readSensorZero[1]);
	}
	else {
	    SensorData.setAt(1, ReadSensorData.getAt(4));
	    setZeroRaw(1, readSensorZero[4]);
	}
	if (z == 0) {
	    SensorData.setAt(2, ReadSensorData.getAt(2));
	    setZeroRaw(2, readSensorZero[2]);
	}
	else {
	    SensorData.setAt(2, ReadSensorData.getAt(5));
	    setZeroRaw(2, readSensorZero[5]);
	}
	setDirty(true);
    }
}
