/*
 * Plain data holder for one server entry; index starts at -1.
 */
package unnamed;

public final class ServerInfo{
	public int index = -1;
	public String title = null;
	public String subtitle = null;
	public String detail = null;
}
