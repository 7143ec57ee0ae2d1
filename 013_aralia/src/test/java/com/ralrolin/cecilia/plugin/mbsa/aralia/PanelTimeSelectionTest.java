package com.ralrolin.cecilia.plugin.mbsa.aralia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The list of computation times as the panel checks and stores it. */
public class PanelTimeSelectionTest {

	@Test
	public void commaSeparatedTimesWithStartAtZero() throws Exception {
		PanelTimeSelection panel = new PanelTimeSelection();
		// With start at 0, a 0 time is put before the typed times.
		panel.setStartWith0(true);
		panel.create(true);
		panel._at.setText("0.5,2");
		panel.copyFromCtrl();
		// The commas are kept and 0 comes first: "0.5,2" becomes "at 0,0.5,2".
		assertEquals("at 0,0.5,2", panel.getComputeTimeSt());
	}
}
