/*
 * Polls an activity value from the server and confirms it once it reaches 150. The constructor
 * sends the first query. onPacket either confirms the value, which re-queries at once, or starts a
 * wait. tick counts that wait down and queries again when it runs out. The state is 0 while a
 * query is pending and 2 while waiting; state 1 never lasts past one call.
 */
package unnamed;

public final class ActivityChecker extends MenuScreen {
    private byte state;
    private int countdown = 0;

    public final void onPause() {
    }

    public final void onKey(int i) {
    }

    private void setState(byte b) {
        this.state = b;
        switch (this.state) {
            case (byte) 0:
                NetSender.queryActivity();
                return;
            case (byte) 1:
                NetSender.confirmActivity();
                // After confirming, the state drops straight back to 0 and a new query goes out.
                setState((byte) 0);
                return;
            default:
                return;
        }
    }

    public ActivityChecker() {
        setState((byte) 0);
    }

    public final void onPacket(PacketReader packetReader) {
        byte status;
        switch (packetReader.getMsgType()) {
            case 21505:
                int readInt = packetReader.readInt();
                packetReader.readShort();
                packetReader.readInt();
                if (readInt == 150) {
                    setState((byte) 1);
                    return;
                } else {
                    // Each missing point waits one minute, in milliseconds, since the log divides
                    // by 1000 for seconds: 140 gives 10 * 1000 * 60 = 600000, logged as 600. A
                    // value above 150 gives a negative countdown, so the next tick re-queries at
                    // once.
                    this.countdown = ((150 - readInt) * 1000) * 60;
                    System.out.println(new StringBuffer().append("当前活力").append(readInt).append(",等待")
                            .append(this.countdown / 1000).append("秒后再查询活力").toString());
                    setState((byte) 2);
                    return;
                }
            case 21507:
                if ((status = packetReader.getStatus()) != 0) {
                    return;
                }
                if (status == 0) {
                    packetReader.readInt();
                    packetReader.readInt();
                    packetReader.readShort();
                }
                return;
            default:
                return;
        }
    }

    public final void reload() {
    }

    public final void tick() {
        switch (this.state) {
            case (byte) 2:
                this.countdown -= TextUtil.frameDelta;
                if (this.countdown <= 0) {
                    setState((byte) 0);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
