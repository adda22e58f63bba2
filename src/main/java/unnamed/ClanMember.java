package unnamed;

/** A corps as shown to a player who applies to it (message 14375): its id, name, level, size and description. */
public final class ClanMember {
	private ObjectId id;
	private String name;
	private short level;
	private short memberCount;
	private short memberLimit;
	private String description;

	public final ObjectId getId() {
		return this.id;
	}

	public final void setId(ObjectId id) {
		this.id = id;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final short getLevel() {
		return this.level;
	}

	public final void setLevel(short level) {
		this.level = level;
	}

	public final short getMemberCount() {
		return this.memberCount;
	}

	public final void setMemberCount(short memberCount) {
		this.memberCount = memberCount;
	}

	public final short getMemberLimit() {
		return this.memberLimit;
	}

	public final void setMemberLimit(short memberLimit) {
		this.memberLimit = memberLimit;
	}

	public final String getDescription() {
		return this.description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}
}
