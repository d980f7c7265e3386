/*
 * Test screen that runs a minimal HTTP listener on port 8888 inside the app, plus a button that
 * sends a request to it over the loopback address. HttpServerThread accepts connections in a loop
 * and gives each socket its own HttpResponseThread. That thread reads the request line, logs the
 * target and its parsed query, writes a fixed 200 reply, appends to the shared msgLog and shows it
 * on the UI thread. The button runs TestAsyncTask, which builds a query URL from a Hashtable and
 * posts it while a progress dialog is shown. Closing the server socket in onDestroy makes accept
 * throw, which ends the listening loop.
 */
package com.velvotro.serviscellbilgilendirme;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class TestDBWebServer extends AppCompatActivity {
    /**
     * Assigned on the server thread and closed from the UI thread in onDestroy.
     */
    ServerSocket httpServerSocket;

    TextView infoIp, infoMsg;
    /**
     * Grows by one line per handled request and is shown whole each time.
     */
    String msgLog = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_db_web_server);

        infoIp = (TextView) findViewById(R.id.infoip);
        infoMsg = (TextView) findViewById(R.id.msg);
        // getIpAddress returns one line per site-local address, so the port appears once after the
        // last line rather than next to each address.
        infoIp.setText(getIpAddress() + ":" +
                HttpServerThread.HttpServerPORT + "\n");

        Button sendRequestBtn = (Button) findViewById(R.id.sendRequestBtn);
        sendRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("param1", "123");
                params.put("param2", "321");
                // The thread-pool executor runs the task alongside other AsyncTasks rather than on
                // the default serial queue.
                new TestAsyncTask(TestDBWebServer.this, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        HttpServerThread httpServerThread = new HttpServerThread();
        httpServerThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The server thread may not have created the socket yet, hence the null check.
        if (httpServerSocket != null) {
            try {
                httpServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists every site-local address of every interface, one per line. On a SocketException, error
     * text is appended to whatever was already collected.
     */
    private String getIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface
                        .getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();

                    if (inetAddress.isSiteLocalAddress()) {
                        ip += "SiteLocalAddress: "
                                + inetAddress.getHostAddress() + "\n";
                    }

                }

            }

        } catch (SocketException e) {
            e.printStackTrace();
            ip += "Something Wrong! " + e.toString() + "\n";
        }

        return ip;
    }

    /**
     * Takes the text between the first and second '?' and splits it on '&' and then '='.
     * "isLogout?phone=1&password=2" gives {phone=1, password=2}. A pair without '=' throws inside
     * the loop, which is caught, so the pairs before it are kept and the rest dropped. A repeated
     * key keeps its last value, and values are not URL-decoded.
     */
    public static Hashtable<String, String> getQueryParams(String request) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        try {
            String[] parts = request.split("\\?");      //request ör= isLogout?phone=...&password=...
            if (parts.length > 1) {
                String query = parts[1];
                String[] pairs = query.split("&");
                for (int i = 0; i < pairs.length; i++) {
                    String[] pair = pairs[i].split("=");
                    params.put(pair[0], pair[1]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return params;
    }

    private class HttpServerThread extends Thread {
        static final int HttpServerPORT = 8888;

        @Override
        public void run() {
            Socket socket = null;

            try {
                // If binding fails, for example because the port is in use, the catch ends the
                // thread and no server runs.
                httpServerSocket = new ServerSocket(HttpServerPORT);

                // Exits only through an IOException, such as the one accept throws after onDestroy
                // closes the socket.
                while (true) {
                    socket = httpServerSocket.accept();

                    // Handing each connection to a new thread lets accept take the next client at
                    // once.
                    HttpResponseThread httpResponseThread =
                            new HttpResponseThread(
                                    socket,
                                    "Test Response");
                    httpResponseThread.start();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private class HttpResponseThread extends Thread {

        Socket socket;

        HttpResponseThread(Socket socketIN, String msgLog) {
            socket = socketIN;
        }

        @Override
        public void run() {
            try {
                BufferedReader is;
                PrintWriter os;

                String request;

                is = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String requestLine = is.readLine();
                // A request line like "GET /path?x=1 HTTP/1.1" splits into method, target and
                // version. A missing line or one with fewer than two parts closes the socket
                // without a reply.
                String[] requestParts = requestLine == null ? new String[0] : requestLine.split(" ");
                if (requestParts.length < 2) {
                    socket.close();
                    return;
                }
                request = requestParts[1];      //request ör= isLogout?phone=...&password=...
                Log.i("ServisCell Bilgi", "request="+request+" params="+getQueryParams(request));


                os = new PrintWriter(socket.getOutputStream(), true);
                // Status line, two header lines, a blank line ending the headers, then an empty
                // body line.
                os.print("HTTP/1.0 200" + "\r\n");
                os.print("Content type: text/html" + "\r\n");
                os.print("Content length: " + 0 + "\r\n");
                os.print("\r\n");
                os.print("" + "\r\n");
                os.flush();
                socket.close();

                // Each request has its own thread, so the appends are taken one at a time.
                synchronized (TestDBWebServer.this) {
                    msgLog += "Request of "
                            + request
                            + " from "
                            + socket.getInetAddress().toString() + "\n";
                }

                // TextView changes must run on the UI thread, so the updated log is posted there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        infoMsg.setText(msgLog);
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Sends the given parameters as a query string to the in-app listener while a progress dialog
     * is shown, then dismisses the dialog in onPostExecute.
     */
    public class TestAsyncTask extends AsyncTask<String, String, Boolean> {
        Activity activity;
        Hashtable<String, String> parameters;

        public TestAsyncTask(Activity activity, Hashtable<String, String> parameters) {
            this.activity = activity;
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Helper.showProgressDialog(activity,
                    activity.getString(R.string.please_wait),
                    activity.getString(R.string.logout_operations_in_progress)
            );
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String serverResponse = null;
            try {
                String urlStr = "http://127.0.0.1:8888";
                Enumeration<String> keys = parameters.keys();
                int i = 0;
                while (keys.hasMoreElements()) {
                    String name = keys.nextElement();
                    String value = parameters.get(name);
                    // The first pair is joined with '?' and later ones with '&'. Hashtable
                    // enumeration order is not insertion order, so param1=123 and param2=321 can
                    // appear in either order. Values are appended without encoding.
                    if (i == 0)
                        urlStr += ("?" + name + "=" + value);
                    else
                        urlStr += ("&" + name + "=" + value);
                    i++;
                }

                serverResponse = Helper.httpRequestPost(urlStr, new HashMap<>());
            } catch (Exception e) {
                e.printStackTrace();
                serverResponse = null;
            }
            // A failed request returns null rather than false; onPostExecute still dismisses the
            // dialog.
            if (serverResponse == null)
                return null;
            Log.d("ServisCell Bilgi", "server response=" + serverResponse);
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Helper.dismissProgressDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        private boolean parseLogoutSuccess(String jsonData) {
            try {
                JSONObject app = new JSONObject(jsonData);
                return app.getBoolean("isLogoutSuccess");
            } catch (Exception ex) {
                return false;
            }
        }
    }
}
