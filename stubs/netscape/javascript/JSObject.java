package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's LiveConnect window object of the page that embeds an applet. No
 * browser runs here: a call to a page function is printed on standard output as one line, such as
 * "setDeltaV(0.100, 0.250, ...)", and returns null.
 */
public class JSObject {

	private JSObject() {
	}

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String methodName, Object[] args) {
		StringBuilder line = new StringBuilder(methodName).append('(');
		for (int i = 0; args != null && i < args.length; i++) {
			line.append(i > 0 ? ", " : "").append(args[i]);
		}
		System.out.println(line.append(')'));
		return null;
	}
}
