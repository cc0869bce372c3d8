/*
 * Runs a small line-based TCP service on a fixed local port that answers simulator requests, and
 * logs its traffic to a shared Eclipse console. startSimulator prepares the console and starts a
 * thread whose run loop accepts one client at a time. doService reads command lines from that
 * client and answers them, from a preference string or from the profile section that
 * VariableAdminTab writes. shutdown clears the listening flag and closes the server socket, which
 * ends the loop.
 */
package com.jaltatia.vp.admin.variables.simulation;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.core.ui.simulation.SimulatorExtension;
import com.jaltatia.ade.common.core.ui.simulationprofile.SimulationProfile;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.vp.admin.variables.Activator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance is both the simulator extension and the body of its own listener thread, so the
 * fields below are shared between the caller's thread and that thread.
 */
public class SimulatorService implements SimulatorExtension, Runnable {

    public static final int DEFAULT_PORT = 7000;
    /**
     * Milliseconds that accept may block before it times out, which bounds how long the loop takes
     * to notice isListening going false.
     */
    public static final int DEFAULT_TIMEOUT = 5000;
    /**
     * Each request is one text line and must equal one of these two strings exactly; any other
     * line gets only the BYE reply.
     */
    public static final String REQ_COMMAND1 = "giveme_platform_parameters";
    public static final String REQ_COMMAND2 = "giveme_app_variables";
    public static final String BYE = "bye";
    /**
     * Set true at the start of run and false by shutdown; it is checked once per accept attempt.
     */
    private boolean isListening;
    private ServerSocket service;
    /**
     * Replaced on every accepted connection; doService reads and writes through these fields
     * rather than through its socket argument, so they must be set before it is called.
     */
    private PrintWriter out;
    private BufferedReader in;
    /**
     * Static, so every instance logs to the one console created by the first startSimulator call.
     */
    private static MessageConsoleStream simConsoleStream;
    private static MessageConsole simConsole;
    private SimulationProfile profile;

    @Override
    public void startSimulator(CountDownLatch readyGate, SimulationProfile profile) {
        this.profile = profile;
        // A later start reuses the existing console and only clears its earlier output.
        if (simConsole != null) {
            simConsole.clearConsole();
        } else {
            simConsole = new MessageConsole("Configurable variable Log", Images.getImageDescriptor(
                    Activator.getDefault(), "AdminVarsSngl01.png"));
            ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { simConsole });
            ConsolePlugin.getDefault().getConsoleManager().showConsoleView(simConsole);
            simConsoleStream = simConsole.newMessageStream();
        }
        writeDisplay("Configurable variable service: Ready");
        // The gate is released once the thread has been started, not once the port is bound, so
        // the caller can go on before accept is running.
        new Thread(this, "AdminVarSimulator").start();
        readyGate.countDown();
    }

    @Override
    public void stopSimulator() {
        shutdown();
    }

    @Override
    public void run() {
        isListening = true;
        try {
            Socket socket = null;
            // A failure to bind, for example because the port is already taken, goes to the outer
            // catch and ends the thread.
            service = new ServerSocket(DEFAULT_PORT);
            service.setSoTimeout(DEFAULT_TIMEOUT);
            while (isListening) {
                try {
                    socket = service.accept();
                } catch (SocketTimeoutException se) {
                    // retry services until shutdown
                    continue;
                }
                // Autoflush is on and replies are UTF-8; the reader below uses the platform
                // default charset.
                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8")),
                        true);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                try {
                    doService(socket);
                } catch (Exception e) {
                    writeDisplay(String.valueOf(e.getMessage()));
                }
                // A failed connection is only written to the console and the loop goes on; any other
                // exception besides an accept timeout, including the one shutdown causes by closing
                // the socket, ends the loop and is only written to the console.
                Thread.sleep(500);
            }
        } catch (Exception e) {
            writeDisplay(e.getMessage());
        } finally {
            // Closes the server socket however the loop ends; shutdown may already have closed it.
            if (this.service != null) {
                try {
                    service.close();
                } catch (IOException e) {
                    writeDisplay("Error closing server socket: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Answers each line until the client closes its side. Every line, known or not, is followed by
     * BYE; for example "giveme_app_variables" with two stored variables gives "a|1", "b|2", "bye".
     */
    protected void doService(Socket aSocket) throws Exception {
        try {
            String command;
            while ((command = in.readLine()) != null) {
                writeDisplay("Platform variable/parameter simulator Request: " + command);
                if (command.equals(REQ_COMMAND1)) {
                    // The preference is split on ';', so "x=1;y=2" is sent as two lines; when it
                    // is empty only BYE follows.
                    String params = CorePlugin.getDefault().getPreferenceStore().getString(
                            "platform.setttings.params");
                    if (params.length() > 0) {
                        for (String param : params.split(";")) {
                            writeDisplay("Global platform parameter: " + param);
                            out.println(param);
                            out.flush();
                        }
                    }
                }
                if (command.equals(REQ_COMMAND2)) {
                    // This is the section VariableAdminTab.saveParamInfo fills, with one
                    // "variable" element per row.
                    Element adminVarSection = profile.getSection("com.jaltatia.vp.admin.variables",
                            "adminvariableinfo");
                    NodeList list = adminVarSection.getElementsByTagName("variable");
                    for (int j = 0; j < list.getLength(); j++) {
                        Node var = list.item(j);
                        // Each variable is sent as "name|value"; a variable element lacking either
                        // attribute throws here and ends this connection.
                        String param = var.getAttributes().getNamedItem(Param.NAME).getNodeValue() + "|";
                        param += var.getAttributes().getNamedItem(Param.VALUE).getNodeValue();
                        writeDisplay("Configurable variable simulator Response: " + param);
                        out.println(param);
                        out.flush();
                    }
                }
                out.println(BYE);
                out.flush();
            }
        } catch (IOException e) {
            throw new Exception("Error performing Configurable Variable service: " + e.getMessage(), e);
        } finally {
            // Streams and socket are closed on every exit, including after a rethrown error.
            out.close();
            in.close();
            aSocket.close();
        }
    }

    /**
     * Does nothing until startSimulator has created the console stream.
     */
    protected void writeDisplay(String txt) {
        if (simConsoleStream != null) {
            simConsoleStream.println(txt.trim());
        }
    }

    /**
     * Closing the server socket makes a blocked accept throw, so the thread stops without waiting
     * out the timeout.
     */
    public synchronized void shutdown() {
        isListening = false;
        writeDisplay("Configurable variable service: Exiting");
        if (this.service != null) {
            try {
                service.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public int getSimulatorCount() {
        return 1;
    }
}
