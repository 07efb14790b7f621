/*
 * Serves the scheduling admin pages and their JSON endpoints by combining stored job and trigger
 * records from SchedulingService with live state read from the static SchedulerManager. The fetch
 * methods load records first and then mark each one with what the scheduler reports at that
 * moment. The remove methods delete records through the service first and then unschedule each
 * record the service returns. Every other endpoint passes a single id from the request straight to
 * SchedulerManager and answers with the base controller's success response.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.scheduling.SchedulerManager;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.system.entity.Job;
import io.maple.framework.system.entity.Trigger;
import io.maple.framework.system.service.SchedulingService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Raw and unchecked warnings are suppressed for the whole class because the request conditions are
 * handled as a raw MapEx.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
@Controller
@RequestMapping("/sys/scheduling")
@Scope("prototype")
public class SchedulingController extends FreemarkerBaseController {

	@Autowired
	private SchedulingService schedulingService;

	@RequestMapping("jobs")
	public String jobs() {
		return execute("/sys/scheduling/jobs.ftl");
	}

	@RequestMapping("triggers")
	public String triggers() {
		return execute("/sys/scheduling/triggers.ftl");
	}

	@ResponseBody
	@RequestMapping("fetchJobs")
	public Object fetchJobs() {
		MapEx conditions = this.requestMapEx();

		// Adds withGroup set to true to whatever conditions the request already carried, before
		// the service query runs.
		conditions.set("withGroup", true);

		List<Job> list = schedulingService.fetchJobs(conditions);

		// Running jobs are matched by job name against this map's keys, so a job counts as
		// executing only if its name is present; the Integer values are never read here.
		MapEx<String, Integer> runningJobs = SchedulerManager.getRunningJobs();

		int len = list.size();
		for (int i = 0; i < len; i++) {
			Job item = list.get(i);

			if (runningJobs.containsKey(item.getName()))
				item.setExecuting(true);

			// The scheduled flag comes from a separate scheduler lookup, so a job can be scheduled
			// without running, running without being scheduled, or both.
			if (SchedulerManager.isJobInScheduler(item))
				item.setScheduled(true);

		}

		// If the request sets pureData to 1, the bare list is returned; any other value wraps it
		// in the base controller's list response.
		if (conditions.getInteger("pureData") == 1)
			return list;

		return this.responseList(list);
	}

	@ResponseBody
	@RequestMapping("removeJobs")
	public Object removeJobs() {
		List<Long> idList = this.requestIdListLong("ids");
		List<Job> removedList = schedulingService.removeJobs(idList);

		// Only jobs the service reports as removed are unscheduled, so ids it did not remove leave
		// the scheduler untouched; the database removal always happens first.
		for (int i = 0; i < removedList.size(); i++) {
			Job item = removedList.get(i);
			SchedulerManager.unscheduleJob(item);
		}

		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("fetchTriggers")
	public Object fetchTriggers() {
		// Each trigger is requested together with its job and group; unlike fetchJobs, the flags
		// are added with the one-argument set.
		MapEx conditions = this.requestMapEx().set("withJob").set("withGroup");
		List<Trigger> list = schedulingService.fetchTriggers(conditions);

		int len = list.size();
		for (int i = 0; i < len; i++) {
			Trigger item = list.get(i);
			// State and next fire time are live scheduler values that overwrite whatever the
			// stored trigger record held.
			item.setState(SchedulerManager.getTriggerState(item));
			item.setNextFireTime(SchedulerManager.getTriggerNextFireTime(item));
		}

		return this.responseList(list);
	}

	@ResponseBody
	@RequestMapping("removeTriggers")
	public Object removeTriggers() {
		List<Long> idList = this.requestIdListLong("ids");
		List<Trigger> removedList = schedulingService.removeTriggers(idList);

		for (int i = 0; i < removedList.size(); i++) {
			Trigger item = removedList.get(i);
			SchedulerManager.unscheduleTrigger(item);
		}

		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("validateCronExpression")
	public Object validateCronExpression() {
		String expression = this.requestString("s");
		// Answers with the text "1" or "0" rather than a boolean or the success envelope, so
		// callers must compare strings.
		return Utils.isValidCronExpression(expression) ? "1" : "0";
	}

	@ResponseBody
	@RequestMapping("pauseJob")
	public Object pauseJob() {
		// The id is read with requestULong; every single-id endpoint below has the same shape and
		// differs only in which SchedulerManager call it makes.
		SchedulerManager.pauseJob(this.requestULong("id"));
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("resumeJob")
	public Object resumeJob() {
		SchedulerManager.resumeJob(this.requestULong("id"));
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("unscheduleJob")
	public Object unscheduleJob() {
		// Unlike removeJobs, this acts only on the scheduler and leaves the stored job record in
		// place.
		SchedulerManager.unscheduleJob(this.requestULong("id"));
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("pauseTrigger")
	public Object pauseTrigger() {
		SchedulerManager.pauseTrigger(this.requestULong("id"));
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("resumeTrigger")
	public Object resumeTrigger() {
		SchedulerManager.resumeTrigger(this.requestULong("id"));
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("unscheduleTrigger")
	public Object unscheduleTrigger() {
		// Unlike removeTriggers, this acts only on the scheduler and leaves the stored trigger
		// record in place.
		SchedulerManager.unscheduleTrigger(this.requestULong("id"));
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("scheduleTrigger")
	public Object scheduleTrigger() {
		SchedulerManager.scheduleTrigger(this.requestULong("id"));
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("scheduleJob")
	public Object scheduleJob() {
		SchedulerManager.scheduleJob(this.requestULong("id"));
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("interruptJob")
	public Object interruptJob() {
		SchedulerManager.interruptExecutingJob(this.requestULong("id"));
		try {
			// The reply is held back one second after the interrupt request; if the sleep is
			// itself interrupted, the stack trace is printed and success is still returned.
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		return this.responseSuccess();
	}
}
