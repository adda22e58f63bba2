/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim.PIM), which microemu-jsr-75 does not serve.
 * Only the members the game's ContactScanner calls. The phone's one contact list is read from a small UTF-8 text file,
 * one contact a line "<name>\t<number>", named by the system property "pim.contacts" (default "contacts.txt" in the
 * working directory); a missing file is an empty list.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final String LIST_NAME = "Contacts";
    private static PIM instance;

    public static PIM getInstance() {
        if (instance == null) {
            instance = new PIM();
        }
        return instance;
    }

    public String[] listPIMLists(int pimListType) {
        if (pimListType != CONTACT_LIST) {
            return new String[0];
        }
        return new String[] {LIST_NAME};
    }

    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        if (pimListType != CONTACT_LIST || !LIST_NAME.equals(name)) {
            throw new PIMException("no such list: " + name);
        }
        Vector contacts = new Vector();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    new FileInputStream(System.getProperty("pim.contacts", "contacts.txt")), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    int tab = line.indexOf('\t');
                    if (tab > 0) {
                        contacts.addElement(new FileContact(line.substring(0, tab), line.substring(tab + 1).trim()));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // no file: an empty list
        }
        return new FileContactList(contacts);
    }

    static final class FileContactList implements ContactList {
        private Vector contacts;

        FileContactList(Vector contacts) {
            this.contacts = contacts;
        }

        public Enumeration items() throws PIMException {
            if (contacts == null) {
                throw new PIMException("list closed");
            }
            return contacts.elements();
        }

        public void close() throws PIMException {
            contacts = null;
        }
    }

    static final class FileContact implements Contact {
        private final String name;
        private final String tel;

        FileContact(String name, String tel) {
            this.name = name;
            this.tel = tel;
        }

        public String getString(int field, int index) {
            if (index != 0) {
                throw new IndexOutOfBoundsException("index " + index);
            }
            if (field == FORMATTED_NAME) {
                return name;
            }
            if (field == TEL) {
                return tel;
            }
            throw new IllegalArgumentException("field " + field);
        }
    }
}
