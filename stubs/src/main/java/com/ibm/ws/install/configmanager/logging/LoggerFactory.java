// Stand-in for the installer's logging factory, which no registry serves: it hands back
// the java.util.logging Logger named after the class.
package com.ibm.ws.install.configmanager.logging;

import java.util.logging.Logger;

public class LoggerFactory {

    public static Logger createLogger( Class cls ){
        return Logger.getLogger( cls.getName() );
    }
}
