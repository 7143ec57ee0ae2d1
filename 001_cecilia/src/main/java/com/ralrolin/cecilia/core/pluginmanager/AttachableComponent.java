package com.ralrolin.cecilia.core.pluginmanager;

/**
 *This interface must (should) be implemented by all swing components
 * which need to be descripted with an AttachableComponentDescriptor to be persistant / restored
 */
public interface AttachableComponent {
	
	/**
	 * Returns the descriptor used to save and restore this component.
	 */
	AttachableComponentDescriptor getDescriptor();

}
