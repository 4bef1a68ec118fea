/*
 * Runs the server end to end over a real TCP connection: each test starts a fresh server in a
 * background thread, connects, and checks the line protocol, where command lines get back one
 * reply line. Teardown closes the client before shutting the server down.
 */
package com.siemens.snc.comfort.main;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LogoIPServerTest {

    private LogoIPServer server;
    private Thread serverThread;
    private int port;
    private Socket socket;
    private BufferedReader in;
    private Writer out;

    @Before
    public void start() throws IOException {
        // Binding port 0 gets an unused port number, which is released before the server binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new LogoIPServer(port);
        serverThread = new Thread(server::run);
        serverThread.start();
        connect();
    }

    @After
    public void stop() throws IOException {
        socket.close();
        server.shutDown();
    }

    private void connect() throws IOException {
        socket = new Socket("127.0.0.1", port);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out = new OutputStreamWriter(socket.getOutputStream());
        // Each new connection is greeted with a "ready" line before any command is sent.
        assertEquals("ready", in.readLine());
    }

    /**
     * Sends each argument as its own newline-terminated line and flushes so the server sees the
     * whole request, then returns one reply line, or null if the server closed the stream.
     */
    private String ask(String... lines) throws IOException {
        for (String line : lines) {
            out.write(line + "\n");
        }
        out.flush();
        return in.readLine();
    }

    @Test
    public void findIndexAnswersTheAdapterIndexOrZero() throws IOException {
        assertEquals("1", ask("findindex", "lo"));
        assertEquals("0", ask("findindex", "no-such-adapter"));
    }

    @Test
    public void addIpAnswersResultAndAddedAddress() throws IOException {
        int added = ByteBuffer.wrap(new byte[] {(byte) 192, 0, 2, 10}).order(ByteOrder.nativeOrder()).getInt();
        assertEquals("0|" + added, ask("addip", "1|192.0.2.10|255.255.255.0"));
        assertNotEquals("0", ask("addip", "1|192.0.2.300|255.255.255.0").split("\\|")[0]);
    }

    @Test
    public void endClosesOnlyThatConnection() throws IOException {
        assertEquals("endok", ask("end"));
        assertNull(in.readLine());
        socket.close();
        connect();
    }

    @Test
    public void shutdownStopsAccepting() throws Exception {
        // shutdown gets no reply, and run then returns, so the server thread ends.
        assertNull(ask("shutdown"));
        serverThread.join(5000);
        assertFalse(serverThread.isAlive());
    }
}
