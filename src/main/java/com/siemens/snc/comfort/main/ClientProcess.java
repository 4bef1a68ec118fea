/*
 * Serves one client socket with a line-based text protocol that looks up adapter indices and adds
 * IP addresses through a native library. The constructor loads the 32- or 64-bit library and wraps
 * the socket streams in line readers and writers. run then sends the ready line and handles
 * commands until end, shutdown or end of stream. It closes the connection on every exit path.
 */
package com.siemens.snc.comfort.main;

import static com.siemens.snc.comfort.main.Constants.*;

import com.siemens.snc.comfort.jna.IPAdapterLib;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class ClientProcess implements Runnable {

    private Socket clientSocket;
    private LogoIPServer server;

    private BufferedReader br;
    private BufferedWriter bw;

    private IPAdapterLib lib;

    public ClientProcess(LogoIPServer myserver, Socket socket) throws IOException {
        server = myserver;
        clientSocket = socket;
        System.setProperty("java.net.preferIPv4Stack" , "true");
        String workingDir = System.getProperty("user.dir");
        File f = new File(workingDir, "bin");

        // Uses the absolute bin folder under the working directory when it exists, otherwise the
        // relative path bin/.
        if(f.exists()) {
            NativeLibrary.addSearchPath("ipadapter32", f.getAbsolutePath());
            NativeLibrary.addSearchPath("ipadapter64", f.getAbsolutePath());
        }
        else {
            NativeLibrary.addSearchPath("ipadapter32", "bin/");
            NativeLibrary.addSearchPath("ipadapter64", "bin/");
        }

        // 32-bit is chosen only when os.arch contains 86 but not 64, so x86 and i386 load
        // ipadapter32 while amd64 and x86_64 load ipadapter64.
        if( System.getProperty("os.arch").contains("86") && !System.getProperty("os.arch").contains("64") )lib = Native.loadLibrary("ipadapter32", IPAdapterLib.class);
        else lib = Native.loadLibrary("ipadapter64", IPAdapterLib.class);

        br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
    }

    @Override
    public void run() {
        try {
            // The greeting goes out before any read, so a client waits for this line first.
            bw.write(COMMAND_READY + "\n");
            bw.flush();
            boolean keepRunning = true;
            do {
                String command = br.readLine();
                System.out.println("receive command:>" + command + "<");
                // A null line means the client closed its side, and the loop ends without a reply.
                if (command == null) {
                    keepRunning = false;
                    continue;
                }
                // Commands match case-insensitively, and unknown commands are skipped with no
                // reply.
                if (command.equalsIgnoreCase(COMMAND_END)) {
                    keepRunning = false;
                    bw.write(COMMAND_END_OK + "\n");
                    bw.flush();
                } else if (command.equalsIgnoreCase(COMMAND_SHUTDOWN)) {
                    keepRunning = false;
                    // Unlike end, shutdown sends no reply before asking the server to stop.
                    server.shutDown();
                } else if (command.equalsIgnoreCase(COMMAND_FINDIFINDEX)) {
                    String data = br.readLine();
                    bw.write(getIfIndex(data) + "\n");
                    bw.flush();
                } else if (command.equalsIgnoreCase(COMMAND_ADDIP)) {
                    String datas = br.readLine();
                    System.out.println("receive addip data:" + datas);
                    // The pipe is escaped because split takes a regex. A line such as
                    // 7|address|mask gives ifIndex 7. Fewer than three fields, or a non-numeric
                    // index, throws a runtime exception; run then ends after finally closes the
                    // connection.
                    String[] data = datas.split("\\|");
                    System.out.println("addip split data:" + data[0] + "|" + data[1] + "|" + data[2]);
                    int ifIndex = Integer.parseInt(data[0]);
                    int[] ret = addIP(ifIndex, data[1], data[2]);
                    // The reply is the native return code, a pipe, then the int read back from the
                    // out buffer.
                    bw.write(ret[0] + "|" + ret[1] + "\n");
                    bw.flush();
                }
            } while (keepRunning);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                closeConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeConnection() throws IOException {
        try {
            // Flushing first sends any buffered reply, and nulling the fields makes a repeated
            // call do nothing.
            if(bw != null) {
                bw.flush();
                bw.close();
                bw = null;
            }
            if(br != null) {
                br.close();
                br = null;
            }
        } finally {
            // The socket closes even if closing a stream throws.
            if(clientSocket != null) {
                clientSocket.close();
                clientSocket = null;
            }
        }
    }

    public int getIfIndex(String adaptername) {
        return lib.findIfIndex(adaptername);
    }

    public int[] addIP(int ifIndex, String targetIp, String targetMsk) {
        int[] ret = new int[2];
        // These four bytes are passed as ptrAddedIP, and their int becomes the second result once
        // the call returns.
        Memory ptrAddedIP = new Memory(4);
        ret[0] = lib.addAdapterIpAddress(ifIndex, ptrAddedIP, targetIp, targetMsk, null, 0);
        ret[1] = ptrAddedIP.getInt(0);

        return ret;
    }
}
