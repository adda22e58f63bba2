/*
 * Reads every contact list the device's PIM API reports, opening each one read-only and walking
 * its contacts, then hands one string to a listener set beforehand. For each contact it reads
 * field 105 and field 115 at index 0. Only field 115 of the last contact read is kept. Any
 * exception inside the loop replaces the result with null.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public final class ContactScanner {
    private InvitePhonePage listener;

    public final void readContacts() {
        Enumeration items;
        ContactList list;
        Contact contact;
        String errorMsg = "";
        String[] pimLists = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
        try {
            for (int i = 0; i < pimLists.length; i++) {
                list = (ContactList) PIM.getInstance().openPIMList(
                        PIM.CONTACT_LIST, PIM.READ_ONLY, pimLists[i]);
                items = list.items();
                while (items.hasMoreElements()) {
                    contact = (Contact) items.nextElement();
                    contact.getString(105, 0);
                    errorMsg = contact.getString(115, 0);
                }
                list.close();
            }
        } catch (Exception e) {
            errorMsg = null;
            e.printStackTrace();
        }
        // Without a listener the scan still runs and its result is dropped.
        if (listener != null) {
            listener.onSearchResult(errorMsg);
        }
    }

    public final void setListener(InvitePhonePage listener) {
        this.listener = listener;
    }
}
