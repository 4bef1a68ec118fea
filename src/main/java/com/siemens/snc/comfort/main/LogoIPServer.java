/*
 * Listens on the loopback interface only, with a backlog of 50, and gives each accepted connection
 * its own thread running a ClientProcess that also receives this server. run blocks until shutDown
 * closes the socket.
 */
package com.siemens.snc.comfort.main;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LogoIPServer {

    private ServerSocket serverSocket;

    public LogoIPServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public void run() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                new Thread(new ClientProcess(this, socket)).start();
            }
        } catch (IOException e) {
            // A closed socket means shutDown was called, so the accept failure is the normal way
            // out of the loop and is not printed.
            if (!serverSocket.isClosed()) {
                e.printStackTrace();
            }
        }
    }

    public void shutDown() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws IOException {
        new LogoIPServer(Integer.parseInt(args[0])).run();
    }
}
