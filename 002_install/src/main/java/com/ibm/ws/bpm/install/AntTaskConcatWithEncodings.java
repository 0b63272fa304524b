package com.ibm.ws.bpm.install;

import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * <p>
 * Loads text file with first encoding scheme, appends the given string and
 * writes it back with second encoding scheme.
 * </p>
 * <p>
 * To perform this action, have following ant task call in your build file:
 * </p>
 * <p>
 * <concat path="foo.properties" from="srcencoding" to="destencoding" toconcat="error=false"/>
 * </p>
 */

public class AntTaskConcatWithEncodings extends Task {
	
	public static final String COPYRIGHT = "Copyright IBM Corporation 2010.";

    public static void main( String[] args ) throws Throwable {
        // Arguments are from, to, path and the text to append; a newline and extra text are added
        // after that text.
        if ( args.length == 4 ){

			AntTaskConcatWithEncodings task = new AntTaskConcatWithEncodings();
            // init clears all four attributes, so it must run before the setters or their values
            // are lost.
            task.init();
            task.setFrom( args[0] );
            task.setTo( args[1] );
            task.setPath( args[2] );
            task.setToConcat( args[3] 
                              + System.getProperty("line.separator") + "hah" );
            task.execute();
        } else {
            throw new NullPointerException( "Incorrect arguments" );
        }
    }

    /**
	 * Resets all attributes
	 */
	@Override
	public void init() throws BuildException {
		LOGGER.entering( AntTaskConcatWithEncodings.class.getName(), "init");
		super.init();
        m_sPath = null;
        m_sFrom = null;
        m_sTo = null;
        m_sToConcat = null;
        LOGGER.exiting( AntTaskConcatWithEncodings.class.getName(), "init");
	}

	/**
	 * Here the action happens
	 */
	@Override
	public void execute() throws BuildException 
    {
		LOGGER.entering( AntTaskConcatWithEncodings.class.getName(), "execute");
		super.execute();
		
        // The first missing attribute sets the message passed to the BuildException.
        if( false == doAllParamsCheckOutOk() )
        {
            LOGGER.severe( "Incorrect parameters specified for the AntTaskConcatWithEncodings");
            LOGGER.severe( "Error location is: " + getLocation().toString() );
            throw new BuildException(m_sErrorMessage, getLocation());
        }
        
        concat( m_sPath, m_sFrom, m_sTo, m_sToConcat);

        LOGGER.exiting( AntTaskConcatWithEncodings.class.getName(), "execute");
	}

	
    public String getToConcat() {
        return m_sToConcat;
    }

    public void setToConcat(String toConcat) {
        m_sToConcat= toConcat;
    }

    /**
	 * Sets the path to the properties file we are working with.
	 * @param sPath
	 * 		input file
	 */
	public void setPath(String sPath) {
		LOGGER.entering( this.getClass().getName(), "setPath");
        LOGGER.info( "Incoming path is set to: " + sPath);
		m_sPath = sPath;
		LOGGER.exiting( this.getClass().getName(), "setPath");
	}

	/**
	 * Sets the encoding to convert from
	 * @param sFrom
	 */
	public void setFrom(String sFrom) {
		LOGGER.entering( AntTaskConcatWithEncodings.class.getName(), "setFrom");
        LOGGER.info( "Source file encoding is set to: " + sFrom );
		m_sFrom = sFrom;
		LOGGER.exiting( AntTaskConcatWithEncodings.class.getName(), "setFrom");
	}

	/**
	 * Sets the encoding to use when converting to
	 * @param sTo
	 */
	public void setTo(String sTo) {
		LOGGER.entering( AntTaskConcatWithEncodings.class.getName(), "setTo");
        LOGGER.info( "Target file encoding is set to: " + sTo );
		m_sTo = sTo;
		LOGGER.exiting( AntTaskConcatWithEncodings.class.getName(), "setTo");
	}
    private boolean doAllParamsCheckOutOk(){
        LOGGER.entering( AntTaskConcatWithEncodings.class.getName(), "doAllParamsCheckOutOk");
        // Checked in a fixed order, so only the first missing attribute is reported.
        if ( m_sPath == null ) {
            m_sErrorMessage = S_NO_PATH;
            LOGGER.severe( "Param check failed, error message is: " + m_sErrorMessage);
            LOGGER.exiting( AntTaskConcatWithEncodings.class.getName(), "doAllParamsCheckOutOk");
            return false;
        }
        
        if ( m_sFrom == null ) {
            m_sErrorMessage = S_NO_FROM_ENCODING;
            LOGGER.severe( "Param check failed, error message is: " + m_sErrorMessage);
            LOGGER.exiting( AntTaskConcatWithEncodings.class.getName(), "doAllParamsCheckOutOk");
            return false;
        }
        
        if ( m_sTo == null ) {
            m_sErrorMessage = S_NO_TO_ENCODING;
            LOGGER.severe( "Param check failed, error message is: " + m_sErrorMessage);
            LOGGER.exiting( AntTaskConcatWithEncodings.class.getName(), "doAllParamsCheckOutOk");
            return false;
        }
        
        if ( m_sToConcat == null ) {
            m_sErrorMessage = S_NO_TOCONCAT_STRING;
            LOGGER.severe( "Param check failed, error message is: " + m_sErrorMessage);
            LOGGER.exiting( AntTaskConcatWithEncodings.class.getName(), "doAllParamsCheckOutOk");
            return false;
        }
        LOGGER.exiting( AntTaskConcatWithEncodings.class.getName(), "doAllParamsCheckOutOk");
        return true;
    }
    
	/**
	 * Appends passed string to loaded file
	 */
    private void concat( String sPath, String sFrom, String sTo, String sToConcat ){
        LOGGER.entering( AntTaskConcatWithEncodings.class.getName(), "convert");
        try
        {
            File file = new File(sPath);
            //try to read properties files
            BufferedReader rd = null;
            
            // The whole file is read into memory with the source encoding before it is
            // overwritten, since the same file is the output.
            rd = new BufferedReader(new InputStreamReader(new FileInputStream(file), sFrom));
            
            List filecontent = new ArrayList();
            
            String line = null;
            while ((line = rd.readLine())!= null)
            {   	
               filecontent.add(line);
            }
            
            rd.close();
            
            // An empty string adds no line, but the file is still rewritten in the target
            // encoding.
            if ( sToConcat.length() > 0 ){
                filecontent.add(sToConcat);
            }
           
            // Opening the stream truncates the file at once, so the lines read above are the only
            // copy until the writes finish; the target encoding is looked up first, so an
            // unsupported one fails before the file is touched.
            Charset charset = Charset.forName( sTo );
            FileOutputStream fos = new FileOutputStream( file );
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(fos, charset) );
            
            for (int i = 0; i < filecontent.size(); i++)
            {
                line = (String) filecontent.get( i );
                // println uses the platform line separator, so the original line endings are
                // replaced.
                writer.println( line );
            }
            
            writer.flush();
            writer.close();
            // PrintWriter keeps write errors to itself, so they are asked for here.
            if ( writer.checkError() ) throw new IOException( "Unable to write " + sPath );
            LOGGER.info( sPath + " is converted from " + m_sFrom + " to "+ sTo);
        } catch ( Exception ex ){
            ex.printStackTrace();
            throw new BuildException( ex );
        }
        LOGGER.exiting( AntTaskConcatWithEncodings.class.getName(), "convert");
	}

	private String m_sPath = null;

	private String m_sFrom = null;

	private String m_sTo = null;

    private String m_sToConcat = null;
    
    private String m_sErrorMessage = new String();
	
	// Tracing related
	private static final Logger LOGGER = LoggerFactory.createLogger( AntTaskConcatWithEncodings.class );
	
	private static final String S_JAVA_FILE_ENCODING_PROPERTY = "file.encoding";
    private static final String S_NO_PATH = "Missing path property";
    private static final String S_NO_FROM_ENCODING = "Missing from encoding property";
    private static final String S_NO_TO_ENCODING = "Missing  to encoding value property";
    private static final String S_NO_TOCONCAT_STRING = "Missing string to concat";
}
