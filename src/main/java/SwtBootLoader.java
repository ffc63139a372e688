/*
 * Starts a program after putting a platform-matched SWT jar on the class path. main takes the
 * target class name from the main-class property, or else from sun.java.command, and asks
 * getSwtJarName for the jar's file name. It then finds the directory holding this loader's own
 * code and adds that jar from it to the system class loader. Finally it calls the target's static
 * main with the same arguments. Each failure prints a message and exits with -1.
 */
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;

public class SwtBootLoader {
    public static void main(String[] args) {
	String mainClassName = System.getProperty("main-class");
	if (mainClassName == null) {
	    mainClassName = System.getProperty("sun.java.command");
	    if (mainClassName == null) {
		System.out.println("set sun.java.command to the class name to boot");
		System.exit(-1);
	    }
	    // The fallback only accepts a bare class name, so a dotted or path-like command asks the
	    // user to set main-class instead.
	    if (mainClassName.contains(".") || mainClassName.contains("/")) {
		System.out.println("set main-class to the class name to boot");
		System.exit(-1);
	    }
	}
	final boolean debug = "true".equals(System.getProperty("debug"));
	if (debug)
	    System.out.println("main class: " + mainClassName);
	
	final String swtJarName = getSwtJarName();
	if (debug)
	    System.out.println("jar name: " + swtJarName);
	
	final ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
	if (debug)
	    System.out.println(systemClassLoader);
	// The addURL step below is a URLClassLoader method, so any other kind of system loader ends
	// the run here.
	if (! (systemClassLoader instanceof URLClassLoader)) {
	    System.err.println("Could not load " + mainClassName);
	    System.err.println("Unsupported system classloader " + systemClassLoader);
	    System.exit(-1);
	}
	
	final URL bootloadJarUrl = SwtBootLoader.class.getProtectionDomain().getCodeSource().getLocation();
	if (debug)
	    System.out.println("bootloader.jar-URL: " + bootloadJarUrl);
	// Only a file URL can be turned into a local directory path.
	if (! "file".equals(bootloadJarUrl.getProtocol())) {
	    System.err.println("Could not load " + mainClassName);
	    System.err.println("Unsupported classloader " + bootloadJarUrl);
	    System.exit(-1);
	}
	
	try {
	    // Decoding turns escapes such as %20 back into characters before the parent directory is
	    // taken.
	    File libDir = new File(URLDecoder.decode(bootloadJarUrl.getFile(), "UTF-8")).getParentFile();
	    if (debug)
		System.out.println(".jar directory: " + libDir);
	    
	    // add the platform specific SWT jar from the bootloader's directory to the system class path
	    Method addUrlMethod = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
	    // addURL is protected, so reflection must lift the access check before the call.
	    addUrlMethod.setAccessible(true);
	    addUrlMethod.invoke(systemClassLoader, new File(libDir, swtJarName).toURI().toURL());
	    
	    // The target is loaded only after addURL, so classes it needs can be found in the added
	    // jar.
	    Class<?> mainClass = Class.forName(mainClassName);
	    Method mainMethod = mainClass.getDeclaredMethod("main", String[].class);
	    // Wrapping args in an Object array passes it as the single String[] parameter rather than
	    // spreading it as the reflective argument list.
	    mainMethod.invoke(null, new Object[] {args});
	} catch (Exception ex) {
	    System.err.println("Error loading " + mainClassName);
	    ex.printStackTrace();
	    System.exit(-1);
	}
    }
    
    private static String getSwtJarName() {
	// On a 64-bit Windows JVM, for example, the result is org.eclipse.swt.win32.win32.x86_64.jar.
	boolean is64bit = "64".equals(System.getProperty("sun.arch.data.model"));
	final StringBuilder name = new StringBuilder();
	name.append("org.eclipse.swt");
	String osNameValue = System.getProperty("os.name");
	String osArchValue = System.getProperty("os.arch");
	if (osNameValue.startsWith("Windows")) {
	    name.append(".win32.win32.x86");
	    if (is64bit)
		name.append("_64");
	} else if (osNameValue.startsWith("Linux")) {
	    name.append(".gtk.linux.x86");
	    if (is64bit)
		name.append("_64");
	} else if (osNameValue.startsWith("Mac")) {
	    name.append(".cocoa.macosx.x86");
	    if (is64bit)
		name.append("_64");
	} else if (osNameValue.startsWith("SunOS")) {
	    // Solaris names depend on os.arch rather than on the data model.
	    if (osArchValue.equals("sparc"))
		name.append(".gtk.solaris.sparc");
	    else if (osArchValue.equals("x86"))
		name.append(".gtk.solaris.x86");
	} else {
	    System.err.println("Not (yet) supported operating system " + osNameValue);
	    System.exit(-1);
	}
	name.append(".jar");
	return name.toString();
    }
}
