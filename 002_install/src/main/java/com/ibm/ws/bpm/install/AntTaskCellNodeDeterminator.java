/*
 * Reads a profile's setupCmdLine script to find the WAS_CELL and WAS_NODE values it assigns, keeps
 * them in the task's fields and publishes them as Ant project properties of the same names.
 * execute first picks which script variant in the profile's bin directory to read, then chooses a
 * character encoding, then scans the script token by token until both values have been seen. The
 * profile path must be set, through the setter or main, before execute runs, and any failure is
 * printed and rethrown as a BuildException.
 */
package com.ibm.ws.bpm.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * This Ant task determines the cell and node name for a 
 * given profile directory path.
 * Usage: 
 *  Via Ant the attribute 'profilePath' has to be set with
 *  the value of the path to the profile directory.
 *  If 'profilePath' value is entered into main(), this value is
 *  set within main().
 * After calling execute(), the cellName variable contains the current cell name and the
 *  the nodeName variable contains the current node name.
 * The properties WAS_CELL and WAS_NODE will be set to the determined 
 * cell name or node name.
 */
public class AntTaskCellNodeDeterminator extends Task {
    
    public final static String COPYRIGHT = "Copyright IBM Corporation 2010."; 

    /**
     * Command-line entry: the first argument is the profile directory, and a fresh Project is
     * attached so execute can set its properties outside an Ant build.
     */
    public static final void main( String[] args ){
        AntTaskCellNodeDeterminator task = new AntTaskCellNodeDeterminator();
        task.setProfilePath( args[0] );
        task.setProject( new Project() );
        task.execute();
    }
    
    @Override
    public void execute() throws BuildException {
        try {
            // A missing path is turned into an exception here so that the catch below reports it
            // as a BuildException instead of failing later on a null.
            if ( getProfilePath() == null ) throw new NullPointerException();
            System.out.println( getProfilePath() );
            // The stored path is rewritten to end with a separator, so getProfilePath returns this
            // form after execute; binDir is unaffected because getAbsolutePath is taken first.
            if ( !getProfilePath().endsWith( File.separator ) ){
                setProfilePath( getProfilePath() + File.separator );
            }
            
            // ----------------------------------------------------------
            // get OS name
            // ----------------------------------------------------------
            String S_OS_NAME = System.getProperty( "os.name" );
            String binDir = new File( getProfilePath() ).getAbsolutePath() + File.separator + S_BIN;

            File batFile = new File( binDir + File.separator + S_SETUPCMDLINE_BAT );
            File shFile = new File( binDir + File.separator + S_SETUPCMDLINE_SH );
            File setupCmdLineFile = null;
            File noExtFile = new File( binDir + File.separator + S_SETUPCMDLINE );
            // If exactly one of the three script variants exists, it is used whatever the OS;
            // otherwise, with none or several present, the OS name decides: a name containing
            // "win" takes the .bat, "os/400" the extensionless file, and anything else the .sh.
            // For example, on Linux with both .bat and .sh present, the .sh is read.
            if ( batFile.exists() && !shFile.exists() && !noExtFile.exists() ){
                setupCmdLineFile = batFile;
            } else if ( !batFile.exists() && shFile.exists() && !noExtFile.exists() ){
                setupCmdLineFile = shFile;
            } else if ( !batFile.exists() && !shFile.exists() & noExtFile.exists() ){
                setupCmdLineFile = noExtFile;
            } else if ( S_OS_NAME.toLowerCase().indexOf(MS_WINDOWS_OS) >= 0 ){
                setupCmdLineFile = batFile;
            } else if ( S_OS_NAME.toLowerCase().indexOf(I5_OS) >= 0 ){
                setupCmdLineFile = noExtFile;
            } else {
                setupCmdLineFile = shFile;
            }

            // ----------------------------------------------------------
            // Decide whether we will use System Default or Native enconding
            // ----------------------------------------------------------
            boolean use_native = false;
            final String S_FILE_ENCODING = System.getProperty("file.encoding");
            System.out.println("file.encoding: " + S_FILE_ENCODING);
            
            final String S_NATIVE_ENCODING = System.getProperty("ibm.system.encoding");
            System.out.println("ibm.system.encoding: " + S_NATIVE_ENCODING);
            
            // The native encoding is used only when ibm.system.encoding is set, non-empty and
            // differs from file.encoding; in every other case FileReader reads with the JVM
            // default charset.
            if (S_NATIVE_ENCODING != null && !S_NATIVE_ENCODING.equals("") && !S_FILE_ENCODING.equals(S_NATIVE_ENCODING)) {
                use_native = true;
            }
            
            BufferedReader bufferedReader = null;
            
            // ----------------------------------------------------------
            // Open file through encoding desired
            // ----------------------------------------------------------
            if (use_native) {
                FileInputStream fs = new FileInputStream(setupCmdLineFile);
                InputStreamReader ins = new InputStreamReader(fs, S_NATIVE_ENCODING);
                bufferedReader = new BufferedReader(ins);
            } else {
                FileReader fileReader = new FileReader( setupCmdLineFile );
                bufferedReader = new BufferedReader( fileReader );
            }

            boolean cellNameFound = false;
            boolean nodeNameFound = false;
            String line;
            // readLine runs before the flags are tested, so once both names are found the next
            // line is read but no longer scanned; a name that appears twice within the same line
            // keeps its last value.
            while( (line = bufferedReader.readLine()) != null && 
                   ( !cellNameFound || !nodeNameFound ) ){
                StringTokenizer token = new StringTokenizer( line );
                while( token.hasMoreTokens() ){
                    String nextToken = token.nextToken();
                    // Tokens are split on whitespace, so a line "set WAS_NODE=node01" yields the
                    // token "WAS_NODE=node01"; substring(8 + 1) skips the name and the following
                    // '=' and gives "node01".
                    if ( nextToken.startsWith( S_WAS_NODE ) ){
                        cNodeName = nextToken.substring( S_WAS_NODE.length()+1 );
                        nodeNameFound = true;
                    } else if ( nextToken.startsWith( S_WAS_CELL ) ){
                        cCellName = nextToken.substring( S_WAS_CELL.length()+1 );
                        cellNameFound = true;
                    }
                }
            }
            bufferedReader.close();

            // ----------------------------------------------------------
            // Used just for debugging
            // ----------------------------------------------------------
            System.out.println( S_WAS_CELL + File.separator + getCellName() );
            System.out.println( S_WAS_NODE + File.separator + getNodeName() );
            // A name that never appears in the script is still null here, or holds whatever a
            // setter or an earlier execute left in the field.
            getProject().setProperty( S_WAS_CELL, getCellName() );
            getProject().setProperty( S_WAS_NODE, getNodeName() );
        } catch ( Throwable thr ){
            System.out.println( thr.getMessage() );
            thr.printStackTrace();
            throw new BuildException( thr );
        }
    }

    
    /**
     * Results of execute, read through getCellName and getNodeName; cProfilePath holds the path as
     * given, with a separator appended by execute.
     */
    String cCellName = null;
    String cNodeName = null;
    String cProfilePath = null;
        
    private final static String S_CONFIG_DIR_NAME  = "config";
    private final static String S_CELLS_DIR_NAME   = "cells";
    private final static String S_NODES_DIR_NAME   = "nodes";
    private final static String S_WIN = "Win";
    private final static String S_BIN = "bin";
    private final static String S_SETUPCMDLINE_BAT = "setupCmdLine.bat";
    private final static String S_SETUPCMDLINE_SH = "setupCmdLine.sh";
    private final static String S_SETUPCMDLINE = "setupCmdLine";
    /**
     * These names serve both as the token prefixes searched for in the script and as the names of
     * the Ant properties that are set.
     */
    private final static String S_WAS_CELL = "WAS_CELL";
    private final static String S_WAS_NODE = "WAS_NODE";
    private final static String MS_WINDOWS_OS = "win";
    private final static String I5_OS = "os/400"; 
        
    public String getCellName(){
        return cCellName;
    }
    
    public void setCellName( String cellName ){
        cCellName = cellName;
    }

    public String getNodeName(){
        return cNodeName;
    }
    
    public void setNodeName( String nodeName ){
        cNodeName = nodeName;
    }
    
    public String getProfilePath(){
        return cProfilePath;
    }
    
    public void setProfilePath( String profilePath ){
        cProfilePath = profilePath;
    }
}
