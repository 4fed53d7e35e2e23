/*
 * Two callbacks: one for a change tied to a channel id, and one for a change with no id.
 */
package evrovex.com.smartwatchbs.utils.param;

import com.model.Parametro;

public interface ParametroChangeObserver {
    public void onParametroChangeCh(Parametro p, int id, Object o);
    public void onParametroChangeLoc(Parametro p, Object o);
}
