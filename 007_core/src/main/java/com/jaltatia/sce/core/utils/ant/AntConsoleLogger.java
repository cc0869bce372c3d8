package com.jaltatia.sce.core.utils.ant;

import java.io.PrintStream;

import org.apache.tools.ant.DefaultLogger;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;

/**
 * Ant build logger of the designer's exports: the build output goes to the "Orchestration
 * Designer Ant" console. It is loaded by Ant by its name, so its jar is on Ant's extra classpath.
 */
public class AntConsoleLogger extends DefaultLogger {

    public static final String CONSOLE_NAME = "Orchestration Designer Ant";

    private final PrintStream console;

    public AntConsoleLogger() {
        // With autoflush on, each line reaches the console as soon as it is printed.
        console = new PrintStream(findConsole().newMessageStream(), true);
    }

    /**
     * Synchronized so two loggers created at once do not both add a console of this name.
     */
    private static synchronized MessageConsole findConsole() {
        for (IConsole existing : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
            if (existing instanceof MessageConsole && CONSOLE_NAME.equals(existing.getName())) {
                return (MessageConsole) existing;
            }
        }
        MessageConsole created = new MessageConsole(CONSOLE_NAME, null);
        ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { created });
        return created;
    }

    /**
     * Writes every message to the console, whatever stream Ant chose for it.
     */
    protected void printMessage(String message, PrintStream stream, int priority) {
        // The stream and priority are ignored, so errors and output land in the same console.
        console.println(message);
    }
}
