/*
 * Connects the game to a base host or a backup host and chooses the next host when an attempt
 * fails. It hands itself to NetworkConnection.connect, so each outcome returns through onValue,
 * which forwards success to the stored listener and sends failures to retryConnect. Starting
 * through setListenerAndStart allows one fall-over to the other mode, while a direct connect
 * reports the first failure.
 */
package unnamed;

public final class ConnectionManager implements ValueListener {

    private String baseHost;
    private String backupHost;
    public NetworkConnection net;
    private ValueListener listener;
    private byte defaultMode;
    private byte mode;
    private boolean connecting;

    private static ConnectionManager instance;

    public final static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public ConnectionManager() {
        // Mode 1 selects backupHost, so setListenerAndStart tries the backup host before the base
        // host.
        defaultMode = 1;
        net = new NetworkConnection();
    }

    public final void connect(ValueListener listener, String host, int port) {
        // With connecting false, retryConnect skips the fall-over and reports 2 to the listener on
        // the first failure.
        connecting = false;
        this.listener = listener;
        connectTo(host, port, mode == 0, connecting);
    }

    public final void setListenerAndStart(ValueListener listener) {
        this.listener = listener;
        connecting = true;
        mode = defaultMode;
        connectByMode(mode);
    }

    private void connectByMode(byte mode) {
        this.mode = mode;
        connecting = true;
        if (mode == 0) {
            connectTo(baseHost, 0, true, connecting);
        } else if (mode == 1) {
            connectTo(backupHost, 0, false, connecting);
        }
    }

    private void connectTo(String host, int port, boolean isBase, boolean connecting) {
        if (isBase) {
            // E.g. a host ending in "8080" becomes baseHost + "1f90". A host shorter than four
            // characters, or whose last four characters are not an integer, makes the parse throw.
            if (!host.equals(baseHost)) {
                // the last four characters are parsed as a number and appended in hex
                int tmp = Integer.parseInt(host.substring(host.length() - 4));
                host = new StringBuffer(String.valueOf(baseHost)).append(Integer.toHexString(tmp)).toString();
            } else {
                host = new StringBuffer(String.valueOf(host)).append("2007").toString();
            }
        }
        // While GameFlags.paused is set and the link already targets this exact URL, the existing
        // connection is kept.
        if (GameFlags.paused && net.getUrl().equals(host)) {
            System.out.println("net don,t need reconnect");

            return;
        }
        net.disconnect();
        net.connect(this, host, connecting, isBase, port);
    }

    public final void setBaseHost(String s) {
        baseHost = s;
    }

    public final void setBackupHost(String s) {
        backupHost = s;
    }

    /**
     * Starting from defaultMode 1, a first failure switches to mode 0. A failure there no longer
     * matches defaultMode, so the listener gets 2 and no third attempt is made.
     */
    private void retryConnect() {
        if (connecting) {
            if (mode == defaultMode) {
                if (this.mode != 1) {
                    this.connectByMode((byte) 1);
                    return;
                }
                this.connectByMode((byte) 0);
            } else if (listener != null) {
                listener.onValue((byte) 2);
                return;
            }
        } else if (listener != null) {
            listener.onValue((byte) 2);
        }
    }

    @Override
    public final void onValue(byte success) {
        // Outcomes 1 and 2 are handled alike, and any other value is ignored.
        if (success == 0) {
            if (this.listener != null) {
                this.listener.onValue((byte) 0);
            }
            return;
        } else {
            if (2 == success) {
                retryConnect();
                return;
            } else {
                if (1 == success) {
                    this.retryConnect();
                }
            }
        }
    }

    public final void closeNet() {
        NetworkConnection.resetState();
        net.disconnect();
    }

    public final boolean isModeZero() {
        if (mode == 0) {
            return true;
        }
        return false;
    }

    public final void reset() {
        NetworkThread.clearQueue();
        net.running = false;
        closeNet();
    }
}
