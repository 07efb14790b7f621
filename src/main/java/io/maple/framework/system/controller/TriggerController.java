/*
 * Edits scheduling triggers. onLoad fills the trigger dialog form, and save passes the submitted
 * request data to SchedulingService.saveTrigger and replies with success.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.Entity;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.ItemNotFoundException;
import io.maple.framework.system.entity.Trigger;
import io.maple.framework.system.service.SchedulingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sys/scheduling/trigger")
@Scope("prototype")
public class TriggerController extends FreemarkerBaseController {

    @Autowired
    private SchedulingService schedulingService;

    @RequestMapping("onLoad")
    public String onLoad() {
        MapEx data = new MapEx();
        long id = requestULong(Entity.ID);
        // A positive id means editing: the trigger is fetched together with its job, and a missing
        // trigger raises ItemNotFoundException. Otherwise the form starts blank except for a
        // default end time.
        if(id > 0) {
            MapEx conditions = new MapEx();
            conditions.set(Entity.ID, id);
            conditions.set("withJob", true);
            Trigger trigger = schedulingService.fetchTrigger(conditions);
            if(trigger == null) {
                throw new ItemNotFoundException();
            }
            data = Assembler.entityToMap(trigger);
            // The job's id and a map of the job's fields are added beside the trigger's own
            // fields.
            data.set("jobId", trigger.getJob().getId());
            data.set("job", Assembler.entityToMap(trigger.getJob()));
        }else {
            data.set("endTime", "2050-01-01 00:00:00");
        }
        addFormData(data);
        return executeDialog("/sys/scheduling/editTrigger.ftl");
    }

    @ResponseBody
    @RequestMapping("save")
    public Object save() {
        // All request data goes to the service as it is; nothing is checked here.
        schedulingService.saveTrigger(getData());
        return responseSuccess();
    }

}
