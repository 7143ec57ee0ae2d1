package com.ralrolin.cecilia.lib.mbsa.stepuser.fmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralrolin.cecilia.lib.mbsa.stepper.StepBackTest;
import com.ralrolin.cecilia.lib.util.destination.DestinationRecord;
import com.ralrolin.stub.stepper.ModelTextStepper;

import java.io.File;

import org.junit.Test;

/**
 * An FMEA diff of two files that differ: in the second model, the failure of p2 no more cuts
 * out2.
 */
public class DiffFMEATest {

	private static File fmea(String model) throws Exception {
		File file = File.createTempFile("fmea", ".xml");
		file.deleteOnExit();
		GenFMEA gen = new GenFMEA(new ModelTextStepper(model, null), "Line", file);
		assertFalse(gen.run());
		return file;
	}

	@Test
	public void differencesFound() throws Exception {
		File fmea1 = fmea(StepBackTest.MODEL);
		// With this assertion out2 no longer depends on p2, so only the effect of p2.failure on
		// out2 differs.
		File fmea2 = fmea(StepBackTest.MODEL.replace("out2 = (out1 and p2 = ok)", "out2 = out1"));
		DiffFMEA diff = new DiffFMEA(fmea1, fmea2);
		DestinationRecord dest = new DestinationRecord();
		diff.addDestination(dest);

		assertFalse(diff.run("FMEA differences"));
		// the header, then flow out2 of the event p2.failure
		assertEquals(2, dest.getNbrRecord());
		// Record 0 is the header.
		assertEquals(true, dest.getRecords().get(1).contains("p2.failure"));
	}
}
