package com.ralrolin.cecilia.io.trees.cafta;

import java.util.Arrays;
import java.util.List;

public interface CaftaConstant {

	/**
	 * System property name used by the CAFTA tests.
	 */
	String PROP_JUNIT_CAFTA = "cecilia.junit.cafta";

	// Report
	String BASIC_EVENT_REPORT = "Basic Event and Type Code Data Report";// Basic Event and Type Code Data Report
	String GATES_REPORT_BY_DEPTH = "Fault Tree List Report (Depth First)";// Fault Tree List Report (Depth First)
	String GATES_DESC_REPORT = "Gate Description Report";// Gate Description Report

	/**
	 * Identifiers for the three report kinds.
	 */
	int ID_EVENTS_REPORT = 0;
	int ID_GATES_REPORT = 1;
	int ID_GATES_DESC_REPORT = 2;

	// Basic event HEADERS
	String BASIC_EVENT = "Basic Event";// Basic Event
	String BE_NAME = "B.E. Name";// B.E. Name
	String RATE = "Rate";
	String RATE_LOWERCASE = "rate";
	String UNIT = "U";
	String EXPOSURE = "Exposure";// Exposure
	String FACTOR = "Factor";// Factor
	String EXPOSURE_LOWERCASE = "exposure";
	String CALC_C = "C";// C

	String CALC = "Calc";// Calc
	String DESCRIPTION = "Description";// Description
	/**
	 * Two accepted header layouts; the second lists U twice because rate and factor each carry a
	 * unit column.
	 */
	List<String> LIST_HEADERS_BASIC_EVENTS1 = Arrays.asList(BASIC_EVENT, RATE, UNIT, EXPOSURE, CALC, DESCRIPTION);
	List<String> LIST_HEADERS_BASIC_EVENTS2 = Arrays.asList(BE_NAME, RATE, UNIT, FACTOR, UNIT, CALC_C, DESCRIPTION);

	/**
	 * Unit codes as written in the U columns; 3 and 6 mean thousand and million hours.
	 */
	String SECOND = "S";// S
	String MINUTE = "I";// I
	String HOUR = "H";
	String DAY = "D";
	String MONTH = "M";
	String QUARTER = "Q";
	String YEAR = "Y";
	String THOUSAND_HOURS = "3";
	String MILLION_HOURS = "6";

	// GATE HEADERS
	String GATE = "Gate";// "Gate"
	String TYPE = "Type";// Type
	String GATE_TYPE = "Gate Type";// Gate Type
	String INPUTSPOINTS = "Inputs...";// "Inputs..."
	String INPUTS = "Inputs";
	List<String> LIST_HEADERS_GATES_1 = Arrays.asList(GATE, TYPE, INPUTSPOINTS);
	List<String> LIST_HEADERS_GATES_2 = Arrays.asList(GATE, GATE_TYPE, INPUTS);
	List<String> LIST_HEADERS_GATES_DESC = Arrays.asList(GATE, DESCRIPTION);

	// GATES TYPE
	String GATE_NOT = "NOT";// NOT
	String GATE_OR = "OR";// OR
	String GATE_AND = "AND";// AND
	String GATE_XOR = "XOR";// XOR
	String GATE_NAND = "ANOT";// ANOT
	String GATE_NOR = "ONOT";// ONOT
	String GATE_COM = "COM";// COM
	String GATE_INH = "INH";// INH
	String GATE_EQU = "EQU";// EQU
	String GATE_OANB = "OANB";// OANB
	String GATE_ONAB = "ONAB";// ONAB
	String GATE_AANB = "AANB";// AANB
	String GATE_ANAB = "ANAB";// ANAB
	String GATE_PAG = "PAG";// PAG

	// Type of Gates that should have their inputs negated
	List<String> GATES_NEGATIV_PART = Arrays.asList(GATE_OANB, GATE_ONAB, GATE_AANB, GATE_ANAB);
	// NOT SUPPORTED TYPES
	List<String> NOT_SUPPORTED_TYPES = Arrays.asList(GATE_INH, GATE_EQU, GATE_PAG);
}
