package com.ibm.ws.bpm.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ActionRegistryHandler extends DefaultHandler {

    public static final String COPYRIGHT = "Copyright IBM Corporation 2010.";
   
    // local vector to hold all param names found while parsing
    Vector paramNames=null;
    
    //================================================
    // constructor
    //================================================
    ActionRegistryHandler() {
        paramNames=  new Vector(); 
    }
    
    //================================================
    //  args: template path, template type
    //================================================
    public static void main(String[] args) throws Exception {
          String templatePath  =   args[0];
          String templateType  =   args[1];
          doHandle(templatePath, templateType);
   } // main()
    
    //================================================
    // executes: parse actionRegistry, and create aboutThisProfile log
    //================================================
    public static void doHandle( String templatePath , String templateType )  throws Exception {
        
        //1- parse actionRegisty to fetch parameter names
       String[] result =   findParamNames(  templatePath );
        
       //2- write to log
      writeAboutProfileLog( result, templateType );
    
    } // doHandle()

    //================================================
    //  write result to AboutThisProfile_templateType log
    //================================================
    public static void writeAboutProfileLog( String result[] , String tType) throws Exception {
        
        // create the log file 
        String profilePath=System.getProperty("profilePath");
        // The log goes to <profilePath>/logs/AboutThisProfile_<type>.txt; the profilePath system
        // property must be set or concat fails with a NullPointerException.
        String profileLogFullPath=profilePath.concat(File.separator).concat("logs")
                                                 .concat(File.separator).concat("AboutThisProfile_").concat(tType).concat(".txt");

        // The second argument false truncates any earlier log for the same template type instead
        // of appending to it.
        FileWriter writer = new FileWriter(profileLogFullPath, false);
        // The finally below closes the log also when the bundle lookup or a write fails.
        try {
        
        // create a resource bundle to get descriptions from properties file
        ResourceBundle paramDesc;
        // Only the exact type "wbicore" picks the core bundle; every other type, including unknown
        // ones, gets the server bundle.
        if ( tType.equals( "wbicore") ){
        paramDesc=ResourceBundle.getBundle("com.ibm.ws.profiletemplates.resourcebundle.wbis.WBICoreAboutThisProfileResourceBundle", Locale.getDefault());
        } else {
        paramDesc=ResourceBundle.getBundle("com.ibm.ws.profiletemplates.resourcebundle.wbis.WBIServerAboutThisProfileResourceBundle", Locale.getDefault());
        }
     
        String tmp=null; //temporary descriptions placeholder
        String tmpValue=null;   //  temporary placeholder for values
        
        for (int i=0;i<result.length;i++){
               try {
                    // A parameter named "profileName" is looked up as "profileName.description" in
                    // the bundle.
                    tmp=paramDesc.getString(result[i].concat(".description"));

                } catch ( MissingResourceException me ){
                 
                   // With no description in the bundle, the raw parameter name is written as the
                   // label, so the loop never stops on a missing key.
                   tmp= result[i];
                }
                
               // The value comes from a system property with the same name as the parameter; when
               // absent, only the label is written.
               tmpValue= System.getProperty(result[i]);
              
               if (tmpValue != null){
               writer.write(tmp+" "+ tmpValue  + System.getProperty("line.separator"));                               
               } else {
               writer.write(tmp   + System.getProperty("line.separator") );
               }
               
        } //for

        } finally {
      writer.close();
        }

    } // writeAboutProfileLog()

    //================================================
    //  Removes duplicate entries from the list of parameter names.
    //   Attrs: paramNames  - list of parameter names
    //   Return: the same Vector without duplicates
    //================================================
     public static Vector removeDupParam (Vector paramNames ) throws Exception {

     // this is an n^2 algorithm - not the most efficient - there is probably a better way to do this 
     for (int i=0; i < paramNames.size(); i++) {
            // j starts after i, so the first occurrence is kept and later copies are removed in
            // place; the caller's Vector is changed, not copied.
            for (int j= i+1 ; j < paramNames.size(); j++ ) {
                 if ( paramNames.get(i).toString().equals(paramNames.get(j).toString()) ) {
                         paramNames.remove(j);
                          // Removal shifts the next element into slot j, so j is stepped back to
                          // look at that slot again.
                          --j;
                      }
               }
      }
     return paramNames;
   }// removeDupParam
     
    //=====================================================================
    //  remove any parameters specified in wasProfile properties in Vector

    //  Attrs: pNames  - list of parameters names
    //=====================================================================
     public static Vector removeMaskedParam ( Vector pNames  ) throws Exception {
       // WAS_HOME must be set as a system property; the masked names are read from
       // <WAS_HOME>/properties/wasprofile.properties.
       String wsProfilePropPath = System.getProperty("WAS_HOME")
                .concat(File.separator).concat("properties")
                .concat(File.separator).concat("wasprofile.properties");
       FileInputStream stream = new FileInputStream(new File(wsProfilePropPath));
       Properties profileProp = new Properties();
       profileProp.load(stream);
       
       String maskProps = profileProp.getProperty("WS_WSPROFILE_MASKABLE_ACTION_ARGUMENTS");
       
       stream.close();
       // Names are separated by semicolons; if the property is missing, maskProps is null and
       // split throws.
       String [] maskArray = maskProps.split(";");
       
       for (int i=0; i<maskArray.length; i++) {
           for (int j=0; j< pNames.size(); j++) {
                if (maskArray[i].equals(pNames.get(j).toString())) {
                    pNames.remove(j) ;
                    // Stepped back after removal so the element moved into slot j is still
                    // compared.
                    --j;
                }
           }   
       }
               
     return pNames;     
           
   }// removeMaskedParam
    
        
    //================================================
    //  Parses actionRegistry.xml and collects the 'key' attributes of all
    //   'argument' elements, without duplicates and masked parameters.
    //   Attrs: templatePath  - the template path (templatePath/actionRegistry.xml) 
    //   Return: String [] 
    //================================================
  public static String[] findParamNames (  String templatePath ) throws Exception {

      String [] paramArray = null;
      ActionRegistryHandler rHandler  = new ActionRegistryHandler();
      SAXParserFactory factory =  SAXParserFactory.newInstance();
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Both entity features must be set before newSAXParser, because the factory settings apply
      // only to parsers it creates afterwards.
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      String filePath= templatePath + File.separator + "actionRegistry.xml";
      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse( new File( filePath ), rHandler );
      // Duplicates are removed before masking; both steps change the handler's Vector in place.
      Vector uniqueParamNames = removeDupParam(rHandler.paramNames);
      
      Vector noMaskedParam = removeMaskedParam(uniqueParamNames);
      
      paramArray = new String[noMaskedParam.size()];
      // The array is presized, so toArray fills it and returns the same typed String array.
      paramArray = (String[])noMaskedParam.toArray(paramArray);
      
      return paramArray;
   } // findParamName
            
   //================================================
   //  stores the 'key' attribute of each 'argument' element
   //================================================
   @Override
   public  void startElement(String uri, String localName, String qName, 
		     Attributes attributes) throws SAXException {
		  
   	// Only qualified names are compared, so an "argument" element with a namespace prefix is not
   	// matched.
   	if ( qName.equals("argument") ) {
          for (int i=0; i<attributes.getLength(); i++){
			  String aName = attributes.getLocalName(i); // Attr name 
			  // Without namespace processing the local name may be empty, so the qualified name is
			  // used in its place.
			  if ("".equals(aName))
			    aName = attributes.getQName(i);
		  
			  if ( aName.equals("key")) {
		         paramNames.add(attributes.getValue(i)); //store the param names in vector 
		         // Only the first "key" attribute of each element is stored.
		         return; // don't need to go further
			  } 
          }
       }
   } // startElement

} //end of class ActionRegistryHandler
