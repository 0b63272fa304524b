/*
 * Drives ActionRegistryHandler against a throwaway WAS_HOME and profile folder, found through the
 * WAS_HOME and profilePath system properties. The handler is run once through main and once as an
 * Ant task. Each run must write AboutThisProfile_<type>.txt under the profile's logs folder,
 * listing each registry argument key once and leaving out the keys named in wasprofile.properties
 * as maskable.
 */
package com.ibm.ws.bpm.install;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionRegistryHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Snapshot taken per test instance and put back after each test, so WAS_HOME, profilePath and
     * profileName never leak from one test into another.
     */
    private final Properties saved = (Properties) System.getProperties().clone();
    private File wasHome;
    private File template;
    private File profile;

    // A WAS_HOME with the template "default" and its wasprofile.properties, and a profile
    // folder with its logs folder; both are set as system properties.
    @Before
    public void setUp() throws Exception {
        wasHome = tmp.newFolder( "was" );
        template = new File( wasHome, "profileTemplates" + File.separator + "default" );
        template.mkdirs();
        // profileName appears in both actions, to check that repeats are dropped, and secret is an
        // argument that should be masked.
        write( new File( template, "actionRegistry.xml" ),
                "<actionRegistry><action>"
                + "<argument key=\"profileName\"/><argument key=\"nodeName\"/><argument key=\"secret\"/>"
                + "</action><action>"
                + "<argument key=\"profileName\"/><argument key=\"ownArgument\"/>"
                + "</action></actionRegistry>" );
        File properties = new File( wasHome, "properties" );
        properties.mkdir();
        write( new File( properties, "wasprofile.properties" ),
                "WS_WSPROFILE_MASKABLE_ACTION_ARGUMENTS=other;secret\n" );
        profile = tmp.newFolder( "profile" );
        new File( profile, "logs" ).mkdir();
        System.setProperty( "WAS_HOME", wasHome.getPath() );
        System.setProperty( "profilePath", profile.getPath() );
    }

    @After
    public void restoreSystemProperties() {
        System.setProperties( saved );
    }

    private static void write( File file, String text ) throws Exception {
        Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
    }

    private List<String> log( String type ) throws Exception {
        File log = new File( profile, "logs" + File.separator + "AboutThisProfile_" + type + ".txt" );
        return Files.readAllLines( log.toPath() );
    }

    @Test
    public void mainWritesCoreLogWithoutRepeatsOrMaskedNames() throws Exception {
        System.setProperty( "profileName", "AppSrv01" );

        ActionRegistryHandler.main( new String[]{ template.getPath(), "wbicore" } );

        // profileName is written once, despite two actions. nodeName has no system property, so
        // its label stays empty. secret is masked away, and ownArgument, with no label of its own,
        // is written as its bare key. The Core prefix and the log name follow from wbicore.
        assertEquals( Arrays.asList( "Core profile name: AppSrv01", "Core node name:", "ownArgument" ),
                log( "wbicore" ) );
    }

    @Test
    public void antTaskWritesServerLog() throws Exception {
        // profileType names the template folder under profileTemplates, and templateType wbiserver
        // picks the Server labels and the log name. profileName is unset here because the earlier
        // setting is restored after each test.
        AntTasksTest.runAnt( tmp.getRoot(), "AntTaskActionRegistryReader",
                "wasHome=\"" + wasHome + "\" profileType=\"default\" templateType=\"wbiserver\"" );

        assertEquals( Arrays.asList( "Server profile name:", "Server node name:", "ownArgument" ),
                log( "wbiserver" ) );
    }
}
