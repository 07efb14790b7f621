/*
 * Serves any Freemarker screen named by the __t__ request parameter. It gathers the remaining
 * parameters, exposes them to both page JavaScript and the template as args, queues a page-visit
 * log entry, and renders through the default or dialog master layout. Prototype scope makes Spring
 * create a new instance per lookup, so the base class's accumulated script and template data
 * starts empty.
 */
package io.maple.framework.core.controller;

import io.maple.framework.core.context.ApplicationContextHolder;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.log.ApplicationLogContext;
import io.maple.framework.core.log.ApplicationSystemLog;
import io.maple.framework.core.utils.Utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@Scope("prototype")
@RequestMapping("/app/template")
public class FmkrTemplateController extends FreemarkerBaseController {

    @Autowired
    private ApplicationLogContext applicationLogContext;

    @RequestMapping("/exec")
    public String exec() {

        boolean isDialog = isDialog();
        MapEx params = requestMapEx();
        String template = params.getString("__t__");
        // __d__ and __t__ are control parameters; removing them leaves args with only the page's
        // own arguments.
        params.remove("__d__");
        params.remove("__t__");

        addClientJavaScriptVar("args", params);
        addTmplData("args", params);

        // The logged URI swaps each "ftl" in the template name for "shtml", e.g. "user/list.ftl"
        // becomes "user/list.shtml".
        ApplicationSystemLog systemLog = ApplicationSystemLog
                .builder()
                .message("访问界面")
                .operateUri(template.replaceAll("ftl", "shtml"))
                .operateUserName(ApplicationContextHolder.getCurrentUserRealName())
                .operateIp(Utils.getRemoteAddr(getRequest()))
                .gmtCreate(Utils.now())
                .build();
        // The entry goes to the log context as a temporary log; when it is written out is decided
        // there.
        applicationLogContext.addTemporaryLog(systemLog);

        return isDialog ? executeDialog(template) : execute(template);
    }
}
