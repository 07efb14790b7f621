/*
 * Service contract for SystemExternalInterface records: listing all of them, saving one from a
 * parameter map, and removing one by its service id rather than by its primary key.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.system.entity.SystemExternalInterface;

import java.util.List;

public interface SystemExternalService  extends BaseService {
    List<SystemExternalInterface> findItems();

    SystemExternalInterface saveExternalInterface(MapEx params);

    void removeExternalInterface(String serviceId);
}
