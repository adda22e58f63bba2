package unnamed;

/** A task an NPC offers, listed in its menu (TaskOwner); active once accepted. */
public final class Slot2 {
	public int id;
	public boolean active;
}
