package ptc.sfa.new1.Classes;

/**
 * The settings handed to the companion sender app (ptc.sender) by the "ptc.sender.classes.pref"
 * broadcast: who is logged in, where the server is and how often to send.
 */
public class SenderConfig {
    private static SenderConfig instance;

    private int idAgent;
    private int idCompany;
    private boolean active;
    private String server;
    private String session;
    private int version;
    private String username;
    private String password;
    private long updateInterval;
    private int decimalPlaces;
    private boolean deliveryForce;

    public static synchronized SenderConfig getInstance() {
        if (instance == null) {
            instance = new SenderConfig();
        }
        return instance;
    }

    public int getIdAgent() { return idAgent; }
    public void setIdAgent(int idAgent) { this.idAgent = idAgent; }
    public int getIdCompany() { return idCompany; }
    public void setIdCompany(int idCompany) { this.idCompany = idCompany; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public String getServer() { return server; }
    public void setServer(String server) { this.server = server; }
    public String getSession() { return session; }
    public void setSession(String session) { this.session = session; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public long getUpdateInterval() { return updateInterval; }
    public void setUpdateInterval(long updateInterval) { this.updateInterval = updateInterval; }
    public int getDecimalPlaces() { return decimalPlaces; }
    public void setDecimalPlaces(int decimalPlaces) { this.decimalPlaces = decimalPlaces; }
    public boolean isDeliveryForce() { return deliveryForce; }
    public void setDeliveryForce(boolean deliveryForce) { this.deliveryForce = deliveryForce; }
}
