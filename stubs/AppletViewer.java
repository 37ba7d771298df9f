/*
 * Stand-in for a browser's Java applet plug-in, which no machine here has. It does the plug-in's
 * part and no more: reads a page's first <applet> tag and its <param> children, creates the applet,
 * serves it an AppletStub and an AppletContext, shows it in a Frame of the tag's size, and stands
 * in for the page's script: each line on standard input, "NAME ARG...", calls the applet's public
 * method of that name and argument count on the AWT event thread and prints what it returns.
 *
 * java --limit-modules java.se -cp target/classes AppletViewer PAGE.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {
	private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	private final URL page;
	private final URL codeBase;
	private final Map<String, String> params = new HashMap<>();
	private final Frame frame = new Frame();
	private Applet applet;
	private boolean active;

	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		Matcher tag = APPLET.matcher(html);
		if (!tag.find()) {
			throw new IllegalArgumentException("no <applet> tag in " + file);
		}
		// Only the first <applet> tag is used, whereas a browser runs every applet on the page.
		new AppletViewer(file.toURI().toURL(), tag.group(1), tag.group(2)).run(System.in);
	}

	private static Map<String, String> attributes(String text) {
		Map<String, String> attributes = new HashMap<>();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			attributes.put(m.group(1).toLowerCase(), value);
		}
		return attributes;
	}

	AppletViewer(URL page, String tagAttributes, String body) throws Exception {
		this.page = page;
		Map<String, String> tag = attributes(tagAttributes);
		String base = tag.getOrDefault("codebase", ".");
		codeBase = new URL(page, base.endsWith("/") ? base : base + "/");
		Matcher param = PARAM.matcher(body);
		while (param.find()) {
			Map<String, String> p = attributes(param.group(1));
			params.put(p.get("name").toLowerCase(), p.get("value"));
		}
		String code = tag.get("code").replaceFirst("\\.class$", "");
		applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height"))));
		frame.setTitle(code + " - " + page);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				active = false;
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
	}

	private void run(InputStream script) throws Exception {
		EventQueue.invokeAndWait(() -> {
			applet.init();
			applet.start();
			active = true;
			frame.pack();
			frame.setVisible(true);
		});
		BufferedReader lines = new BufferedReader(new InputStreamReader(script, StandardCharsets.UTF_8));
		for (String line; (line = lines.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			if (!words[0].isEmpty()) {
				EventQueue.invokeAndWait(() -> call(words));
			}
		}
	}

	/**
	 * Calls the public method named by words[0] with the rest as its arguments.
	 */
	private void call(String[] words) {
		for (Method method : applet.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
				continue;
			}
			try {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String word = words[i + 1];
					args[i] = types[i] == int.class ? Integer.valueOf(word)
							: types[i] == double.class ? Double.valueOf(word)
							: types[i] == boolean.class ? Boolean.valueOf(word) : word;
				}
				Object result = method.invoke(applet, args);
				if (method.getReturnType() != void.class) {
					System.out.println(result);
				}
			} catch (Exception e) {
				System.err.println(words[0] + " failed: " + (e.getCause() != null ? e.getCause() : e));
			}
			return;
		}
		System.err.println("no public method " + words[0] + " taking " + (words.length - 1) + " arguments");
	}

	// AppletStub
	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public URL getDocumentBase() {
		return page;
	}

	@Override
	public URL getCodeBase() {
		return codeBase;
	}

	@Override
	public String getParameter(String name) {
		return params.get(name.toLowerCase());
	}

	@Override
	public AppletContext getAppletContext() {
		return this;
	}

	@Override
	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		frame.pack();
	}

	// AppletContext
	@Override
	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	@Override
	public void showDocument(URL url) {
		// Prints the URL on standard output instead of having the browser load that document.
		System.out.println("showDocument: " + url);
	}

	/**
	 * The target is ignored, whereas a browser opens the document in the named window or frame.
	 */
	@Override
	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	@Override
	public AudioClip getAudioClip(URL url) {
		// Gives null for any URL, whereas a browser's applet context returns a playable clip.
		return null;
	}

	@Override
	public Applet getApplet(String name) {
		// Gives null for every name, whereas a browser returns the applet of that name on the same
		// page.
		return null;
	}

	@Override
	public Enumeration<Applet> getApplets() {
		return Collections.emptyEnumeration();
	}

	/**
	 * Does nothing, whereas a browser shows the text in its status line.
	 */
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
