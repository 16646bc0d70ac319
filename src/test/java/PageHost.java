/*
 * Runs an applet in AppletHost's window for UI tests and keeps what it asks of the page. The
 * constructor sets the IP, Port and Language parameters and shows a 640 by 480 frame. showDocument
 * stores each script in m_calls instead of printing it, and heard searches them by prefix. The
 * static helpers poll AWT's window list: waitFor retries a condition every 50 ms until a deadline,
 * while click and findAll walk a container's components depth first.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** The page of the tests: AppletHost's window and parameters, with each call to the page kept. */
class PageHost extends AppletHost {
	static {
		// A JVM accepts only one URL stream handler factory, so it is set once as the class loads;
		// without it a javascript: URL could not be built.
		URL.setURLStreamHandlerFactory(protocol -> "javascript".equals(protocol) ? new JavascriptHandler() : null);
	}

	/**
	 * Synchronized because calls can arrive on any thread while the test reads them; heard must
	 * still hold the list's lock to stream it.
	 */
	final List<String> m_calls = Collections.synchronizedList(new ArrayList<String>());
	JFrame m_frame;

	PageHost(Applet applet, String language) {
		super(applet);
		m_parameters.put("IP", "127.0.0.1");
		m_parameters.put("Port", "5150");
		m_parameters.put("Language", language);
		m_frame = show(640, 480);
	}

	@Override
	public void showDocument(URL url) {
		// JavascriptHandler leaves the whole script in the path, so javascript:Stop() is kept as
		// Stop(); AppletHost's two-argument showDocument lands here too.
		m_calls.add(url.getPath());
	}

	boolean heard(String script) {
		synchronized (m_calls) {
			return m_calls.stream().anyMatch(call -> call.startsWith(script));
		}
	}

	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// The condition is checked before the clock, then once more after the loop, so one that
		// turns true just at the deadline still passes.
		for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; )
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(condition, 5000);
	}

	/** The showing dialog of the given class, once it is up. */
	static <T extends Window> T dialog(Class<T> type) throws InterruptedException {
		waitFor(() -> showing(type) != null);
		return showing(type);
	}

	static <T extends Window> T showing(Class<T> type) {
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isShowing())
				return type.cast(window);
		return null;
	}

	/** Clicks the dialog's button with the given text, as a user would. */
	static boolean click(Container container, String text) throws Exception {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				// invokeAndWait runs the click on the event thread and returns only after its
				// listeners have run, so click must not be called from that thread.
				SwingUtilities.invokeAndWait(((AbstractButton) c)::doClick);
				return true;
			}
			if (c instanceof Container && click((Container) c, text))
				return true;
		}
		return false;
	}

	/** The components of the given class in the container, in their order. */
	static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			else if (c instanceof Container)
				found.addAll(findAll((Container) c, type));
		}
		return found;
	}

	static <T extends Component> T find(Container container, Class<T> type) {
		List<T> found = findAll(container, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Waits for a message box, answers OK and gives its message. */
	static String answerMessage() throws Exception {
		waitFor(() -> message() != null);
		// The pane is taken before OK is clicked, since the dialog may be gone afterwards.
		JOptionPane pane = find(message(), JOptionPane.class);
		click(message(), "OK");
		return pane.getMessage().toString();
	}

	static JDialog message() {
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing() && find((JDialog) window, JOptionPane.class) != null)
				return (JDialog) window;
		return null;
	}

	void close() throws Exception {
		m_applet.getClass().getMethod("LeavePage").invoke(m_applet);
		m_applet.stop();
		m_applet.destroy();
		m_frame.dispose();
	}
}
