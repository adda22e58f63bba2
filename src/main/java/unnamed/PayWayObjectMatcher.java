package unnamed;

final class PayWayObjectMatcher
  implements LoginCallback
{
  private final PayWayDetail target;
  
  PayWayObjectMatcher(PayWayDetail target)
  {
    this.target = target;
  }
  
  public boolean isSameAs(LoginCallback other)
  {
    return ((PayWayDetail)other).payWayId == this.target.payWayId;
  }
}
