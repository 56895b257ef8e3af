/*
 * Probes whether a host answers a plain HTTP request without blocking the caller. The constructor
 * only prepares a worker thread, and run() starts it unless cancel() came first. The worker later
 * fills the public result field, which stays null until the probe ends, so the caller has to poll
 * it.
 */
package com.jalvador.hawes.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class HostReachabilityChecker implements Runnable {

    /**
     * Outcome of one probe: the host string it was built with and whether a response line arrived.
     */
    public static class ProbeResult {
        private String host=null;
        private boolean reachable=false;

        public ProbeResult(String host,boolean reachable) {
            this.host = host;
            this.reachable = reachable;
        }

        public String getHost() {
            return host;
        }

        public boolean getReachable() {
            return reachable;
        }
    };

    private boolean cancelled = false;

    public ProbeResult result = null;

    Thread thread = null;

    /**
     * timeOutMs is passed only to socket.connect; no separate limit is set on the readLine that
     * follows.
     */
    public HostReachabilityChecker(final String host, final int port, final int timeOutMs) {

        result = null;

        thread = new Thread() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    SocketAddress socketAddress = new InetSocketAddress(host, port);
                    socket.connect(socketAddress, timeOutMs);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    // Any first line from the server counts as reachable, whatever its status; an
                    // end of stream before any line gives false.
                    out.print("GET / HTTP/1.1\n\r\n");
                    out.flush();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(socket.getInputStream()));
                    String responseLine = in.readLine();
                    if (responseLine != null) {
                        in.close();
                        // The socket is closed here on the success path and again, harmlessly,
                        // in the finally block that covers every other path.
                        socket.close();
                        result = new ProbeResult(host, true);
                    } else
                        result = new ProbeResult(host, false);
                } catch (Exception e) {
                    // A refused or timed-out connect, an unresolvable host or a failed read all
                    // land here and record an unreachable result.
                    result = new ProbeResult(host, false);
                } finally {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }

            }
        };
    }

    /**
     * The flag is read only in run() before the thread starts; once started, the probe runs to its
     * end.
     */
    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        if(!cancelled) {

            thread.setPriority(8);
            thread.start();
        }
    }
}
