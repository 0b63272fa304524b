package com.ibm.ws.bpm.install;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Adds the CEI jar file to the system class path and stores the value of
 * profileAugmented in the ant property IS_AUGMENTED.
 * Possible values are 'true' or 'false'.
 * 
 * Attribute descriptions:
 * 
 * was_home: points to WAS_HOME dir where executables and cfg files are located.
 * profilePath: the path to profile being checked.
 * ceiJarFile: path to the CEI jar file that is added to the class path.
 */

public class AntTaskCheckCEIAugment extends Task {
    
    public final static String COPYRIGHT = "Copyright IBM Corporation 2010."; 
    
    public static void addLibrary( URL url ) throws Throwable {
        System.out.println("addLibrary("+url.toString()+")");

        Class[] forParameters = new Class[] {URL.class};
        // The cast works only where the system class loader is a URLClassLoader; elsewhere a
        // ClassCastException is thrown.
        URLClassLoader systemClassLoader = (URLClassLoader)ClassLoader.getSystemClassLoader();
        Class systemClassLoaderClass = URLClassLoader.class;

        Method theMethod = 
            systemClassLoaderClass.getDeclaredMethod("addURL", forParameters);

        // addURL is protected, so reflection must make it accessible before it is invoked.
        theMethod.setAccessible( true );

        Object[] uRLArgs = new Object[] { url };
        theMethod.invoke( systemClassLoader, uRLArgs );
    }
    
    @Override
    public void execute() throws BuildException {
        try {
            System.out.println("was_home=" + this.getWas_home() );
            System.out.println("profilePath=" + this.getProfilePath() );
            System.out.println("ceiJarFile=" + this.getCeiJarFile() );
            
            // All three attributes are required; a missing one ends in a BuildException through
            // the catch below.
            if ( was_home == null ) throw new NullPointerException();
            if ( profilePath == null ) throw new NullPointerException();
            if ( ceiJarFile == null ) throw new NullPointerException();
            
            // add lib to the classpath
            File f = new File( this.getCeiJarFile() );
            AntTaskCheckCEIAugment.addLibrary( f.toURL() );
            
            System.out.println( "Is Profile Augmented=" +  this.isProfileAugmented() );
            // The value written is whatever the field holds; nothing in execute changes it, so it
            // is false unless setProfileAugmented was called.
            getProject().setProperty( "IS_AUGMENTED", 
                    new Boolean( this.isProfileAugmented ).toString() );
        } catch ( Throwable thr ){
            System.err.println( thr.getMessage() );
            thr.printStackTrace( System.err );
            throw new BuildException( thr );
        }
    }

    private String was_home = null;
    private String profilePath = null;
    boolean isProfileAugmented = false;
    String ceiJarFile = null;
    
    /**
     * The path to the profile being checked.
     */
    public String getProfilePath(){
        return profilePath;
    }
    
    public void setProfilePath( String profilePath ){
        this.profilePath = profilePath;
    }

    public String getWas_home() {
        return was_home;
    }

    public void setWas_home(String was_home) {
        this.was_home = was_home;
    }
    
    /**
     * Path to the CEI jar file that is added to the class path.
     */
    public String getCeiJarFile(){
        return ceiJarFile;
    }
    
    public void setCeiJarFile( String path ){
        this.ceiJarFile = path;
    }

    public boolean isProfileAugmented() {
        return isProfileAugmented;
    }

    public void setProfileAugmented(boolean isProfileAugmented) {
        this.isProfileAugmented = isProfileAugmented;
    }
}
