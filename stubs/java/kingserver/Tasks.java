// Stands in for the game server's quest service: the tasks an NPC offers, accepting, abandoning and handing in, and the quest log.
package kingserver;

final class Tasks {
	static boolean handle(Conn c, Pkt p) {
		return false;
	}
}
