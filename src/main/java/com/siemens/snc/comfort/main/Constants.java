/*
 * Command words of the client line protocol, which ClientProcess matches against incoming lines
 * while ignoring case.
 */
package com.siemens.snc.comfort.main;

public class Constants {
    public static final String COMMAND_READY = "ready";
    public static final String COMMAND_END = "end";
    public static final String COMMAND_END_OK = "endok";
    public static final String COMMAND_SHUTDOWN = "shutdown";
    public static final String COMMAND_FINDIFINDEX = "findindex";
    public static final String COMMAND_ADDIP = "addip";
}
