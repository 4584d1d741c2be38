/*
 * Holds session and user settings backed by AppHelper preference stores. load builds a snapshot,
 * but most getters reread storage on every call and overwrite the field, and most setters write
 * both the field and storage. The setters for server, session, username and password write through
 * putUserString, while their getters read through getStringPref.
 */
package ptc.sfa.new1.Classes;

public class SessionSettings {
    private boolean active;
    private int agentId;
    private String username;
    private String password;
    private String server;
    private String session;
    private long timeout;
    private int version;
    private int decimalPlaces;
    private boolean deliveryForce;
    private int companyId;

    /**
     * Username, password and company come from the current user object, while agent id, active
     * flag, server and session come from stored preferences. Failures fall back to deliveryForce
     * false, 0 decimal places and a timeout of 12000.
     */
    public static SessionSettings load() {
        SessionSettings settings = new SessionSettings();
        // -10 is returned when no agent id is stored.
        settings.agentId = AppHelper.getUserInt("idAgent", -10);
        settings.active = AppHelper.getUserBoolean("isActive", false);
        settings.server = AppHelper.getStringPref("server",null);
        settings.session = AppHelper.getStringPref("session",null);
        settings.username = AppHelper.getSessionStore().getCurrentUser().userId;
        settings.password = AppHelper.getSessionStore().getCurrentUser().userPassword;
        settings.companyId =  AppUtils.parseIntOrZero( AppHelper.getSessionStore().getCurrentUser().companyId);
        try{ settings.deliveryForce = AppHelper.isAdminUser(); }catch (Exception e){ settings.deliveryForce = false; }
        try{ settings.decimalPlaces = AppConfig2.decimalPlaces; }catch (Exception e){ settings.decimalPlaces = 0; }
        try{ settings.timeout = AppConfig2.requestTimeout; }catch (Exception e){ settings.timeout = 12000L; e.printStackTrace(); }
        return settings;
    }

    public void setDeliveryForce(boolean value){
        deliveryForce = value;
        // Stored under isDeliveryForce, but isDeliveryForce() recomputes the value from the admin
        // check instead of reading it.
        AppHelper.putUserBoolean("isDeliveryForce",value);
    }

    public int getAgentId() {
        agentId = AppHelper.getUserInt("idAgent", -10);
        return agentId;
    }

    public int getCompanyId() {
        // Reads the stored idCompany with default 0, which can differ from the value load parsed
        // from the current user.
        companyId = AppHelper.getUserInt("idCompany", 0);
        return companyId;
    }

    public void setUsername(String username){
        this.username = username;
        AppHelper.putUserString("username",username);
    }

    public String getPassword() {
        // If no password is stored, the current field value is returned unchanged.
        password = AppHelper.getStringPref("password",password);
        return password;
    }

    public String getServer() {
        server = AppHelper.getStringPref("server",null);
        return server;
    }

    public String getSession() {
        session = AppHelper.getStringPref("session",null);
        return session;
    }

    public long getTimeout() {
        // Held only in memory and set by load or setTimeout; it is never persisted.
        return timeout;
    }

    public String getUsername() {
        username = AppHelper.getStringPref("username",null);
        return username;
    }

    public int getVersion() {
        version = AppHelper.getUserInt("version", 0);
        return version;
    }

    public boolean isDeliveryForce() {
        try{ deliveryForce = AppHelper.isAdminUser(); }catch (Exception e){ deliveryForce = false; }
        return deliveryForce;
    }

    public void setTimeout(long timeout){
        this.timeout = timeout;
    }

    public void setAgentId(int value){
        agentId = value;
        AppHelper.putUserInt("idAgent",agentId);
    }

    public void setCompanyId(int value){
        companyId = value;
        AppHelper.putUserInt("idCompany",companyId);
    }

    public void setVersion(int value){
        version = value;
        AppHelper.putUserInt("version",version);
    }

    public int getDecimalPlaces() {
        // Always reread from AppConfig2, so a value saved by setDecimalPlaces is replaced on the
        // next get.
        try{ decimalPlaces = AppConfig2.decimalPlaces; }catch (Exception e){ decimalPlaces = 0; }
        return decimalPlaces;
    }

    public void setActive(boolean value){
        active = value;
        AppHelper.putUserBoolean("isActive",active);
    }

    public void setSession(String value){
        session = value;
        AppHelper.putUserString("session",session);
    }

    public boolean isActive() {
        active = AppHelper.getUserBoolean("isActive", false);
        return active;
    }

    public void setDecimalPlaces(int value){
        decimalPlaces = value;
        AppHelper.putUserInt("decimalPlaces",decimalPlaces);
    }

    public void setServer(String value){
        server = value;
        AppHelper.putUserString("server",server);
    }

    public void setPassword(String value){
        password = value;
        AppHelper.putUserString("password",password);
    }
}
