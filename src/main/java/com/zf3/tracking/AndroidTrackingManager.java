package com.zf3.tracking;

import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;

public class AndroidTrackingManager {

    /**
     * The engine constructs the manager: it starts loading the advertising id for the game
     * activity and registers the loader where the queries below look it up.
     */
    public AndroidTrackingManager() {
        ServiceLocator.instance().set(AndroidAdIdLoader.class, new AndroidAdIdLoader(ServiceLocator.instance().getActivity()));
    }

    /**
     * Reports false while the loader is missing or not ready, so tracking stays off until the info
     * arrives.
     */
    public boolean isTrackingAllowed() {
        AndroidAdIdLoader adIdLoader = ServiceLocator.instance().get(AndroidAdIdLoader.class);
        if (adIdLoader == null || !adIdLoader.isInfoReady()) {
            ZLog.w("AndroidTrackingManager", "Tracking info is not ready yet or is not available at all.");
            return false;
        }
        return !adIdLoader.isAdTrackingLimited();
    }

    public String identifierForAdvertising() {
        AndroidAdIdLoader adIdLoader = ServiceLocator.instance().get(AndroidAdIdLoader.class);
        if (adIdLoader == null || !adIdLoader.isInfoReady()) {
            ZLog.w("AndroidTrackingManager", "Tracking info is not ready yet or is not available at all.");
            // Returns an empty string, not null, until the loader reports ready.
            return "";
        }
        return adIdLoader.getAdId();
    }

}
