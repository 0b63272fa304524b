/*
 * Runs the install Ant tasks inside an in-memory Ant project built from a generated build file. It
 * covers AntTaskCellNodeDeterminator, AntTaskConcatWithEncodings and AntTaskCheckCEIAugment, on
 * both success and failure. runAnt is package-visible and static so that ActionRegistryHandlerTest
 * reuses it. Failures are checked through the BuildException Ant raises, its message or its cause.
 */
package com.ibm.ws.bpm.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AntTasksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Writes a build file that declares the task with <taskdef> and runs it once with the
    // given attributes; answers the project Ant configured from it.
    static Project runAnt( File dir, String task, String attributes ) throws Exception {
        File build = new File( dir, "build.xml" );
        // Every task is declared under the name task. Attributes are pasted in raw, so callers
        // must supply the quotes themselves.
        String xml = "<project default=\"run\">"
                + "<taskdef name=\"task\" classname=\"com.ibm.ws.bpm.install." + task + "\"/>"
                + "<target name=\"run\"><task " + attributes + "/></target></project>";
        Files.write( build.toPath(), xml.getBytes( StandardCharsets.UTF_8 ) );
        Project project = new Project();
        // init must come before configureProject so that core tasks such as taskdef are defined.
        project.init();
        ProjectHelper.configureProject( project, build );
        project.executeTarget( "run" );
        return project;
    }

    /**
     * fail throws when the build succeeds, so the trailing return null is never reached.
     */
    private BuildException failAnt( String task, String attributes ) throws Exception {
        try {
            runAnt( tmp.getRoot(), task, attributes );
        } catch ( BuildException e ){
            return e;
        }
        fail( task + " should fail the build" );
        return null;
    }

    private File profileWithSetupCmdLine() throws Exception {
        File profile = tmp.newFolder( "profile" );
        File bin = new File( profile, "bin" );
        bin.mkdir();
        // The cell and node values the determinator is expected to copy into project properties.
        Files.write( new File( bin, "setupCmdLine.sh" ).toPath(),
                "#!/bin/sh\nWAS_CELL=cell01\nWAS_NODE=node01\n".getBytes( StandardCharsets.UTF_8 ) );
        return profile;
    }

    @Test
    public void cellNodeDeterminatorSetsCellAndNodeProperties() throws Exception {
        File profile = profileWithSetupCmdLine();

        Project project = runAnt( tmp.getRoot(), "AntTaskCellNodeDeterminator", "profilePath=\"" + profile + "\"" );

        assertEquals( "cell01", project.getProperty( "WAS_CELL" ) );
        assertEquals( "node01", project.getProperty( "WAS_NODE" ) );
    }

    @Test
    public void cellNodeDeterminatorMainRunsOnAProfile() throws Exception {
        // Passes as long as main throws nothing for a profile folder given as its only argument.
        AntTaskCellNodeDeterminator.main( new String[]{ profileWithSetupCmdLine().getPath() } );
    }

    @Test
    public void cellNodeDeterminatorFailsWithoutProfilePath() throws Exception {
        BuildException e = failAnt( "AntTaskCellNodeDeterminator", "" );
        // With no profilePath the task fails, and Ant wraps the NullPointerException it hits.
        assertTrue( e.getCause() instanceof NullPointerException );
    }

    @Test
    public void concatReencodesFileAndAppendsLine() throws Exception {
        File file = tmp.newFile( "foo.properties" );
        // In ISO-8859-1 the é is the single byte 0xE9; after re-encoding to UTF-8 it must become
        // 0xC3 0xA9.
        Files.write( file.toPath(), "name=caf\u00e9\n".getBytes( StandardCharsets.ISO_8859_1 ) );

        runAnt( tmp.getRoot(), "AntTaskConcatWithEncodings",
                "path=\"" + file + "\" from=\"ISO-8859-1\" to=\"UTF-8\" toConcat=\"error=false\"" );

        // Each line, the appended one included, must end with the platform separator, for example
        // \r\n on Windows even though the file had \n.
        String ls = System.getProperty( "line.separator" );
        assertArrayEquals( ( "name=caf\u00e9" + ls + "error=false" + ls ).getBytes( StandardCharsets.UTF_8 ),
                Files.readAllBytes( file.toPath() ) );
    }

    @Test
    public void concatFailsWithoutPath() throws Exception {
        BuildException e = failAnt( "AntTaskConcatWithEncodings", "from=\"ISO-8859-1\" to=\"UTF-8\" toConcat=\"x\"" );
        assertEquals( "Missing path property", e.getMessage() );
    }

    @Test
    public void concatWithUnsupportedTargetEncodingFailsAndKeepsFile() throws Exception {
        File file = tmp.newFile( "keep.properties" );
        byte[] content = "name=caf\u00e9\n".getBytes( StandardCharsets.ISO_8859_1 );
        Files.write( file.toPath(), content );

        failAnt( "AntTaskConcatWithEncodings",
                "path=\"" + file + "\" from=\"ISO-8859-1\" to=\"NO-SUCH-ENCODING\" toConcat=\"x\"" );

        // A rejected target encoding must leave the original bytes untouched.
        assertArrayEquals( content, Files.readAllBytes( file.toPath() ) );
    }

    @Test
    public void checkCEIAugmentFailsWithoutCeiJarFile() throws Exception {
        // The temporary root holds no CEI jar, so the task fails with a NullPointerException as
        // its cause.
        BuildException e = failAnt( "AntTaskCheckCEIAugment",
                "was_home=\"" + tmp.getRoot() + "\" profilePath=\"" + tmp.getRoot() + "\"" );
        assertTrue( e.getCause() instanceof NullPointerException );
    }
}
