import java.applet.Applet;
import java.net.URL;

/**
 * Calls the page that holds the applet: the script goes to the applet's
 * AppletContext as a javascript: URL.
 */
public class HtmlSender {
	private static Applet m_lastApplet = null;

	public static synchronized void evalJavascript(Applet applet, String script) throws Exception
	{
		if (applet != null)
			m_lastApplet = applet;
		if (!script.startsWith("javascript:"))
			script = "javascript:" + script;
		m_lastApplet.getAppletContext().showDocument(new URL(script));
	}
}
