/*
 * Prints SWT platform, version and arguments so tests can confirm what booted.
 */
import java.util.Arrays;
import org.eclipse.swt.SWT;

public class Hello {
    public static void main(String[] args) {
	System.out.println("SWT " + SWT.getPlatform() + " " + SWT.getVersion() + " " + Arrays.toString(args));
    }
}
