package unnamed;

/** The race (country), job and gender of the player's own role, as message 8449 sends them. */
public final class Appearance {
	private byte race;
	private byte job;
	private byte gender;

	public final byte getRace() {
		return this.race;
	}

	public final void setRace(byte race) {
		this.race = race;
	}

	public final byte getJob() {
		return this.job;
	}

	public final void setJob(byte job) {
		this.job = job;
	}

	public final byte getGender() {
		return this.gender;
	}

	public final void setGender(byte gender) {
		this.gender = gender;
	}
}
