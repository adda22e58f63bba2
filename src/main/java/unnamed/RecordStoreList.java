/*
 * Keeps an in-memory copy of one RMS record store in two parallel Vectors: entries holds the
 * decoded beans and recordIds the matching record ids at the same index. The constructor opens or
 * creates the store and loads every record by decoding it into the owner bean and storing a copy.
 * addEntry and removeEntry change the store first and then both Vectors, so the two lists stay in
 * step, while findEntries searches only the in-memory list. Checked exceptions are turned into
 * messages and rethrown without a throws clause through sneakyThrow.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreList {
    private String storeName;
    private RecordStore recordStore;
    public Vector entries;
    public Vector recordIds;
    /**
     * Used both as the decoder for each loaded record and as the source of the copies kept in
     * entries.
     */
    private RecordBean owner;

    public RecordStoreList(RecordBean callback, String name) {
        try {
            try {
                this.owner = callback;
                storeName = name;
                entries = new Vector();
                recordIds = new Vector();
                // The second argument true creates the store if it does not exist.
                recordStore = RecordStore.openRecordStore(storeName, true);
                loadRecords();
            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
                throw cnfe;
            } catch (RecordStoreFullException rsfe) {
                rsfe.printStackTrace();
                throw new Exception("Database is full");
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
                throw new Exception("Database exception");
            } catch (InstantiationException ie) {
                ie.printStackTrace();
                throw new Exception("Class cast exception");
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
                throw new Exception("Class cast exception");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Throwable thrown) {
            // The throw in front of the call lets the compiler see that this branch ends;
            // sneakyThrow itself never returns.
            throw sneakyThrow(thrown);
        }
    }

    private void loadRecords() throws RecordStoreException, ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        // Null filter and comparator with keepUpdated false give every record once, in no set
        // order.
        RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
        if (re == null) {
            return;
        }
        if (recordStore.getNumRecords() > 0) {
            // The loop runs getNumRecords times; a record that fails to read or decode is skipped
            // with continue, but its pass still counts.
            for (int i = 0; i < recordStore.getNumRecords(); i++) {
                int recordId = 0;
                try {
                    recordId = re.nextRecordId();
                    byte[] data = recordStore.getRecord(recordId);
                    owner.setBytes(data);
                } catch (Exception ee) {
                    continue;
                }
                // owner is reloaded on each pass, so the value kept is owner.copy() rather than
                // owner itself.
                RecordBean entry = owner.copy();
                recordIds.addElement(new Integer(recordId));
                entries.addElement(entry);
            }
        }
        re.destroy();
    }

    public final void addEntry(RecordBean entry) {
        try {
            byte[] data = entry.getBytes();
            try {
                // The Vectors are only updated once the store accepts the record, so a failed add
                // leaves both lists unchanged.
                int recordId = recordStore.addRecord(data, 0, data.length);
                recordIds.addElement(new Integer(recordId));
                entries.addElement(entry);
            } catch (RecordStoreNotOpenException rsnoe) {
                throw new Exception("Database is not open yet");
            } catch (RecordStoreFullException rsfe) {
                throw new Exception("Database is full");
            } catch (RecordStoreException rse) {
                throw new Exception("Database exception");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void removeEntry(RecordBean entry) {
        try {
            int recordIndex = -1;

            // Matches with equals and removes only the first match; with no match nothing happens
            // and the store is untouched.
            for (int i = 0; i < this.entries.size(); i++) {
                if (this.entries.elementAt(i).equals(entry)) {
                    recordIndex = i;
                    break;
                }
            }

            int idx = recordIndex;
            if (recordIndex >= 0) {
                int recordId = ((Integer) recordIds.elementAt(idx)).intValue();
                try {
                    recordStore.deleteRecord(recordId);
                    entries.removeElementAt(idx);
                    recordIds.removeElementAt(idx);
                } catch (RecordStoreNotOpenException rsnoe) {
                    throw new Exception("Database is full");
                } catch (InvalidRecordIDException irie) {
                    throw new Exception("Database exception");
                } catch (RecordStoreException rse) {
                    throw new Exception("Database exception");
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a new Vector holding the same bean objects as entries, empty when nothing matches;
     * the store itself is not read.
     */
    public final Vector findEntries(RecordMatcher entry) {
        Vector results = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            RecordBean current = (RecordBean) entries.elementAt(i);
            if (entry.isSameAs(current)) {
                results.addElement(current);
            }
        }
        return results;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
