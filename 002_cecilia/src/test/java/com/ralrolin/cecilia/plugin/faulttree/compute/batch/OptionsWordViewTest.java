package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import static org.junit.Assert.assertEquals;

import java.awt.print.PageFormat;

import org.junit.Test;

/**
 * Page format of a Word export built from the stored page setup.
 */
public class OptionsWordViewTest {

	@Test
	public void pageFormatHasTheStoredPaperSize() {
		OptionsWordView options = new OptionsWordView();
		// A3 portrait
		options._pageWidth = 842;
		options._pageHeight = 1190;
		PageFormat format = options.createPageFormat();
		// Width and height are within half a point of the stored size, and the left margin is
		// DEFAULT_MARGIN.
		assertEquals(842., format.getPaper().getWidth(), 0.5);
		assertEquals(1190., format.getPaper().getHeight(), 0.5);
		assertEquals(OptionsWordView.DEFAULT_MARGIN, format.getPaper().getImageableX(), 1e-9);
	}
}
