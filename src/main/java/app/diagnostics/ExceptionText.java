package app.diagnostics;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception into text for a report: its stack trace with the causes, as printStackTrace
 * writes it.
 */
public class ExceptionText {

    public static String format(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
