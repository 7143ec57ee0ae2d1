/*
 * Hosts one FmeaModelDefinitionPanel, which setData creates from a Fmea and which fills the whole
 * view; setPanelEnabled forwards to it, so setData must be called first.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition.FmeaModelDefinitionPanel;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class FmeaModelView extends JPanel
{
	FmeaModelDefinitionPanel definitionPanel;
	public FmeaModelView()
	{
		super();
		init();
	}
	protected void init()
	{
		setLayout(new GridBagLayout());
	}
	
	/**
	 * Each call adds a new panel at the same grid cell without removing the earlier one; clear()
	 * removes them all.
	 */
	public void setData(Fmea fmeaModel){
		definitionPanel = new FmeaModelDefinitionPanel(fmeaModel, null);

		add(definitionPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	public void clear(){
		this.removeAll();
	}
	
	public void setPanelEnabled(boolean value){
		definitionPanel.setPanelEnabled(value);
	}
	
	public static void main(String[] args) {
	}
}
