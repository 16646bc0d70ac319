/**
 * Holds one server's description (type, version, model, vendor name, session and channel limits,
 * the allow values and database type) in public fields that callers read and write directly.
 */
class Np_ServerInfo {
    public String  serverType;
    public String  serverVersion;
    public String  modelType;
    public String oemName;
    public int sessionNumber;
    public int maximumChannel;

    public int allowSmartGuard;
    public int allowPOS;
    public int allowCounting;
    public int allowEMap;
    public int dbType;


    /**
     * Text fields start empty rather than null, so toString prints "" instead of the word null for
     * unset text.
     */
    public Np_ServerInfo() {
        this.serverType = "";
        this.serverVersion = "";
        this.modelType = "";
        this.oemName = "";
        this.sessionNumber = 0;
        this.maximumChannel = 0;

        this.allowSmartGuard = 0;
        this.allowPOS = 0;
        this.allowCounting = 0;
        this.allowEMap = 0;
        this.dbType = 0;
    }

    @Override
    public  String toString() {
        // Strings are quoted and numbers are bare. For example, a fresh object gives { "", "", "",
        // "", 0, 0, 0, 0, 0, 0, 0}.
        return "{ \"" + serverType + "\", \"" + serverVersion +"\", \"" + modelType + "\", \""
                + oemName + "\", " + sessionNumber + ", "+ maximumChannel +", " + allowSmartGuard
                + ", " +  allowPOS + ", " + allowCounting + ", " + allowEMap + ", " + dbType + "}";
    }
}
