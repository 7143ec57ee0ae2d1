package com.ralrolin.cecilia.lib.mbsa.stepuser.ban;

/**
 * Unit <code>seqgen</code>: the sequence generation of the plugin scripts, same as
 * {@link UnitSeqGenStepper} (attribute <code>stepper</code>, children <code>target</code>,
 * <code>filter</code>, <code>invisible</code>, <code>param</code>, <code>destination</code>).
 */
public class UnitSeqGen extends UnitSeqGenStepper {
}
