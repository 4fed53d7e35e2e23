/*
 * Channel commands an Elite screen takes: step up, step down, or set directly.
 */
package evrovex.com.smartwatchbs.mod.elite;

public interface EliteView {
    public void ChUp();
    public void ChDown();
    public void setCh(int ch);
}
