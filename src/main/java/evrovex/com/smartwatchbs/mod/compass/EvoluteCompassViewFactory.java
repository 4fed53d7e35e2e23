/*
 * Chooses which compass view to build from the device version command.
 */
package evrovex.com.smartwatchbs.mod.compass;

import android.app.Activity;

import com.model.Comando;

public class EvoluteCompassViewFactory {

	public static EvoluteCompassView getEvoluteCompassView(Activity c,Comando v) {

		// PLUS, ELITE and NORMALE all share the Plus view. Any version not listed here returns
		// null, so callers must check for it.
		if (v.equals(Comando.VER_PLUS) || v.equals(Comando.VER_ELITE) || v.equals(Comando.VER_NORMALE)) {
			return new PlusEvoluteCompassView(c);
		}else if (v.equals(Comando.VER_FALCO)) {
			return new FalcoEvoluteCompassView(c);
		}else {
			return null;
		}

	}

}
