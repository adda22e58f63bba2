package unnamed;

final class PayWayIdMatcher
  implements LoginCallback
{
  private final int id;
  
  PayWayIdMatcher(int id)
  {
    this.id = id;
  }
  
  public boolean isSameAs(LoginCallback other)
  {
    return ((PayWayDetail)other).payWayId == this.id;
  }
}
