/*
 * Tree node whose fireStructureChanged override only calls the superclass.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.cecilia.stepper.view.TreeModelNode;

class 
ViewTreeModelNode extends
		TreeModelNode {



	protected
	void fireStructureChanged()
	{
		super.fireStructureChanged();
	}
	
}
