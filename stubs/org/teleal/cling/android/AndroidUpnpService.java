// Stand-in for org.teleal.cling.android.AndroidUpnpService (Cling 1.x): what the binder of the
// bound AndroidUpnpServiceImpl gives.
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {
	Registry getRegistry();

	ControlPoint getControlPoint();
}
