package com.jaltatia.ade.common.utils.classloaders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A classloader that could be used to load files from a directory tree
 */
public class VisualClassLoader extends ClassLoader {

    /**
     * Stays null when built without a location, so paths are made from "null" plus a separator.
     */
    private String location = null;

    /**
     * Create a new visual classloader to load classes from certain directory
     * @param parentloader The parent classloader of the class loader
     * @param classLocation The location of the directory to load classes from.
     */
    public VisualClassLoader(ClassLoader parentloader, String classLocation) {
        super(parentloader);
        setClassLocation(classLocation);
    }

    /** Creates a new instance of VisualClassLoader */
    public VisualClassLoader(ClassLoader parentloader) {
        this(parentloader, null);
    }

    /** Creates a new instance of the class loader */
    protected VisualClassLoader() {
        super();
    }

    /**
     * Find and load a type from the location of the directory specified in the
     * constructor
     * @param name The name of the class file to load
     * @throws ClassNotFoundException Thrown when the class file cannot be
     *                                  loaded
     */
    public Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            byte[] bytes = loadClassData(name);
            // name must be the binary class name, as it becomes both the file path and the defined
            // class name.
            return defineClass(name, bytes, 0, bytes.length);
        }
        catch (Exception e) {
            // Turns any read or define failure into ClassNotFoundException with only the message
            // of the original exception.
            throw new ClassNotFoundException(e.toString());
        }
    }

    /**
     * Load the class data from file
     * @param name The name of the class to load
     * @return The data read from file
     * @throws FileNotFoundException Thrown when file could not be found
     * @throws IOException Thrown when the class could not be loaded
     */
    public byte[] loadClassData(String name) throws FileNotFoundException,
                    IOException {
        // search local file path for class
        name = name.replace('.', File.separatorChar);
        // With location "/classes" and name "a.b.C" on Unix, this reads "/classes/a/b/C.class".
        RandomAccessFile raf = new RandomAccessFile(location +
                        File.separatorChar + name + ".class", "r");
        // The cast assumes the file is under 2 GB.
        byte[] data = new byte[(int)raf.length()];
        raf.readFully(data);
        // Not reached if readFully throws, so the file stays open in that case.
        raf.close();
        return data;
    }

    public void setClassLocation(String location) {
        this.location = location;
    }
    
    /**
     * Looks only under location and never asks the parent; returns null when the file is not
     * found.
     */
    public InputStream getResourceAsStream(String name) {
        InputStream in = null;
        try {
            in = new FileInputStream(location + File.separatorChar + name);
        }
        catch (FileNotFoundException e) {
        }
        return in;
    }
}
