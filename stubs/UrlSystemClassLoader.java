/* Stand-in for the Java 8 host: its system class loader, a URLClassLoader over java.class.path. */
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class UrlSystemClassLoader extends URLClassLoader {
    public UrlSystemClassLoader(ClassLoader parent) throws MalformedURLException {
	super(classPath(), parent.getParent());
    }
    
    private static URL[] classPath() throws MalformedURLException {
	String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
	URL[] urls = new URL[paths.length];
	for (int i = 0; i < paths.length; i++)
	    urls[i] = new File(paths[i]).toURI().toURL();
	return urls;
    }
}
