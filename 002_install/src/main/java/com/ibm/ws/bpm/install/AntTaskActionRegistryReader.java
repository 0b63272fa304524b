package com.ibm.ws.bpm.install;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

//=====================================================================
//  Ant task that builds the template path from wasHome and profileType,
//  finds out the distinct param names in its actionRegistry.xml and
//  writes those params into a profile log 
//
//=====================================================================

public class AntTaskActionRegistryReader extends Task {

    public static final String COPYRIGHT = "Copyright IBM Corporation 2010.";
   
    // task attributes used to find out actionRegistry.xml to be parsed 
    public  String wasHome;
    public  String profileType;
    public  String templateType;    
    
    // path of the profile template directory
   String templatePath=null;

    //================================================
    //  args: wasHome, profileType, templateType
    //================================================
    public static void main(String[] args) throws BuildException {
           
           // Running from the command line needs three arguments in the order wasHome,
           // profileType, templateType; fewer throws ArrayIndexOutOfBoundsException.
           AntTaskActionRegistryReader task = new AntTaskActionRegistryReader();
           task.setwasHome(args[0]);
           task.setprofileType(args[1]);
           task.settemplateType(args[2]);
           task.execute();
    } // main()
    
  
    
    //================================================
    //  ant task run method, starts ActionRegistryHandler.doHandle()
    //================================================
    @Override
    public void execute() throws BuildException {
       
                // The template path must be built before doHandle runs; it reads
                // <wasHome>/profileTemplates/<profileType>/actionRegistry.xml.
                setTemplatePath( wasHome, profileType );
                try {
                    ActionRegistryHandler.doHandle( this.templatePath , this.templateType );
                } catch ( Exception thr ) {
                // Any parse, property or I/O failure is wrapped so Ant reports it as a build
                // failure.
                throw new BuildException( thr );
                }
    } // execute()

    private void setTemplatePath( String wasHomePath, String type ){
                // A null wasHome throws a NullPointerException here, before any parsing starts.
                this.templatePath =   wasHomePath.concat( File.separator )
                            .concat( "profileTemplates")
                            .concat( File.separator )
                            .concat( type );
    } //setTemplatePath()
  
    //================================================
    //  Setters
    //================================================
    public void 	setwasHome(String w){    
        this.wasHome=w;
    }
    
    public void 	setprofileType(String p){ 
        this.profileType=p;   
    }
    
    public void 	settemplateType(String p){ 
        this.templateType=p;   
    }
    
} //end of class
