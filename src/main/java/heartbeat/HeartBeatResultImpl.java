/*
 * Concrete HeartBeatResult holding a user agent and a list of used dates, with value-based
 * equality, hashing and a readable string form.
 */
package heartbeat;

import java.util.List;

final class HeartBeatResultImpl extends HeartBeatResult {
    private final String userAgent;
    private final List<String> usedDates;

    /**
     * Both arguments are required: a null for either throws NullPointerException with the field
     * name, so the getters never return null.
     */
    HeartBeatResultImpl(String userAgent, List<String> usedDates) {
        if (userAgent == null) {
            throw new NullPointerException("Null userAgent");
        }

        this.userAgent = userAgent;

        if (usedDates == null) {
            throw new NullPointerException("Null usedDates");
        }

        this.usedDates = usedDates;
    }

    @Override
    public List<String> getUsedDates() {
        return usedDates;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HeartBeatResult)) {
            return false;
        }
        HeartBeatResult result = (HeartBeatResult) obj;
        // Equality holds against any HeartBeatResult, read through its getters, and not only
        // against this class.
        return userAgent.equals(result.getUserAgent()) && usedDates.equals(result.getUsedDates());
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with the constant 1000003, so equal pairs always hash alike.
        return ((userAgent.hashCode() ^ 1000003) * 1000003) ^ usedDates.hashCode();
    }

    @Override
    public String toString() {
        return "HeartBeatResult{userAgent=" + userAgent + ", usedDates=" + usedDates + "}";
    }
}
