package app.charset;

/**
 * Printer code page 47 (Czech), encoded by the platform charset windows-1250.
 */
public class Windows1250Charset extends JdkCodePage {
    public Windows1250Charset() {
        super("x-printer-Windows1250Charset", "windows-1250", "cp1250");
    }
}
