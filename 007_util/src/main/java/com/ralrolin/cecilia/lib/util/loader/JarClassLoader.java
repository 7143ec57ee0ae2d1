/*
 * Serves class bytes and resources out of one JAR, read by name or from a stream into a
 * JarResources at construction. loadClassBytes, findResource and getResourceAsStream all look
 * entries up there.
 */
package com.ralrolin.cecilia.lib.util.loader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Manifest;

public class JarClassLoader extends MultiClassLoader {

	private JarResources _jarResources;
	
	public JarClassLoader(String jarName, ClassLoader parent) {
		super(parent);
		// Create the JAR resource.
		_jarResources = new JarResources(jarName);
	}
	
	public JarClassLoader(InputStream jarStream, ClassLoader parent) {
		super(parent);
		// Create the JAR resource.
		_jarResources = new JarResources(jarStream);
	}

	public Manifest getManifest() {
		return _jarResources.getManifest();
	}
	
	@Override
	protected byte[] loadClassBytes(String className) {
		className = formatClassName(className);
		return(_jarResources.getResource(className));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URL findResource(String name) {
		// A resource absent from the JAR yields null here, while getResourceAsStream below falls
		// back to the superclass lookup.
		byte[] res = _jarResources.getResource(name);
		if (res != null)
			return _jarResources.getURLAccess(name);
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InputStream getResourceAsStream(String name) {
		byte[] res = _jarResources.getResource(name);
		if (res != null)
			return new ByteArrayInputStream(res);
		return super.getResourceAsStream(name);
	}


}
