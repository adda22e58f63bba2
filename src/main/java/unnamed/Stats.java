/*
 * Holds three int values. update sets posX to the given value and posY to the larger of that value
 * and valueA * 100.
 */
package unnamed;

public final class Stats extends ShortcutEntry {
	private int valueA;
	private int valueB;
	private int valueC;

	public final int getValueB() {
		return this.valueB;
	}

	public final void setValueB(int value) {
		this.valueB = value;
	}

	public final int getValueA() {
		return this.valueA;
	}

	public final void setValueA(int value) {
		this.valueA = value;
	}

	public final void update(int value) {
		this.setPosX(value);
		// Example: with valueA at 5 the floor is 500, so update(320) sets posY to 500 and
		// update(720) sets it to 720.
		if (value > this.valueA * 100) {
			this.setPosY(value);
		} else {
			this.setPosY(this.valueA * 100);
		}

	}

	public final int getValueC() {
		return this.valueC;
	}

	public final void setValueC(int value) {
		this.valueC = value;
	}
}
