package com.ralrolin.cecilia.lib.ban.type;

import com.ralrolin.cecilia.lib.util.destination.Layout;

import java.util.Map;

/**
 * A unit that tells which layout class goes with a layout name of its destinations.
 */
public interface LayoutDefiner
{
	/**
	 * @param key the name of the layout ("default" when the destination names none)
	 * @param param the parameters of the layout
	 * @return the layout class
	 */
	public Class<? extends Layout> configureLayout(String key, Map<String, String> param);
}
