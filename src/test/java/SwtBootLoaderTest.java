/*
 * Launches SwtBootLoader in child JVMs with chosen system properties and checks their merged
 * console output and exit code. Each test goes through run, which appends the exit status to the
 * output, then assertHas, which requires every expected fragment.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import org.junit.Test;

public class SwtBootLoaderTest {
    /**
     * Prepended to commands that must boot a class: it makes UrlSystemClassLoader the system class
     * loader and opens java.net to unnamed modules.
     */
    private static final String STAND_IN = "-Djava.system.class.loader=UrlSystemClassLoader --add-opens java.base/java.net=ALL-UNNAMED ";
    
    private static String run(String javaOptions, String command) throws Exception {
	// The ':' classpath separator and forward slashes assume a Unix-like host.
	List<String> line = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes:target/test-classes"));
	// Splitting on single spaces means no argument may itself contain a space.
	line.addAll(Arrays.asList(command.split(" ")));
	ProcessBuilder builder = new ProcessBuilder(line).redirectErrorStream(true);
	if (javaOptions != null)
	    builder.environment().put("_JAVA_OPTIONS", javaOptions);
	Process process = builder.start();
	// The \A delimiter makes next() return the whole stream as one token.
	String out = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
	// Output is drained before waitFor, so a full pipe cannot block the child.
	return out + "exit " + process.waitFor();
    }
    
    private static void assertHas(String out, String... parts) {
	for (String part : parts)
	    assertTrue(out, out.contains(part));
    }
    
    @Test
    public void bootsMainClassWithSwtJarAndArguments() throws Exception {
	assertHas(run(null, STAND_IN + "-Dmain-class=Hello SwtBootLoader hello world"), "SWT gtk ", " [hello, world]\nexit 0");
    }
    
    @Test
    public void bootsClassNamedBySunJavaCommand() throws Exception {
	// No main-class property is given, so the class name must come from sun.java.command.
	assertHas(run("-Dsun.java.command=Hello", STAND_IN + "SwtBootLoader hello"), "SWT gtk ", " [hello]\nexit 0");
    }
    
    @Test
    public void debugTracesEachStep() throws Exception {
	String target = new File("target").getAbsolutePath();
	assertHas(run(null, STAND_IN + "-Ddebug=true -Dmain-class=Hello SwtBootLoader"), "main class: Hello\n", "jar name: org.eclipse.swt.gtk.linux.x86_64.jar\n",
		"UrlSystemClassLoader@", "bootloader.jar-URL: file:" + target + "/classes/\n", ".jar directory: " + target + "\n", "exit 0");
    }
    
    @Test
    public void namesSwtJarOfEachPlatform() throws Exception {
	// Each entry is os.name, os.arch, data model and expected jar suffix; for example, "Windows
	// amd64 64" expects org.eclipse.swt.win32.win32.x86_64.jar.
	String[] platforms = {"Windows x86 32 .win32.win32.x86", "Windows amd64 64 .win32.win32.x86_64", "Linux x86 32 .gtk.linux.x86",
		"Mac x86 32 .cocoa.macosx.x86", "Mac x86_64 64 .cocoa.macosx.x86_64", "SunOS sparc 64 .gtk.solaris.sparc", "SunOS x86 32 .gtk.solaris.x86"};
	for (String platform : platforms) {
	    String[] p = platform.split(" ");
	    assertHas(run(null, "-Ddebug=true -Dos.name=" + p[0] + " -Dos.arch=" + p[1] + " -Dsun.arch.data.model=" + p[2] + " -Dmain-class=Hello SwtBootLoader"),
		    "jar name: org.eclipse.swt" + p[3] + ".jar\n");
	}
    }
    
    @Test
    public void refusesWhatItCannotBoot() throws Exception {
	assertHas(run(null, "SwtBootLoader a.txt"), "set main-class to the class name to boot\nexit 255");
	assertHas(run(null, "-Dos.name=Plan9 SwtBootLoader"), "Not (yet) supported operating system Plan9\nexit 255");
	assertHas(run(null, STAND_IN + "-Dmain-class=Missing SwtBootLoader"), "Error loading Missing\n", "ClassNotFoundException: Missing", "exit 255");
	// Without STAND_IN the JVM's default system class loader is used, which the boot loader
	// refuses.
	assertHas(run(null, "-Dmain-class=Hello SwtBootLoader"), "Could not load Hello\nUnsupported system classloader", "exit 255");
    }
}
