/*
 * Stand-in for the browser and the web page that load the applets (no browser runs applets now and
 * appletviewer left the JDK). It puts the applet in a window, hands it the page's parameters, prints each
 * call to the page as "page: <script>", and calls the applet's public methods as the page's script would,
 * one call a line on standard input ("MethodName arg ..."), printing "=> <result>".
 *
 *   java AppletHost <applet class> <width> <height> [IP=...] [Port=...] [Language=...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

@SuppressWarnings("deprecation")
public class AppletHost implements AppletStub, AppletContext {
	final Applet m_applet;
	final Map<String, String> m_parameters = new HashMap<String, String>();

	AppletHost(Applet applet) {
		m_applet = applet;
	}

	/** The javascript: protocol: the whole script stays in the URL's path. */
	static class JavascriptHandler extends URLStreamHandler {
		protected void parseURL(URL u, String spec, int start, int limit) {
			setURL(u, "javascript", null, -1, null, null, spec.substring(start, limit), null, null);
		}

		protected URLConnection openConnection(URL u) {
			throw new UnsupportedOperationException("javascript: is run by the page");
		}
	}

	public static void main(String[] args) throws Exception {
		URL.setURLStreamHandlerFactory(protocol -> "javascript".equals(protocol) ? new JavascriptHandler() : null);
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		AppletHost host = new AppletHost(applet);
		for (int i = 3; i < args.length; i++)
			host.m_parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		host.show(Integer.parseInt(args[1]), Integer.parseInt(args[2])).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			if (!line.trim().isEmpty())
				System.out.println("=> " + host.call(line.trim()));
		}
		applet.getClass().getMethod("LeavePage").invoke(applet);
		applet.stop();
		applet.destroy();
		System.exit(0);
	}

	/** Puts the applet in a window of the given size, then starts it. */
	JFrame show(int width, int height) {
		m_applet.setStub(this);
		JFrame frame = new JFrame(m_applet.getClass().getName());
		m_applet.setPreferredSize(new Dimension(width, height));
		frame.add(m_applet);
		frame.pack();
		frame.setVisible(true);
		m_applet.init();
		m_applet.start();
		m_applet.validate();
		return frame;
	}

	/** Calls the applet's public method named first on the line with the arguments after it ("..." keeps spaces). */
	Object call(String line) {
		List<String> words = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find())
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		for (Method method : m_applet.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(words.get(0)) || types.length != words.size() - 1)
				continue;
			try {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++)
					values[i] = convert(words.get(i + 1), types[i]);
				return method.invoke(m_applet, values);
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace();
				return "error: " + e.getCause();
			} catch (Exception e) {
				return "error: " + e;
			}
		}
		return "error: no public method " + words.get(0) + " with " + (words.size() - 1) + " arguments";
	}

	static Object convert(String value, Class<?> type) {
		if (type == int.class)
			return Integer.parseInt(value);
		if (type == long.class)
			return Long.parseLong(value);
		if (type == boolean.class)
			return Boolean.parseBoolean(value);
		if (type == float.class)
			return Float.parseFloat(value);
		if (type == double.class)
			return Double.parseDouble(value);
		return value;
	}

	// AppletStub

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		try {
			return new File(".").toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return m_parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		m_applet.setSize(width, height);
	}

	// AppletContext: the page

	public void showDocument(URL url) {
		if ("javascript".equals(url.getProtocol()))
			System.out.println("page: " + url.getPath());
		else
			System.out.println("page: location = " + url);
	}

	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(m_applet));
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}
}
