/*
 * Service contract for business messages. It pages and lists messages, saves one from a parameter
 * map and deletes messages by id. It also has two generation calls: generatePreviewString returns
 * text, and generateToProject returns nothing.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Page;
import io.maple.framework.system.entity.BusinessMessage;

import java.util.List;

public interface BusinessMessageService extends BaseService {

    Page findBusinessMessagePage(int pageNo,int pageSize,MapEx params);

    /**
     * The excludeSys flag leaves out the system messages.
     */
    List<BusinessMessage> findBusinessMessageList(boolean excludeSys);

    void saveBusinessMessage(MapEx params);

    void removeBusinessMessage(List<String> ids);

    String generatePreviewString();

    void generateToProject();
}
