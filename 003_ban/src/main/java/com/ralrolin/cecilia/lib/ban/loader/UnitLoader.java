/*
 * Class loader that keeps, beside its URL list, a parallel list of jar paths passed through
 * FileUtility.getDiffPath with the "cecilia.ban.basedir" system property. This lets jars be added
 * once, checked and located by path. Index i of _urls and _jars describes the same jar, and addJar
 * and removeJar change both lists together to keep that pairing. findPath scans the jars in
 * insertion order to report which one holds a given class.
 */
package com.ralrolin.cecilia.lib.ban.loader;

import com.ralrolin.cecilia.lib.ban.util.FileUtility;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class UnitLoader extends URLClassLoader {
    /**
     * Kept in step with _jars by index.
     */
    List<URL> _urls = new ArrayList<URL>();
    List<String> _jars = new ArrayList<String>();
    String _defPath = System.getProperty("cecilia.ban.basedir");

    /**
     * jarPath must have at least as many entries as urls; a null URL also skips its path, so the
     * two lists stay aligned.
     */
    public UnitLoader(URL[] urls, String[] jarPath, ClassLoader parent) {
        super(urls,parent);
        for(int i=0;i<urls.length; i++){
            if(urls[i]!=null){
                _urls.add(urls[i]);
                _jars.add(FileUtility.getDiffPath(_defPath, jarPath[i]));
            }
        }
    }

    protected void addJar(URL url, String jarPath){
        jarPath = FileUtility.getDiffPath(_defPath, jarPath);
        // Duplicates are found by an exact match on the normalised path, so a jar added twice
        // reaches the parent's URL list only once.
        if(!_jars.contains(jarPath)){
            _jars.add(jarPath);
            _urls.add(url);
            addURL(url);
        }
    }

    protected boolean contains(String jarPath){
        jarPath = FileUtility.getDiffPath(_defPath, jarPath);
        for(int i=0; i<_jars.size(); i++){
            // Unlike the check in addJar, this lookup ignores case.
            if(_jars.get(i).equalsIgnoreCase(jarPath)){
                return true;
            }
        }
        return false;
    }

    protected String findPath(String className){
        // For example, "a.b.C" becomes the zip entry "a/b/C.class".
        String entry = className.replace('.', '/')+".class";
        for(int i=0; i<_urls.size(); i++){
            try{
                File jarFile = new File(_jars.get(i));
                // A relative stored path is resolved under the base directory before the jar is
                // opened.
                if(!jarFile.isAbsolute()){
                    jarFile = new File(_defPath+File.separator+_jars.get(i));
                }
                try (ZipFile zip = new ZipFile(jarFile)) {
                    if(zip.getEntry(entry)!=null){
                        return _jars.get(i);
                    }
                }
            }catch(IOException e){
                // An unreadable jar is reported and skipped, and the scan goes on with the next
                // one.
                System.err.println("IOException ["+ _jars.get(i) +"] file \n  at "+ getClass().getName() +":60");
            }
        }
        // Placeholder returned when no listed jar has the entry.
        return "[classpath]"+File.separatorChar+"[default]";
    }

    protected void removeJar(String jarPath){
        jarPath = FileUtility.getDiffPath(_defPath, jarPath);
        int idx = _jars.indexOf(jarPath);
        if(idx>=0){
            _jars.remove(idx);            
            _urls.remove(idx);
        }
    }

}
