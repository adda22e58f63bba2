/*
 * Plain holder for a name, a level and a Vector of members.
 */
package unnamed;

import java.util.Vector;

public final class GroupInfo {
    
    public Vector members;
    
    
    public String name;
    
    public int level;
}
