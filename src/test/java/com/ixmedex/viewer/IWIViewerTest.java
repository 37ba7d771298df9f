/*
 * Drives IWIViewer through a TestHost on a unit file that is written to a temporary folder before
 * each test, reading the viewer's private state by reflection and its components by type. Each
 * test builds a viewer from page parameters through show, which records the host so closeWindows
 * can close every window afterwards. Mouse, item and script calls are replayed on charts and
 * choices, and the strings the viewer passes to the page are split with args. Those strings are
 * compared with values computed from the same FullEvent, so the expectations follow the event's
 * own arithmetic rather than fixed numbers.
 */
package com.ixmedex.viewer;

import static com.ixmedex.TestHost.*;
import static com.ixmedex.io.TestFiles.*;
import static org.junit.Assert.*;

import com.ixmedex.TestHost;
import com.ixmedex.io.WitnessData;
import com.ixmedex.io.events.FullEvent;
import com.ixmedex.io.util.SampleSeriesList;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IWIViewer on data other than a version 4 trace: AWT charts of a FullEvent. */
public class IWIViewerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every host opened by show, kept so closeWindows can close it even when an assertion fails
	 * partway through a test.
	 */
	private final List<TestHost> hosts = new ArrayList<>();

	@Before
	public void writeFiles() throws Exception {
		// Runs before each test, so every viewer loads the same unit.iwi from the folder root that
		// the hosts are given.
		write(folder.getRoot(), "unit.iwi", unitFile());
	}

	@After
	public void closeWindows() throws Exception {
		for (TestHost host : hosts) {
			host.close();
		}
	}

	/**
	 * Params are name/value pairs in order. The host is recorded before it shows, so a failure
	 * while showing still gets closed in closeWindows.
	 */
	private IWIViewer show(String... params) throws Exception {
		TestHost host = new TestHost(folder.getRoot(), params);
		hosts.add(host);
		return host.show(new IWIViewer(), 900, 700);
	}

	/**
	 * Reads the private fullEvent field, so expectations come from the very event object the
	 * viewer loaded, including any zero edits made later.
	 */
	private static FullEvent event(IWIViewer viewer) throws Exception {
		Field field = IWIViewer.class.getDeclaredField("fullEvent");
		field.setAccessible(true);
		return (FullEvent) field.get(viewer);
	}

	/**
	 * Collects the private text of each DisplayText, in the order find returns them.
	 */
	private static List<String> texts(IWIViewer viewer) throws Exception {
		Field field = DisplayText.class.getDeclaredField("text");
		field.setAccessible(true);
		List<String> texts = new ArrayList<>();
		for (DisplayText text : find(viewer, DisplayText.class)) {
			texts.add((String) field.get(text));
		}
		return texts;
	}

	/**
	 * Package-private so that TraceViewerV4Test can check the tabs of a version 4 view the same
	 * way.
	 */
	static List<String> tabs(IWIViewer viewer) {
		List<String> tabs = new ArrayList<>();
		for (TabButton tab : find(viewer, TabButton.class)) {
			tabs.add(tab.getLabel());
		}
		return tabs;
	}

	/** The chart's drawing area, as Chart.paint lays it out. */
	private static Rectangle area(Chart chart) {
		// The margins are 53 left, 6 right, 8 top and 37 bottom. Any change to the layout in
		// Chart.paint must be mirrored here, or every pixel the tests compute shifts.
		return new Rectangle(53, 8, chart.getWidth() - 59, chart.getHeight() - 45);
	}

	/** The x of a time in a chart of the whole 0.4 s event. */
	private static int x(Chart chart, double time) {
		// Rounds up, so the pixel lands at or just after the time. For example, an area 800 wide
		// puts 0.05 s at x + 100.
		return area(chart).x + (int) Math.ceil(area(chart).width * time / 0.4);
	}

	private static String format(double value) {
		// Three decimals, the form in which the page arguments are compared.
		return new DecimalFormat("0.000").format(value);
	}

	/** Chooses the item as a user does and returns the page calls it made. */
	private static List<String> choose(Choice choice, String item) throws Exception {
		return pageCalls(() -> {
			choice.select(item);
			// Selecting programmatically fires no ItemListener in AWT, so the ITEM_STATE_CHANGED
			// event is dispatched by hand to reach the viewer's handler.
			choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
		});
	}

	// J14, J15
	@Test
	public void aUnitFileCrashShowsItsChartsAndADraggedSpanReachesThePage() throws Exception {
		// UTC keeps the header time independent of the machine's zone.
		IWIViewer viewer = show("file", "unit.iwi", "visualization_type", "sedan", "timeZone", "UTC");
		FullEvent event = event(viewer);

		assertEquals(List.of("Serial #: SN001234   Date: " + event.getDate() + "   Time: " + event.getTime("UTC")),
				texts(viewer));
		assertEquals(List.of("Linear Acceleration", "Linear Velocity", "Visualization"), tabs(viewer));
		List<Chart> charts = find(viewer, Chart.class);
		assertEquals(3, charts.size());
		List<Legend> legends = find(viewer, Legend.class);
		SampleSeriesList velocity = event.getLinearVel();
		assertEquals(List.of(velocity.getLegendLabel(0), velocity.getLegendLabel(1), velocity.getLegendLabel(2)),
				drawnText(legends.get(1)));
		assertEquals(2, find(viewer, Visualization.class).size());

		Chart acceleration = charts.get(0);
		// Paints on the event thread before the mouse events, as on screen, so the drag acts on a
		// chart that has been drawn.
		onEventThread(() -> paint(acceleration));
		int from = x(acceleration, 0.05);
		int to = x(acceleration, 0.3);
		// MOVED, then PRESSED, DRAGGED and RELEASED, mimic a user; only the page call after the
		// release is read below.
		List<String> calls = pageCalls(() -> {
			mouse(acceleration, MouseEvent.MOUSE_MOVED, from, 100);
			mouse(acceleration, MouseEvent.MOUSE_PRESSED, from, 100);
			mouse(acceleration, MouseEvent.MOUSE_DRAGGED, to, 100);
			mouse(acceleration, MouseEvent.MOUSE_RELEASED, to, 100);
		});
		String[] args = args(calls.get(calls.size() - 1));
		assertEquals("0.050", args[0]);
		assertEquals("0.300", args[1]);
		// At 1800 samples per second, 0.05 s and 0.3 s are samples 90 and 540, so the page's axis
		// 0 and 1 delta-V must equal the event's own over that range.
		assertEquals(format(event.getDeltaV(0, 90, 540)), args[2]);
		assertEquals(format(event.getDeltaV(1, 90, 540)), args[3]);
		// Also pins the absolute value near 9.8, so a change shared by the viewer and the event
		// still fails.
		assertTrue(args[2], Math.abs(Double.parseDouble(args[2]) - 9.8) < 0.05);
		assertEquals("45.000", args[6]);
		// Three pixels above the bottom of the area, inside the band painted across the selected
		// span.
		int bandY = area(acceleration).y + area(acceleration).height - 3;
		BufferedImage band = paint(acceleration);
		// The pixel 3 to the right of the span's midpoint must be the band colour while the span
		// is selected.
		assertEquals(new Color(200, 200, 230).getRGB(), band.getRGB((from + to) / 2 + 3, bandY));
		String arrowText = drawnText(find(viewer, Visualization.class).get(0)).get(0);
		// The arrow text shows the magnitude of the axis 0 and axis 1 delta-V in m/s.
		assertTrue(arrowText, arrowText.startsWith(new DecimalFormat("0.0##").format(
				Math.hypot(event.getDeltaV(0, 90, 540), event.getDeltaV(1, 90, 540))) + " m/s at "));

		// A click without a drag clears the selection and reports the whole event, samples 0 to
		// 720 (0.4 s × 1800).
		calls = pageCalls(() -> mouse(acceleration, MouseEvent.MOUSE_CLICKED, to, 100));
		args = args(calls.get(0));
		assertEquals("0.000", args[0]);
		assertEquals("0.400", args[1]);
		assertEquals(format(event.getDeltaV(0, 0, 720)), args[2]);
		// With the band cleared, the same pixel paints white.
		assertEquals(Color.white.getRGB(), paint(acceleration).getRGB((from + to) / 2 + 3, bandY));
	}

	// J16
	@Test
	public void editOffsetDragsATraceOrResetsTheOffsets() throws Exception {
		// Only one acceleration chart is shown, so the first Choice is the offset editor.
		IWIViewer viewer = show("file", "unit.iwi", "chart_type", "linear_acceleration");
		FullEvent event = event(viewer);
		Chart chart = find(viewer, Chart.class).get(0);
		Choice edit = find(viewer, Choice.class).get(0);
		// Items 1 and 2 are the modes and items 3 to 5 are the three trace labels, six items
		// counting item 0.
		assertEquals("Automatic", edit.getItem(1));
		assertEquals("Raw Data", edit.getItem(2));
		assertEquals(event.getLinearAcl().getLegendLabel(0), edit.getItem(3));
		assertEquals(6, edit.getItemCount());

		choose(edit, edit.getItem(3));
		Rectangle area = area(chart);
		// The test expects trace 0 at this height near the left edge, so hovering here arms the
		// drag.
		int zeroY = area.y + area.height / 2;
		double before = event.getZero(0);
		// a move away from the trace disarms the drag that hovering over it armed
		pageCalls(() -> {
			paint(chart);
			mouse(chart, MouseEvent.MOUSE_MOVED, area.x + 20, zeroY);
			mouse(chart, MouseEvent.MOUSE_MOVED, area.x + 20, zeroY + 60);
			mouse(chart, MouseEvent.MOUSE_PRESSED, area.x + 20, zeroY + 60);
			mouse(chart, MouseEvent.MOUSE_DRAGGED, area.x + 20, zeroY + 80);
			mouse(chart, MouseEvent.MOUSE_RELEASED, area.x + 20, zeroY + 80);
		});
		assertEquals(before, event.getZero(0), 0);
		pageCalls(() -> {
			paint(chart);
			mouse(chart, MouseEvent.MOUSE_MOVED, area.x + 20, zeroY);
			mouse(chart, MouseEvent.MOUSE_PRESSED, area.x + 20, zeroY);
			mouse(chart, MouseEvent.MOUSE_DRAGGED, area.x + 20, zeroY + 20);
			mouse(chart, MouseEvent.MOUSE_RELEASED, area.x + 20, zeroY + 20);
		});
		// A drag near the left edge moves the offset itself, lowering it by more than 0.3, and
		// leaves the slope at zero.
		assertTrue(event.getZero(0) < before - 0.3);
		assertEquals(0.0, event.getZeroSlope(0), 0);

		// Raw Data clears the offset and turns auto zero off.
		choose(edit, "Raw Data");
		assertEquals(0.0, event.getZero(0), 0);
		assertFalse(event.getAutoZero());

		choose(edit, edit.getItem(3));
		// Ten pixels inside the right edge, a drag changes the slope instead of the offset;
		// dragging up 20 pixels makes the slope positive while the offset stays 0.
		int right = area.x + area.width - 10;
		pageCalls(() -> {
			paint(chart);
			mouse(chart, MouseEvent.MOUSE_MOVED, right, zeroY);
			mouse(chart, MouseEvent.MOUSE_PRESSED, right, zeroY);
			mouse(chart, MouseEvent.MOUSE_DRAGGED, right, zeroY - 20);
			mouse(chart, MouseEvent.MOUSE_RELEASED, right, zeroY - 20);
		});
		assertTrue(event.getZeroSlope(0) > 0);
		assertEquals(0.0, event.getZero(0), 0);

		// Automatic locks the zeros again, from the raw data
		choose(edit, "Automatic");
		assertEquals(0.0, event.getZeroSlope(0), 0);
		// Automatic recomputes an offset that is not exactly zero but lies within 0.01 of it for
		// this file.
		assertNotEquals(0.0, event.getZero(0), 0);
		assertEquals(0.0, event.getZero(0), 0.01);

		// Raw Data after Automatic tells the page that auto zero is off, on a version 3 trace too
		write(folder.getRoot(), "v3.tr", traceV3());
		Choice v3Edit = find(show("file", "v3.tr", "chart_type", "linear_acceleration"), Choice.class).get(0);
		choose(v3Edit, "Automatic");
		// Index 17 of the page call carries the auto-zero flag as text.
		assertEquals("false", args(choose(v3Edit, "Raw Data").get(0))[17]);
	}

	// J17
	@Test
	public void singleChartsAndUnitParametersShapeTheView() throws Exception {
		// The parameters select inches per second and fix the X offset and slope, with auto zero
		// off.
		IWIViewer velocity = show("file", "unit.iwi", "chart_type", "linear_velocity", "inches_per_second", "true",
				"zeroX", "0.5", "slopeX", "0.001", "autoZero", "false");
		List<Chart> charts = find(velocity, Chart.class);
		assertEquals(1, charts.size());
		assertEquals("Linear Velocity (i/s)", charts.get(0).getData().getLegendUnits());
		// 9.8 m/s² per g times 39.37 inches per metre gives the velocity scale, about 385.8.
		assertEquals(9.8 * 39.37, charts.get(0).getData().getScale(), 1e-9);
		// The note appears because a zero was given, and it reports 0.50 g forward from zeroX.
		assertEquals(List.of("NOTE:  Raw data has been zero adjusted.  Adjusted Forward: 0.50g, Right: 0.00g, Down: 0.00g"),
				texts(velocity));
		// A single chart_type shows no tabs.
		assertTrue(tabs(velocity).isEmpty());
		assertEquals(0.5, velocity.getZeroOffset(0), 0);
		assertEquals(0.001, velocity.getZeroSlope(0), 0);
		assertFalse(event(velocity).getAutoZero());

		// english_units switches velocity to mph even when only the angular chart is shown.
		IWIViewer angular = show("file", "unit.iwi", "chart_type", "angular_acceleration", "english_units", "true");
		assertSame(event(angular).getAngularAcl(), find(angular, Chart.class).get(0).getData());
		assertEquals("Linear Velocity (mph)", event(angular).getLinearVel().getLegendUnits());

		write(folder.getRoot(), "v3.tr", traceV3());
		IWIViewer visualization = show("file", "v3.tr", "chart_type", "visualization", "english_units", "true");
		assertTrue(find(visualization, Chart.class).isEmpty());
		String arrowText = drawnText(find(visualization, Visualization.class).get(0)).get(0);
		// In english units, the arrow for the version 3 trace is expected to start at 21.9 mph.
		assertTrue(arrowText, arrowText.startsWith("21.9") && arrowText.contains(" mph at "));

		write(folder.getRoot(), "six.iwi", sixSensorUnit("B8", 20, 40));
		IWIViewer sensors = show("file", "six.iwi", "chart_type", "linear_acceleration", "xSensor", "1", "autoZero",
				"false");
		List<String> calls = pageCalls(() -> sensors.setTimeSpan(0, 0));
		// Even a zero-length span produces a page call. With xSensor 1, the X delta-V is expected
		// to be 10 × 20 / 1800 × 9.8 ≈ 1.089, within 0.02.
		assertEquals(10.0 * 20 / 1800 * 9.8, Double.parseDouble(args(calls.get(0))[2]), 0.02);
	}

	// J18
	@Test
	public void pageScriptCallsReachTheEvent() throws Exception {
		IWIViewer viewer = show("file", "unit.iwi", "chart_type", "linear_acceleration");
		FullEvent event = event(viewer);

		// Calling the script entry directly gives one page call in the same layout as a drag.
		List<String> calls = pageCalls(() -> viewer.setTimeSpan(0.05, 0.3));
		String[] args = args(calls.get(0));
		assertEquals("0.050", args[0]);
		assertEquals("0.300", args[1]);
		double x = event.getDeltaV(0, 90, 540);
		double y = event.getDeltaV(1, 90, 540);
		double z = event.getDeltaV(2, 90, 540);
		assertEquals(format(x), args[2]);
		assertEquals(format(y), args[3]);
		assertEquals(format(z), args[4]);
		// args[5] is the three-axis magnitude, whereas the arrow uses only two axes.
		assertEquals(format(Math.sqrt(x * x + y * y + z * z)), args[5]);
		assertEquals(format(event.getPeakG(0, 90, 540)), args[8]);
		assertEquals(format(event.getZero(0)), args[11]);
		assertEquals(String.valueOf(event.getAutoZero()), args[17]);

		// Axis 1 gets offset 0.25 and slope 0.002, which must reach both the viewer's getters and
		// the event.
		onEventThread(() -> viewer.setZeroOffset(1, 0.25, 0.002));
		assertEquals(0.25, viewer.getZeroOffset(1), 0);
		assertEquals(0.002, viewer.getZeroSlope(1), 0);
		assertEquals(0.25, event.getZero(1), 0);

		// the page is left and returned to: the browser calls stop, then start, and no init
		onEventThread(() -> {
			viewer.stop();
			viewer.start();
		});
		// After stop and start, the viewer still answers with exactly one page call and keeps the
		// offset.
		assertEquals(1, pageCalls(() -> viewer.setTimeSpan(0.05, 0.3)).size());
		assertEquals(0.25, viewer.getZeroOffset(1), 0);
	}

	// J19
	@Test
	public void aFileThatCannotBeLoadedIsListed() throws Exception {
		IWIViewer viewer = show("file", "missing.iwi");

		// A missing file leaves only the title and an error line that names the file, drawn on the
		// viewer.
		assertEquals(List.of("IWI File Viewer", "error loading file: missing.iwi"), drawnText(viewer));

		byte[] badOrientation = traceV4();
		// One byte of an otherwise valid version 4 trace is overwritten so that loading fails.
		badOrientation[168] = 25;
		write(folder.getRoot(), "bad.tr", badOrientation);
		assertEquals(List.of("IWI File Viewer", "error loading file: bad.tr"), drawnText(show("file", "bad.tr")));
	}

	// the tab view needs no visualization_type
	@Test
	public void theTabViewOpensWithoutAVisualizationType() throws Exception {
		IWIViewer viewer = show("file", "unit.iwi");

		assertEquals(List.of("Linear Acceleration", "Linear Velocity", "Visualization"), tabs(viewer));
		// In the tab view, no text is drawn on the viewer itself.
		assertTrue(drawnText(viewer).isEmpty());
	}

	// labelLinearXYZ names the axes X, Y and Z on the first load
	@Test
	public void labelLinearXYZNamesTheAxesOnTheFirstLoad() throws Exception {
		IWIViewer viewer = show("file", "unit.iwi", "chart_type", "linear_acceleration", "labelLinearXYZ", "true");

		Choice edit = find(viewer, Choice.class).get(0);
		assertEquals(List.of("X", "Y", "Z"), List.of(edit.getItem(3), edit.getItem(4), edit.getItem(5)));
		assertEquals(List.of("X", "Y", "Z"), drawnText(find(viewer, Legend.class).get(0)));
	}

	// the header's date and time are both in the page's time zone
	@Test
	public void theHeaderDateAndTimeAreInThePageTimeZone() throws Exception {
		IWIViewer viewer = show("file", "unit.iwi", "timeZone", "America/New_York");

		// the crash is at 2020-01-01 00:03:20 UTC, still 2019-12-31 in New York
		WitnessData data = new WitnessData();
		// A separate WitnessData load gives the expected timestamp without going through the
		// viewer.
		data.load(new java.io.File(folder.getRoot(), "unit.iwi"));
		// A default-locale SHORT date in New York, the form the header is expected to end with.
		DateFormat date = DateFormat.getDateInstance(DateFormat.SHORT);
		date.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		String expected = "Date: " + date.format(data.getCrashEvent(1).getTimestamp()) + "   Time: "
				+ data.getCrashEvent(1).getTime("America/New_York");
		assertTrue(texts(viewer).get(0), texts(viewer).get(0).endsWith(expected));
	}
}
