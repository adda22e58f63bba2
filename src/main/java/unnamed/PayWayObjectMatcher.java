/*
 * Matches stored PayWayDetail records against a target by payWayId alone, ignoring its other
 * fields.
 */
package unnamed;

final class PayWayObjectMatcher
  implements RecordMatcher
{
  private final PayWayDetail target;
  
  PayWayObjectMatcher(PayWayDetail target)
  {
    this.target = target;
  }
  
  public boolean isSameAs(RecordBean other)
  {
    return ((PayWayDetail)other).payWayId == this.target.payWayId;
  }
}
