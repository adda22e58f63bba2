/*
 * Keeps a login history in the LoginHis record store. Every read reloads all records and sorts
 * them newest first, so index 0 is the latest login and per-type lists are in recency order.
 * addHistory stamps the current time and replaces any stored record with the same name and type.
 * Otherwise it drops the oldest record of that type once five are stored, then adds the new one.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

public final class LoginHistory {
    private static Logger errorLog = Logger.getLogger("LoginHisDao");
    public static SdkSession historyStore = new SdkSession();
    private static ByteTag beanCache = new ByteTag();

    public static LoginData getLastLogin() {
        try {
            Vector sortedBeans;
            // An empty store and a failed load both give null.
            if ((sortedBeans = loadSortedBeans()) == null || sortedBeans.size() <= 0) {
                return null;
            }
            return (LoginData) sortedBeans.elementAt(0);
        } catch (Exception e) {
            e.printStackTrace();
            errorLog.log(0, "method=lastBean`err=" + e.toString());
            return null;
        }
    }

    public static LoginData getFirstByType(int type) {
        Vector beans;
        if ((beans = getBeansByType(type)) != null && beans.size() > 0) {
            return (LoginData) beans.elementAt(0);
        }
        return null;
    }

    public static Vector getBeansByType(int type) {
        Vector sortedBeans;
        // Null only when loading failed; an empty store gives an empty Vector.
        if ((sortedBeans = loadSortedBeans()) == null) {
            return null;
        } else {
            Vector beans = new Vector();

            for (int i = 0; i < sortedBeans.size(); i++) {
                LoginData bean;
                if ((bean = (LoginData) sortedBeans.elementAt(i)).type == type) {
                    beans.addElement(bean);
                }
            }

            return beans;
        }
    }

    // Insertion sort, most recent timestamp first
    private static Vector loadSortedBeans() {
        try {
            RecordStoreList entries;
            entries = new RecordStoreList(new LoginData(), "LoginHis");

            for (int i = 1; i < entries.entries.size(); i++) {
                RecordBean hisBean = (RecordBean) entries.entries.elementAt(i);
                Integer beanId = (Integer) entries.recordIds.elementAt(i);

                // Each shift moves entries and recordIds together so ids stay paired with their
                // beans, and the strict < keeps equal timestamps in store order. Example:
                // timestamps [10, 30, 20] become [30, 10, 20] after i=1 and [30, 20, 10] after
                // i=2.
                for (int j = i; j > 0
                        && ((LoginData) entries.entries.elementAt(j - 1)).timestamp < ((LoginData) hisBean).timestamp;
                        j--) {
                    entries.entries.setElementAt(entries.entries.elementAt(j - 1), j);
                    entries.recordIds.setElementAt(entries.recordIds.elementAt(j - 1), j);
                    entries.entries.setElementAt(hisBean, j - 1);
                    entries.recordIds.setElementAt(beanId, j - 1);
                }
            }

            return entries.entries;
        } catch (Exception e) {
            errorLog.log(0, "method=rawBeanLst`err=" + e.toString());
            return null;
        }
    }

    public static void addHistory(LoginData his) {
        if (his == null) {
            return;
        }
        // The time is stamped before matching, so a repeat login moves that record to the front.
        his.timestamp = Calendar.getInstance().getTime().getTime();

        try {
            RecordStoreList entries;
            Vector matches;
            // A record with the same name and type already exists: it is replaced and does not
            // count against the per-type limit.
            if ((matches = (entries = new RecordStoreList(new LoginData(), "LoginHis"))
                    .findEntries(new LoginHisMatcher(his))).size() > 0) {
                entries.removeEntry((LoginData) matches.elementAt(0));
                entries.addEntry(his);
                return;
            }
            Vector beans;
            // beans is newest first, so the last element is the oldest of this type.
            if ((beans = getBeansByType(his.type)).size() >= 5) {
                entries.removeEntry((RecordBean) beans.elementAt(beans.size() - 1));
            }

            entries.addEntry(his);
        } catch (Exception e) {
            e.printStackTrace();
            errorLog.log(0, "method=addHis`err=" + e.toString());
        }
    }
}
