/*
 * Runs a small HTTP server whose port comes from the default shared preferences, sending every
 * request path that matches "/dir*" to a FolderCommandHandler. The constructor builds the handler
 * registry and the connection parameters. startServer then opens a ServerSocket inside a
 * ListenerThread, which accepts each connection, binds it and hands it to a daemon WorkerThread.
 * Each worker serves requests on its connection until it closes or fails. The listener and all
 * workers share one HttpService and one HttpParams. stopServer sets the stop flag and closes the
 * socket, which ends the blocked accept.
 */
package com.torbedex.webserver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class HttpServer {
    final int listenPort;

    private static final String FOLDER_PATTERN = "/dir*";

    final HttpRequestHandlerRegistry handlerRegistry;

    final HttpParams params;

    ListenerThread listenerThread;

    public HttpServer(Context context) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);

        // The port is stored as a string preference, so a non-numeric value makes parseInt throw
        // and the constructor fail.
        listenPort = Integer.parseInt(pref.getString("prefServerPort",
                "33321"));

        // Set up request handlers
        handlerRegistry = new HttpRequestHandlerRegistry();
        // The trailing wildcard makes the handler match any request path that starts with "/dir";
        // the handler is also told the configured port.
        handlerRegistry.register(FOLDER_PATTERN, new FolderCommandHandler(
                context, listenPort));

        // Set up HTTP params
        this.params = new BasicHttpParams();
        // A 5000 ms socket timeout ends an idle connection's worker after five seconds. The socket
        // buffer is 4 MiB, the stale check is off, and TCP_NODELAY turns off Nagle batching for
        // small responses.
        this.params
                .setParameter(CoreProtocolPNames.ORIGIN_SERVER,
                        "4thLineAndroidHttpServer/1.0")
                .setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
                        5000)
                .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE,
                        4194304)
                .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK,
                        false)
                .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);
    }

    public int getListenPort() {
        return listenPort;
    }

    /**
     * Reports the port the ServerSocket actually bound, or -1 if no listener has ever been
     * created.
     */
    public int getLocalPort() {
        return (listenerThread != null) ? listenerThread
                .getActualListenPort() : -1;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpRequestHandlerRegistry getHandlerRegistry() {
        return handlerRegistry;
    }

    /**
     * If the port cannot be bound, the IOException is only printed and listenerThread keeps its
     * earlier value, so the caller gets no error.
     */
    public synchronized void startServer() {
        try {
            listenerThread = new ListenerThread(getListenPort(), getParams(),
                    getHandlerRegistry());
            listenerThread.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized with startServer so that both methods see the same listenerThread.
     */
    public synchronized void stopServer() {
        if (listenerThread != null)
            listenerThread.stopListening();
    }

    static class ListenerThread extends Thread {

        final HttpParams params;

        final ServerSocket serverSocket;

        final HttpService httpService;

        /**
         * Volatile so that the write made by stopListening on the caller's thread is seen by the
         * run loop.
         */
        private volatile boolean stopped = false;

        public ListenerThread(int port, HttpParams params,
                              HttpRequestHandlerRegistry handlerRegistry) throws IOException {
            this.params = params;
            // The socket binds here, so a port already in use fails before the thread is created.
            this.serverSocket = new ServerSocket(port);

            // The four interceptors add the Date, Server (taken from ORIGIN_SERVER),
            // content-length or transfer-encoding, and Connection headers to every response.
            BasicHttpProcessor httpproc = new BasicHttpProcessor();
            httpproc.addInterceptor(new ResponseDate());
            httpproc.addInterceptor(new ResponseServer());
            httpproc.addInterceptor(new ResponseContent());
            httpproc.addInterceptor(new ResponseConnControl());

            // Set up the HTTP service
            httpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
            httpService.setParams(params);
            httpService.setHandlerResolver(handlerRegistry);

        }

        public int getActualListenPort() {
            return this.serverSocket.getLocalPort();
        }

        @Override
        public void run() {
            // The flag is checked only between accepts; a blocked accept ends when stopListening
            // closes the socket and accept throws.
            while (!this.stopped) {
                try {
                    // Set up HTTP connection
                    Socket socket = this.serverSocket.accept();
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();

                    // A connection reset before it is bound is dropped; the server goes on.
                    try {
                        conn.bind(socket, params);
                    } catch (IOException e) {
                        socket.close();
                        continue;
                    }

                    // Start worker thread
                    Thread t = new WorkerThread(this.httpService, conn);
                    // Daemon workers do not keep the process alive after the other threads end.
                    t.setDaemon(true);
                    t.start();
                } catch (InterruptedIOException ex) {
                    // Apart from bind failures, which are skipped above, any accept error (an
                    // interrupt, a closed socket or another I/O error) ends the listener for good.
                    break;
                } catch (SocketException e) {
                    break;
                } catch (IOException e) {
                    break;
                }
            }
        }

        /**
         * The flag is set before the socket is closed, so the loop sees stopped once the close
         * breaks accept.
         */
        public void stopListening() {
            try {
                this.stopped = true;
                if (!this.serverSocket.isClosed())
                    this.serverSocket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    static class WorkerThread extends Thread {

        final HttpService httpservice;

        final HttpServerConnection conn;

        public WorkerThread(final HttpService httpservice,
                            final HttpServerConnection conn) {
            super();
            this.httpservice = httpservice;
            this.conn = conn;
        }

        @Override
        public void run() {

            // One context per connection, shared by every request served on it.
            HttpContext context = new BasicHttpContext(null);
            try {
                // Each handleRequest call serves one request, so this loop keeps a keep-alive
                // connection open until the reuse strategy or the peer closes it.
                while (!Thread.interrupted() && this.conn.isOpen()) {
                    this.httpservice.handleRequest(this.conn, context);
                }
            } catch (ConnectionClosedException ex) {
                // Reached when the client closes the connection; a SocketTimeoutException follows
                // five idle seconds because of SO_TIMEOUT.
                ex.printStackTrace();
            } catch (SocketTimeoutException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (HttpException ex) {
                // A malformed request ends this worker only; the finally block shuts the
                // connection down.
                ex.printStackTrace();
            } finally {
                try {
                    // Runs on every exit path and closes the socket without flushing pending
                    // output.
                    this.conn.shutdown();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
