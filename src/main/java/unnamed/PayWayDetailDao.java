/*
 * Looks up and replaces PayWayDetail records in the record store named PayWayDetail, matching on
 * payWayId. Each call opens a new RecordStoreList; errors are logged and become a null result or
 * no change.
 */
package unnamed;

import java.util.Vector;

public final class PayWayDetailDao
{
  private static Logger log = Logger.getLogger("PayWayDetailDao");
  
  public static PayWayDetail getById(int payWayId)
  {
    try
    {
      RecordStoreList reSdList = new RecordStoreList(new PayWayDetail(), "PayWayDetail");
      Vector recordVec = reSdList.findEntries(new PayWayIdMatcher(payWayId));
      // When several records share the id, the first one found is returned.
      if (recordVec.size() <= 0) {
        return null;
      }
      return (PayWayDetail)recordVec.elementAt(0);
    }
    catch (Exception ex)
    {
      log.log(0, "method=getById`err=" + ex.toString());
    }
    return null;
  }
  
  public static void updateBean(PayWayDetail payWayDetail)
  {
    try
    {
      RecordStoreList reSdList = new RecordStoreList(new PayWayDetail(), "PayWayDetail");
      Vector recordVec = reSdList.findEntries(new PayWayObjectMatcher(payWayDetail));
      // Update is remove-then-add: only the first match is removed, and the bean is added even
      // when none matched, so this also inserts.
      if (recordVec.size() > 0) {
        reSdList.removeEntry((PayWayDetail)recordVec.elementAt(0));
      }
      reSdList.addEntry(payWayDetail);
    }
    catch (Exception ex)
    {
      log.log(0, "method=updateBean`err=" + ex.toString());
    }
  }
}
