/*
 * Decides whether an automatic action should fire by scanning rule tables on
 * SkillAiLoader.instance, which are parallel arrays indexed alike, and checking the shortcut slots
 * they name in GameContext. Each try method walks its table in order, and the first entry whose
 * slot is usable and whose conditions pass wins. That entry is sent through
 * GameControl.useItemSlot, or in tryAutoUseList possibly through castSkill. Some methods return
 * true when their table is null, so a missing rule set blocks nothing; the others return false.
 * Name conditions compare against the ItemEntry names in element 1 of an effect-list array.
 */
package unnamed;

import java.util.Vector;

import com.evrabex.king.Control.GameControl;

public final class AutoActionChecker {
	/**
	 * Fires the first tier whose slot is usable, whose HP percentage is at or below tierScores[i],
	 * and whose name is absent from the card's second effect list. The percentage uses integer
	 * division, so 45 of 120 HP gives 45*100/120 = 37, which passes a tier score of 40 but not one
	 * of 30.
	 */
	public final boolean tryUseItem(Card card) {
		if (SkillAiLoader.instance.tierValues == null) {
			return false;
		} else {
			for (int i = 0; i < SkillAiLoader.instance.tierValues.length; ++i) {
				if (this.canUse(SkillAiLoader.instance.tierValues[i]) && (SkillAiLoader.instance.tierScores == null || card.getHp() * 100 / card.getMaxHp() <= SkillAiLoader.instance.tierScores[i]) && (SkillAiLoader.instance.tierNames == null || isNameAbsent(card.getEffectLists()[1], SkillAiLoader.instance.tierNames[i]))) {
					this.requestAction(SkillAiLoader.instance.tierValues[i]);
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Picks the first altNames entry that is not on the card's effect list, then fires the
	 * altLevels slot at that index only if it is usable. Unlike tryUseItem, it does not move on to
	 * later entries when that slot is unusable. A null effect-list array counts as a match at
	 * index 0.
	 */
	public final boolean tryAutoSelect(Card card) {
		boolean found = false;
		if (SkillAiLoader.instance.altNames == null) {
			return true;
		} else {
			Vector[] lists = card.getEffectLists();

			int i;
			for (i = 0; i < SkillAiLoader.instance.altNames.length; ++i) {
				if (lists == null) {
					found = true;
					break;
				}

				if (isNameAbsent(lists[1], SkillAiLoader.instance.altNames[i])) {
					found = true;
					break;
				}
			}

			// When the loop ends without a match, i equals the array length, but found is false,
			// so the altLevels lookup is short-circuited.
			if (found && this.canUse(SkillAiLoader.instance.altLevels[i])) {
				this.requestAction(SkillAiLoader.instance.altLevels[i]);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Same scheme as tryAutoSelect, but it checks the player's own effect lists from GameContext
	 * against buffNames and fires powerValues[i].
	 */
	public final boolean tryAutoStart() {
		boolean found = false;
		if (SkillAiLoader.instance.buffNames == null) {
			return true;
		} else {
			Vector[] lists = GameContext.getInstance().getEffectLists();

			int i;
			for (i = 0; i < SkillAiLoader.instance.buffNames.length; ++i) {
				if (lists == null) {
					found = true;
					break;
				}

				if (isNameAbsent(lists[1], SkillAiLoader.instance.buffNames[i])) {
					found = true;
					break;
				}
			}

			if (found && this.canUse(SkillAiLoader.instance.powerValues[i])) {
				this.requestAction(SkillAiLoader.instance.powerValues[i]);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Chooses which slot list to try. slotOneLevels wins outright when present. Otherwise
	 * secondaryCounts is used once a second party member is within 300 Manhattan distance of the
	 * player, else primaryCounts.
	 */
	public final boolean tryAutoMove() {
		byte nearbyCount = 0;
		if (SkillAiLoader.instance.slotOneLevels == null && SkillAiLoader.instance.primaryCounts == null && SkillAiLoader.instance.secondaryCounts == null) {
			return true;
		} else if (SkillAiLoader.instance.slotOneLevels != null) {
			return this.tryAutoUseList(SkillAiLoader.instance.slotOneLevels);
		} else {
			if (GameContext.getInstance().getPartySize() > 1) {
				int index = 0;

				while (true) {
					if (index >= GameContext.getInstance().getPartySize()) {
						break;
					}

					short spriteId = GameContext.getInstance().getPartyMember((short) index);
					MonsterSprite monster = (MonsterSprite) SpriteManager.getInstance().getSprite(spriteId);
					if (monster != null) {
						int distance = Math.abs(monster.posX - GameContext.getInstance().posX) + Math.abs(monster.posY - GameContext.getInstance().posY);
						if (distance < 300) {
							// The first nearby member only sets the counter and the second
							// triggers secondaryCounts. For example, members at distances 120 and
							// 250 both qualify, so the second returns early; with secondaryCounts
							// null the scan simply continues.
							if (nearbyCount == 0) {
								nearbyCount = 1;
							} else if (SkillAiLoader.instance.secondaryCounts != null) {
								return this.tryAutoUseList(SkillAiLoader.instance.secondaryCounts);
							}
						}
					}

					++index;
				}
			}

			if (SkillAiLoader.instance.primaryCounts != null) {
				return this.tryAutoUseList(SkillAiLoader.instance.primaryCounts);
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns -1 when nothing fires, otherwise the larger of the fired slot's player posX/posY
	 * pair. If the first usable slot's skill name is already on the player's effect list, the
	 * method gives up with -1 instead of trying later entries.
	 */
	public final int tryAutoPick() {
		if (SkillAiLoader.instance.durations == null) {
			return -1;
		} else {
			for (int i = 0; i < SkillAiLoader.instance.durations.length; ++i) {
				if (this.canUse(SkillAiLoader.instance.durations[i])) {
					if (SkillAiLoader.instance.skillNames != null && !isNameAbsent(GameContext.getInstance().getEffectLists()[1], SkillAiLoader.instance.skillNames[i])) {
						return -1;
					}

					this.requestAction(SkillAiLoader.instance.durations[i]);
					SkillSlot slot = (SkillSlot) GameContext.getInstance().getShortcut(SkillAiLoader.instance.durations[i]);
					return slot.player.posX > slot.player.posY ? slot.player.posX : slot.player.posY;
				}
			}

			return -1;
		}
	}

	private boolean canUse(byte slotId) {
		// A slot is usable when getPosX() is zero or below and it is visible.
		return GameContext.getInstance().getShortcut(slotId).getPosX() <= 0 && GameContext.getInstance().getShortcut(slotId).isVisible();
	}

	private boolean isNotBusy(byte slotId) {
		// Unlike canUse, this casts the shortcut to Stats and ignores visibility.
		return ((Stats) GameContext.getInstance().getShortcut(slotId)).getValueC() <= 0;
	}

	/**
	 * Fires the first chanceValues slot whose threshold is at least value, or any slot when
	 * thresholdValues is null, and whose getValueC() is not positive. tryUseSkill below does the
	 * same with cooldownValues and extraValues.
	 */
	public final boolean tryUseTool(int value) {
		if (SkillAiLoader.instance.chanceValues == null) {
			return false;
		} else {
			for (int i = 0; i < SkillAiLoader.instance.chanceValues.length; ++i) {
				if ((SkillAiLoader.instance.thresholdValues == null || value <= SkillAiLoader.instance.thresholdValues[i]) && this.isNotBusy(SkillAiLoader.instance.chanceValues[i])) {
					this.requestAction(SkillAiLoader.instance.chanceValues[i]);
					return true;
				}
			}

			return false;
		}
	}

	public final boolean tryUseSkill(int value) {
		if (SkillAiLoader.instance.cooldownValues == null) {
			return false;
		} else {
			for (int i = 0; i < SkillAiLoader.instance.cooldownValues.length; ++i) {
				if ((SkillAiLoader.instance.extraValues == null || value <= SkillAiLoader.instance.extraValues[i]) && this.isNotBusy(SkillAiLoader.instance.cooldownValues[i])) {
					this.requestAction(SkillAiLoader.instance.cooldownValues[i]);
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Returns true only when both arguments are non-null and no entry's name equals name. A null
	 * list or null name yields false, which callers treat the same as the name being present.
	 */
	private static boolean isNameAbsent(Vector entries, String name) {
		if (entries != null && name != null) {
			int i = 0;

			while (true) {
				if (i >= entries.size()) {
					return true;
				}

				if (((ItemEntry) entries.elementAt(i)).name.equals(name)) {
					break;
				}
				++i;
			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * Acts on the first usable slot. When the larger of its player posX/posY is positive it goes
	 * through requestAction, otherwise castSkill is called directly; either way the method reports
	 * true.
	 */
	private boolean tryAutoUseList(byte[] slotIds) {
		for (int i = 0; i < slotIds.length; ++i) {
			if (this.canUse(slotIds[i])) {
				SkillSlot slot = (SkillSlot) GameContext.getInstance().getShortcut(slotIds[i]);
				if ((slot.player.posX > slot.player.posY ? slot.player.posX : slot.player.posY) > 0) {
					this.requestAction(slotIds[i]);
				} else {
					GameContext.getInstance().castSkill(slotIds[i]);
				}

				return true;
			}
		}

		return false;
	}

	private void requestAction(int slotId) {
		GameControl.getInstance().useItemSlot(true, slotId);
	}
}
