package unnamed;

/** What the map scene keeps of a pending trade or invitation: the choice list shown for it and its flag. */
public final class TradeState {
	public static byte kind;
	private ChoiceList current;
	public int flag;
	public String inviter;

	public final ChoiceList getCurrent() {
		return this.current;
	}

	public final void restore(ChoiceList list) {
		this.current = list;
	}

	public final void reset() {
		this.current = null;
		this.flag = 0;
		this.inviter = null;
	}

	/** 8978 type 2: an invitation from inviter with the given flag. */
	public final void setInvitation(int flag, String inviter) {
		this.flag = flag;
		this.inviter = inviter;
	}
}
