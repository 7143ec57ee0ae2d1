/*
 * Lists what a MEL engine needs from its host: parameters, the current target, temporary files,
 * script generation, reading and post-treating results, and probabilities. It also covers an
 * equation file built from an MCS for pessimist computing, and collecting results, errors and
 * warnings. EngineMELHelperAbstract implements most of it over a BooleanStore and a BooleanMEL.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.plugin.faulttree.compute.ActionControl;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;

import java.io.File;
import java.io.IOException;

public interface EngineMELHelper {

	ParamComputeMEL getParameters();
	void setCurrentTarget(String tgt);
	File createTmpFile() throws IOException ;
	
	void generate(Appendable output, boolean forAralia, String pathResult, boolean nominal) throws IOException;
	
	BooleanResult readResult(String pathResult, ActionControl ctrl) throws IOException;
	BooleanResult postTreatResult(BooleanResult result, ActionControl ctrl) throws IOException;
	void computeProbabilities(BooleanResult result, ActionControl ctrl);
	
	boolean withPessimistCompute();
	File defineEquationFromMCS(BooleanMCS resultMCS) throws IOException;

	void addResult(String tgt, BooleanResult result);
	void addError(String text);
	void addWarning(String text);

}
