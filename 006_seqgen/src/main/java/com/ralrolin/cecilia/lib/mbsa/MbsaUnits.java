package com.ralrolin.cecilia.lib.mbsa;

import com.ralrolin.cecilia.lib.ban.BanProcess;

/**
 * Script units of the safety-model library: element name and unit class. {@link #register()}
 * makes them known to every script process.
 */
public final class MbsaUnits {

	/** element name, unit class */
	public static final String[][] UNITS = {
			{"stepper", "com.ralrolin.cecilia.lib.mbsa.stepper.BanStepper"},
			{"altrmodel", "com.ralrolin.cecilia.lib.mbsa.translator.parser.UnitModelReader"},
			{"seqgenstepper", "com.ralrolin.cecilia.lib.mbsa.stepuser.ban.UnitSeqGenStepper"},
			{"seqgen", "com.ralrolin.cecilia.lib.mbsa.stepuser.ban.UnitSeqGen"},
			{"seqverify", "com.ralrolin.cecilia.lib.mbsa.stepuser.ban.UnitSeqVerify"},
			{"genfmea", "com.ralrolin.cecilia.lib.mbsa.stepuser.ban.UnitGenFMEA"},
			{"fmeadiff", "com.ralrolin.cecilia.lib.mbsa.stepuser.ban.UnitDiffFMEA"},
			{"mcs2aralia", "com.ralrolin.cecilia.lib.mcs.UnitMcsToAralia"},
	};

	private MbsaUnits() {
	}

	/** Makes the units known to every script process. */
	public static void register() {
		for (String[] unit : UNITS) {
			BanProcess.defineDefaultUnit(unit[0], unit[1]);
		}
	}
}
