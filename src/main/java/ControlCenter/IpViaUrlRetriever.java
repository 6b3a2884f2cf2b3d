/*
 * Runs in the background to find this machine's IP: it reads the first line returned by a
 * configured URL and passes it to settlersLobby.setIp. Candidate URLs come from the config paths
 * url/ip[1], url/ip[2] and so on.
 */
package ControlCenter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class IpViaUrlRetriever extends Thread {

    private SettlersLobby settlersLobby;

    String ip = null;


    public IpViaUrlRetriever(SettlersLobby settlersLobby) {
        this.settlersLobby = settlersLobby;
    }

    private void tryToInitIP() {
        int i=1;
        // Only a timeout moves on to the next URL; a success, a missing URL or any other exception
        // ends the loop through the break.
        while(ip == null && !isInterrupted()) {
            try {
                String url = settlersLobby.getXmlConfig().getByPath("url/ip[" + Integer.toString(i) + "]", settlersLobby.getDefaultConfig());
                if(url!=null) {
                    initIP(url);
                }
            }
            catch (SocketTimeoutException ste) {
                i++;
                continue;
            }
            catch (Exception e) {
                Log.output("Fehler beim Initialisieren der IP: " + e.getMessage());
            }
            break;
        }
        // An interrupt during the request suppresses the result, so no IP is set.
        if(ip!=null && !isInterrupted()) {
            Log.output("IP via URL: " + ip);
            settlersLobby.setIp(ip);
        }
    }

    private void initIP(String url) throws Exception {
        URL u = new URL(url);
        URLConnection con = u.openConnection();
        // without a time limit a server that never answers would keep the next URLs from being tried
        int timeOut = settlersLobby.config.getTimeOutAsInt() * 1000;
        con.setConnectTimeout(timeOut);
        con.setReadTimeout(timeOut);

        try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
            // If the response is empty, readLine returns null and ip stays unset.
            ip = in.readLine();
        }
    }

    public void run() {
        tryToInitIP();
    }

}
