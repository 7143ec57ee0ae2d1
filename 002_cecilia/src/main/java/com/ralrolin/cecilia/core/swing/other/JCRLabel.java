package com.ralrolin.cecilia.core.swing.other;

import javax.swing.JLabel;

/**
 * Label whose text may hold line breaks ("\n"): each line is shown on its own line.
 */
public class JCRLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public JCRLabel()
	{
		super();
	}

	public JCRLabel(String text)
	{
		super();
		setText(text);
	}

	/**
	 * A text with line breaks is shown as html with a line per part.
	 */
	@Override
	public void setText(String text)
	{
		// Only text with a line break that does not already start with "<html>" (any case) is
		// converted.
		if (text != null && text.indexOf('\n') >= 0 && !text.regionMatches(true, 0, "<html>", 0, 6))
		{
			StringBuilder sb = new StringBuilder(text.length() + 32).append("<html>");
			// "\r?\n" also splits CRLF; -1 keeps trailing empty lines. Example: "a\nb" gives
			// "<html>a<br>b</html>".
			String[] lines = text.split("\r?\n", -1);
			for (int i = 0; i < lines.length; i++)
			{
				if (i > 0)
					sb.append("<br>");
				// & is escaped first so the &lt; and &gt; added next are not escaped again.
				sb.append(lines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			}
			text = sb.append("</html>").toString();
		}
		super.setText(text);
	}
}
