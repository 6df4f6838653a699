package inapppurchases;

/**
 * Stand-in for the app's billing helper (absent here): the answer of a status query.
 */
public class IabStatusData {
    public boolean isPro;
    public boolean adsOff;
    public boolean requestError;

    public IabStatusData(boolean isPro, boolean adsOff, boolean requestError) {
        this.isPro = isPro;
        this.adsOff = adsOff;
        this.requestError = requestError;
    }
}
