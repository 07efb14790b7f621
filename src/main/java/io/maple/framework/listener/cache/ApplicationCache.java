/*
 * Holds two process-wide static slots, an incident handler and a session resolver, both null until
 * other code assigns them.
 */
package io.maple.framework.listener.cache;

import io.maple.framework.core.handler.SystemIncidentHandler;
import io.maple.framework.core.session.ApplicationSessionResolver;

public abstract class ApplicationCache {


    public static SystemIncidentHandler SYSTEM_INCIDENT_HANDLER = null;

    public static ApplicationSessionResolver APPLICATION_SESSION_RESOLVER = null;

}
