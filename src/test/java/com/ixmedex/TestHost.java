package com.ixmedex;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DebugGraphics;

/**
 * The page a test hands an applet: parameters, a code base folder, images through the toolkit.
 * show() puts the applet in a frame, as the browser's plug-in does, and runs init.
 */
public class TestHost implements AppletStub, AppletContext {
	private final Map<String, String> params = new HashMap<>();
	private final URL base;
	private Frame frame;
	/** The images the applet asked for. */
	public final List<URL> images = new ArrayList<>();

	public TestHost(File folder, String... nameValues) throws MalformedURLException {
		base = folder.toURI().toURL();
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
	}

	public <A extends Applet> A show(A applet, int width, int height) throws Exception {
		applet.setStub(this);
		onEventThread(() -> {
			frame = new Frame();
			frame.add(applet);
			applet.init();
			applet.start();
			frame.setSize(width, height);
			frame.setVisible(true);
			frame.validate();
		});
		onEventThread(() -> { });
		return applet;
	}

	public void close() throws Exception {
		onEventThread(() -> frame.dispose());
	}

	public static void onEventThread(Runnable work) throws InterruptedException, InvocationTargetException {
		EventQueue.invokeAndWait(work);
	}

	/** Runs work on the event thread and returns the page-function calls it printed. */
	public static List<String> pageCalls(Runnable work) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			onEventThread(work);
		} finally {
			System.setOut(saved);
		}
		List<String> calls = new ArrayList<>();
		for (String line : out.toString().split("\\R")) {
			if (line.startsWith("setDeltaV(")) {
				calls.add(line);
			}
		}
		return calls;
	}

	/** The 18 arguments of a printed setDeltaV call. */
	public static String[] args(String call) {
		return call.substring("setDeltaV(".length(), call.length() - 1).split(", ");
	}

	/** Paints the component at its size into an image and returns the text it drew. */
	public static List<String> drawnText(Component component) {
		List<String> text = new ArrayList<>();
		BufferedImage image = new BufferedImage(Math.max(1, component.getWidth()), Math.max(1, component.getHeight()),
				BufferedImage.TYPE_INT_RGB);
		Graphics g = new DebugGraphics(image.createGraphics()) {
			@Override
			public void drawString(String s, int x, int y) {
				text.add(s);
				super.drawString(s, x, y);
			}

			@Override
			public void drawChars(char[] data, int offset, int length, int x, int y) {
				text.add(new String(data, offset, length));
				super.drawChars(data, offset, length, x, y);
			}
		};
		component.paint(g);
		return text;
	}

	/** Paints the component at its size into an image, as the screen would. */
	public static BufferedImage paint(Component component) {
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		component.paint(image.getGraphics());
		return image;
	}

	/** Sends a mouse event (MouseEvent.MOUSE_PRESSED, ...) of button 1 to the component. */
	public static void mouse(Component component, int id, int x, int y) {
		component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), 0, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	/** Every component of type in the tree under root, in layout order. */
	public static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return base;
	}

	@Override
	public URL getCodeBase() {
		return base;
	}

	@Override
	public String getParameter(String name) {
		return params.get(name);
	}

	@Override
	public AppletContext getAppletContext() {
		return this;
	}

	@Override
	public void appletResize(int width, int height) {
	}

	@Override
	public Image getImage(URL url) {
		images.add(url);
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	@Override
	public void showDocument(URL url) {
	}

	@Override
	public void showDocument(URL url, String target) {
	}

	@Override
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	@Override
	public Applet getApplet(String name) {
		return null;
	}

	@Override
	public Enumeration<Applet> getApplets() {
		return Collections.emptyEnumeration();
	}

	@Override
	public void showStatus(String status) {
	}

	@Override
	public void setStream(String key, InputStream stream) {
	}

	@Override
	public InputStream getStream(String key) {
		return null;
	}

	@Override
	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
