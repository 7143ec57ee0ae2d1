/*
 * Turns a classpath resource next to this class into a File via its URL path.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import java.io.File;

public class TestRessources {

	public static File getRessource(String fileName) {	
		return new File(TestRessources.class.getResource(fileName).getFile());
	}
	
}
