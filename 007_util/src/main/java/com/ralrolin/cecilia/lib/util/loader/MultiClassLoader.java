package com.ralrolin.cecilia.lib.util.loader;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class loader that takes the bytes of its classes from a subclass ({@link
 * #loadClassBytes(String)}). The parent loader is asked first; the classes defined here are kept
 * in a cache.
 */
public abstract class MultiClassLoader extends ClassLoader {

    private static final Logger _LOG = Logger.getLogger(MultiClassLoader.class.getName());

    private final Map<String, Class<?>> _classes = new HashMap<String, Class<?>>();

    /**
     * @param parent the parent class loader
     */
    public MultiClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> findClass(String className) throws ClassNotFoundException {
        // This lock is the one loadClass takes for the same name, so two threads do not define one
        // class twice.
        synchronized (getClassLoadingLock(className)) {
            // defineClass may run only once per name in a loader, so a repeated request is
            // answered from the cache.
            Class<?> result = _classes.get(className);
            if (result != null) {
                return result;
            }
            byte[] classBytes = loadClassBytes(className);
            if (classBytes == null) {
                // null means this loader does not hold the class; ClassNotFoundException lets the
                // caller try elsewhere.
                throw new ClassNotFoundException(className);
            }
            try {
                result = defineClass(className, classBytes, 0, classBytes.length);
            } catch (ClassFormatError | SecurityException e) {
                _LOG.log(Level.FINE, "Cannot define class " + className, e);
                throw new ClassNotFoundException(className, e);
            }
            _classes.put(className, result);
            return result;
        }
    }

    /**
     * The class file name of a class: "a.b.C" gives "a/b/C.class".
     */
    protected String formatClassName(String className) {
        // A binary name keeps the "$" of a nested class: "a.B$C" gives "a/B$C.class".
        return className.replace('.', '/') + ".class";
    }

    /**
     * @param className the binary name of the class
     * @return the bytes of the class file, null when this loader does not hold the class
     */
    protected abstract byte[] loadClassBytes(String className);
}
