package ControlCenter;

/**
 * One issued game ID together with the host IP, host user and map it was issued for.
 */
public class GameIDKey {

    //ATTRIBUTE =============================================================
    private int id;
    private String ip;
    private String hostUserName;
    private String mapName;


    //METHODEN ==============================================================

    protected GameIDKey(int id, String ip, String hostUserName, String mapName) {
        this.id = id;
        this.ip = ip;
        this.hostUserName = hostUserName;
        this.mapName = mapName;
    }


    //GETTER/SETTER =========================================================

    /**
     * Verglichen mit diesem Objekt wird ermittelt, ob ip und hostUserName dieselben sind.
     *
     * @param ip  die IP
     * @param hostUserName der Spielhost
     * @return true, wenn ip und hostUserName uebereinstimmen, ansonsten false
     */
    protected boolean match(String ip, String hostUserName) {
        // Both values must match. The stored IP and host name must not be null, or this throws; a
        // null argument simply gives false.
        if(this.ip.equals(ip) && this.hostUserName.equals(hostUserName)) {
            return true;
        }
        return false;
    }

    protected int getID() {
        return id;
    }

    protected String getIP() {
        return ip;
    }

    protected String getMap() {
        return mapName;
    }

    protected String getUser() {
        return hostUserName;
    }

    @Override
    public String toString() {
        return "id: " + id + ", IP: " + ip + ", host: " + hostUserName + ", map: " + mapName;
    }

}
