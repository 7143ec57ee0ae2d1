package com.ralrolin.cecilia.core.pluginmanager;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.IOException;

public interface AttachableComponentDescriptor{
	
	/**
	 * These type names are the keys used by newInstance in AbstractAttachableComponentDescriptor.
	 */
	public final static String TYPE_ITEM_ACTION = "ITEM_ACTION"; //$NON-NLS-1$
	public final static String TYPE_SEPARATOR   = "SEPARATOR";   //$NON-NLS-1$
	public final static String TYPE_MENU        = "MENU";        //$NON-NLS-1$
	
	/**
	 * Container type names compared against getContainerType.
	 */
	public final static String JTOOLBAR = "JToolBar"; //$NON-NLS-1$
	public final static String JMENU    = "JMenu";    //$NON-NLS-1$
	
	public String getContainerPath();
	public String getContainerType();
	public int    getPosition();
	public void   setPosition(int position);
	public void   setContainerPath(String path);
	public void   setContainerType(String type);
	/**
	 * To create the attchable component itself
	 * @return the component to attach
	 */
	public Component createComponent();
	/**
	 * @param buf where to write description
	 * @throws IOException
	 */
	public void write( BufferedWriter buf ) throws IOException ;
}
