package com.ralrolin.cecilia.core.pluginmanager;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.IOException;

import org.w3c.dom.Node;

/**
 * Describe a GUI menu. These menus will appear in the application menubar.
 * They define a new access to the application actions.
 * <code>[&lt;MENU NAME="&lt;menu_name&gt;" ICON_PATH="&lt;icon_path&gt;"&gt;<br>
 * &nbsp;&nbsp;...<br>
 * &lt;/MENU&gt;]</code>
 */
public class MenuDescriptor extends AbstractAttachableComponentDescriptor
{
  /** The Menu icon path */
  private String _iconPath;
  
	/** The menu caption that can be seen in the menu */
	private String _name;
	
	public MenuDescriptor()
	{
		super("MENU");
  // Starts empty rather than null, so getIconPath never returns null unless readNode sets it to
  // null.
  _iconPath = "";
	}
	
  public void readNode(Node node)
  {
    // The NAME attribute is required, and a MENU node without it fails here. ICON_PATH is optional
    // and keeps "" when absent.
    _name = node.getAttributes().getNamedItem("NAME").getNodeValue(); //$NON-NLS-1$
    Node icon = node.getAttributes().getNamedItem("ICON_PATH");
    if (icon!=null)
    {
      _iconPath = icon.getNodeValue();
    }
    super.readNode(node);
  }

	public void writeNodeAttributes(BufferedWriter writer) throws IOException
	{
		// The values are escaped and written between double quotes.
		writer.write("NAME=\"" + escapeAttribute(_name) + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
    // The empty icon path is left out, so writing and then reading back keeps "".
    if (_iconPath!=null&&_iconPath.length()>0)
    {
      writer.write("ICON_PATH=\"" + escapeAttribute(_iconPath) + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
    }
		super.writeNodeAttributes(writer);
	}

	private static String escapeAttribute(String value)
	{
		return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public Component createComponent()
	{
		Menu menu = new Menu(this);
		return menu;
	}

	/**
	 * Sets the menu name.
	 */
	public void setName(String name)
	{
		_name = name;
	}

  /**
   * Sets the menu icon path.
   */
  public void setIconPath(String iconPath)
  {
    // Null is normalised to "" to keep the non-null invariant.
    _iconPath = (iconPath==null) ? "" : iconPath;
  }
	
	/**
	 * Gets the menu name.
	 */
	public String getName()
	{
		return _name;
	}

  /**
   * Gets the menu icon path.
   */
  public String getIconPath()
  {
    return _iconPath;
  }
  
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();

		buffer.append("Menu ["); //$NON-NLS-1$
		buffer.append("name='").append(getName()).append("' "); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(super.toString());
		buffer.append("]"); //$NON-NLS-1$

		return buffer.toString();
	}
}
