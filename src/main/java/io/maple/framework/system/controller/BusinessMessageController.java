/*
 * Serves the business message pages: a paged list, an edit dialog, saving, batch removal, a cache
 * rebuild, and preview or project generation. Each endpoint delegates to BusinessMessageService,
 * or to KitAppCacheManager for the cache, and returns either data or the base class's success
 * response.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.system.entity.BusinessMessage;
import io.maple.framework.system.service.BusinessMessageService;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("prototype")
@RequestMapping("/sys/business/message")
public class BusinessMessageController extends FreemarkerBaseController {
    @Autowired
    private BusinessMessageService businessMessageService;

    @ResponseBody
    @RequestMapping("/fetchBusinessMessagePager")
    public Object fetchBusinessMessagePager(int pageNow, int pageSize) {
        // requestMapEx() passes the request's filter fields along with the paging numbers.
        return businessMessageService.findBusinessMessagePage(pageNow, pageSize, requestMapEx());
    }

    @RequestMapping("/entry")
    public String entry(String id) {
        MapEx data = new MapEx();
        // An existing message loads its stored data by id. A new one only gets a default creator
        // name filled in.
        if (StringUtil.isNotBlank(id)) {
            data = businessMessageService.findDataById(BusinessMessage.class, id);
        } else {
            data.set(BusinessMessage.CREATE_BY, getDefaultCreatorName());
        }
        addFormData(data);
        return executeDialog("/sys/expection/businessExceptionDialog.ftl");
    }

    @ResponseBody
    @RequestMapping("/saveBusinessMessage")
    public Object saveBusinessMessage() {
        businessMessageService.saveBusinessMessage(getData());
        return responseSuccess();
    }

    @ResponseBody
    @RequestMapping("/removeBusinessMessages")
    public Object removeBusinessMessages() {
        // Every id that requestIdList() reads from the request is removed in a single service
        // call.
        businessMessageService.removeBusinessMessage(requestIdList());
        return responseSuccess();
    }

    @ResponseBody
    @RequestMapping("/rebuildCache")
    public Object rebuildCache() {
        // The cache is rebuilt only when this endpoint is called; saving or removing messages here
        // does not trigger it.
        KitAppCacheManager.reuildBusinessMessageCache();
        return responseSuccess();
    }

    @ResponseBody
    @RequestMapping("/generatePreview")
    public Object generatePreview() {
        // Returns the generated text under "responseString" for preview; generateToProject does
        // the generation without returning any text.
        return MapEx.create("responseString", businessMessageService.generatePreviewString());
    }

    @ResponseBody
    @RequestMapping("/generateToProject")
    public Object generateToProject() {
        businessMessageService.generateToProject();
        return responseSuccess();
    }

    /**
     * Uses the server's host name. If the lookup throws, machineName stays "" and the user.name
     * system property is returned instead, and the same happens when the host name is empty.
     */
    private String getDefaultCreatorName() {
        String machineName = "";
        try {
            machineName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException exp) {
            exp.printStackTrace();
        }
        if (machineName.length() > 0) {
            return machineName;
        }
        return System.getProperty("user.name");
    }
}
