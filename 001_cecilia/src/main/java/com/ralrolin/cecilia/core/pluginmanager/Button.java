/*
 * A JButton that hands back the ItemDescriptor it was built with as its attachable descriptor, and
 * always reports null text.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import javax.swing.JButton;

public class Button extends JButton implements AttachableComponent{
	
	private ItemDescriptor _descriptor;
	
	public Button(){
		
	}
	public Button(ItemDescriptor descriptor){
		this._descriptor = descriptor;
	}

	@Override
	public String getText() {
		return null;
	}
	
	public AttachableComponentDescriptor getDescriptor() {
		return _descriptor;
	}
}
