package galdabex.res;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * UI strings: the tables galdabex/res/&lt;name&gt;_&lt;language&gt;.properties map the
 * English text to the page's language. Images of the dialogs lie beside this class.
 */
public class Resource {
	private static Properties m_strings = new Properties();
	private static String m_language = "";

	/** Adds the table to those of its language; another language starts anew. */
	public static synchronized void loadUIStrings(String name, String language)
	{
		if (!language.equals(m_language))
		{
			m_strings = new Properties();
			m_language = language;
		}
		InputStream in = Resource.class.getResourceAsStream(name + "_" + language + ".properties");
		if (in == null)
			return;
		try {
			m_strings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			in.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public static synchronized String MapString(String text)
	{
		return m_strings.getProperty(text, text);
	}
}
