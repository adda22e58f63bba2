/*
 * Treats two login records as the same when both name and type are equal; LoginHistory uses this
 * to find a record to replace.
 */
package unnamed;

final class LoginHisMatcher implements RecordMatcher {
    private final LoginData target;

    LoginHisMatcher(LoginData target) {
        this.target = target;
    }

    public boolean isSameAs(RecordBean entry) {
        LoginData entity = (LoginData) entry;
        return entity.name.equals(target.name) && entity.type == target.type;
    }
}
