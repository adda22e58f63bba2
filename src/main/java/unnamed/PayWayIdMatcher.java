/*
 * Record matcher accepting a PayWayDetail whose payWayId equals the given id.
 */
package unnamed;

final class PayWayIdMatcher
  implements RecordMatcher
{
  private final int id;
  
  PayWayIdMatcher(int id)
  {
    this.id = id;
  }
  
  public boolean isSameAs(RecordBean other)
  {
    return ((PayWayDetail)other).payWayId == this.id;
  }
}
