// Stands in for the game server's GM message board (客服留言): a player's tickets, their text, replies and closing.
package kingserver;

final class Help {
	static int nextTicket = 1;

	static int find(Store.Role r, int id) {
		for (int k = 0; k < r.tickets.size(); k++)
			if (r.tickets.get(k)[0] == id)
				return k;
		return -1;
	}

	static boolean handle(Conn c, Pkt p) {
		Store.Role r = c.role;
		if (r == null)
			return false;
		switch (p.type) {
		case 11526: { // list -> 11527 st 0: byte n, n x (int id, byte state 0 open/1 answered/2 closed, str title)
			Pkt a = Pkt.of(11527, 0).b(r.tickets.size());
			for (int k = 0; k < r.tickets.size(); k++) {
				String t = r.ticketText.get(k);
				a.i(r.tickets.get(k)[0]).b(r.tickets.get(k)[1]).str(t.length() > 10 ? t.substring(0, 10) : t);
			}
			c.send(a);
			return true;
		}
		case 11528: { // one ticket (type, id) -> 11529 st 0: int id, 4 bytes, byte n, n x (byte, str text, str GM note)
			p.rb();
			int k = find(r, p.ri());
			if (k < 0) {
				c.send(Pkt.of(11529, 1));
				return true;
			}
			c.send(Pkt.of(11529, 0).i(r.tickets.get(k)[0]).b(0).b(0).b(0).b(0).b(1).b(0).str(r.ticketText.get(k)).str(""));
			return true;
		}
		case 11530: { // operation (id, op, flag): op 5 closes -> 11531 st
			int k = find(r, p.ri());
			int op = p.rb();
			if (k < 0) {
				c.send(Pkt.of(11531, 1));
				return true;
			}
			if (op == 5)
				r.tickets.get(k)[1] = 2;
			else {
				r.tickets.remove(k);
				r.ticketText.remove(k);
			}
			c.send(Pkt.of(11531, 0));
			return true;
		}
		case 11532: { // new ticket (str) | (byte index, str) -> 11533 st
			if (p.data.length != (((p.data[0] & 0xFF) | (p.data[1] & 0xFF) << 8) + 3))
				p.rb();
			String text = p.rstr();
			if (text.length() == 0) {
				c.send(Pkt.of(11533, 1));
				return true;
			}
			r.tickets.add(new int[] { nextTicket++, 0 });
			r.ticketText.add(text);
			c.send(Pkt.of(11533, 0));
			return true;
		}
		case 11534: { // edit (id, str) -> 11535 st
			int k = find(r, p.ri());
			String text = p.rstr();
			if (k < 0) {
				c.send(Pkt.of(11535, 1));
				return true;
			}
			r.ticketText.set(k, text);
			c.send(Pkt.of(11535, 0));
			return true;
		}
		}
		return false;
	}
}
