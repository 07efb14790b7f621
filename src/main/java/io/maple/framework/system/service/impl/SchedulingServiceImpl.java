/*
 * Manages persisted scheduler jobs, their triggers and run logs through the entity persister. Jobs
 * and triggers are tagged with the application's SaaS mode when saved, and most lookups without an
 * explicit id filter on MASTER or SLAVE according to the running mode. A job keeps a triggerCount
 * that trigger creation raises and trigger removal lowers. Jobs and triggers get names built from
 * generated ids (JOB_<id>, TG_<jobId>_<triggerId>), so these are assigned after the first save.
 */
package io.maple.framework.system.service.impl;

import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.Entity;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BusinessException;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.Job;
import io.maple.framework.system.entity.Log;
import io.maple.framework.system.entity.Trigger;
import io.maple.framework.system.entity.TriggerKey;
import io.maple.framework.system.service.SchedulingService;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SchedulingServiceImpl extends BaseServiceImpl implements SchedulingService {

	@Override
	public void saveJob(MapEx data) {
		// An id of 0 means a new job; a positive id loads the existing row that the submitted data
		// is copied onto.
		long id = data.getLong(Entity.ID);
		try {			
			// Make sure specified job class exists.
			getClass().getClassLoader().loadClass(data.getString("clazz"));
		} catch (Exception ex) {
			// Any exception while loading the class becomes this one business error, before any
			// job is read or saved.
			throw new BusinessException("SCHEDULED_TASK_JOB_CLASS_NOT_FOUND");
		}
		Job task = id > 0 ? getEntityPersister().find(Job.class).getById(id) : new Job();
		Assembler.mapToEntity(data, task);
		if (id == 0) {
			task.setCreatedOn(Utils.now());
			// job标记为可持久化，job将在无活动触发器绑定时依然保存于数据库中。
			task.setDurability(true);
			// job标记为非易失的。
			task.setVolatility(false);
			// 不请求job恢复。
			task.setRequestsRecovery(false);
			// A new job starts with no triggers; createTrigger and removeTriggers adjust this
			// count afterwards.
			task.setTriggerCount(0);
		}
		task.setSaasMode(Application.getInstance().getAppConfig().getAppSaasMode());
		getEntityPersister().save(task);
		// The name needs the id generated by the save above, so a second update writes it, e.g. id
		// 42 gives JOB_42.
		if (id == 0) {
			//using id as job name
			task.setName("JOB_" + task.getId());
			getEntityPersister().update(task);
		}
	}

	@Override
	public List<Job> removeJobs(List<Long> idList) {
		// Jobs are loaded with their triggers before the bulk deletes, so the returned list still
		// describes what was removed.
		List<Job> removedList = findEntity(Job.class).fetch("triggers")
				.in(Entity.ID, idList).list();
		MapEx params = new MapEx("idList", idList);
		String hql = "DELETE Trigger WHERE job.id IN (:idList)";
		// Triggers are deleted before their jobs so no trigger is left referring to a removed job;
		// both deletes are bulk HQL statements that load no entities.
		getEntityPersister().executePureUpdate(hql, params);
		hql = "DELETE Job WHERE id IN (:idList)";
		getEntityPersister().executePureUpdate(hql, params);
		return removedList;
	}

	@Override
	public Job fetchJob(long id) {
		return getEntityPersister().find(Job.class).fetch("triggers")
				.getById(id);
	}

	@Override
	public Job fetchJob(MapEx conditions) {
		EntityFetcher fetcher = findEntity(Job.class);
		if (conditions.getBoolean("withTriggers")) {
			fetcher.fetch("triggers");
		}
		long id = conditions.getLong(Entity.ID);
		// A positive id selects that job directly and skips the SaaS-mode filter; otherwise getOne
		// returns the job matching the current mode.
		if (id > 0) {
			fetcher.eq(Entity.ID, id);
		} else if (Application.getInstance().isSaasMasterMode()) {
			fetcher.eq("saasMode", "MASTER");
		} else if (Application.getInstance().isSaasSlaveMode()) {
			fetcher.eq("saasMode", "SLAVE");
		}
		return (Job) fetcher.getOne();
	}

	@Override
	public List<Job> fetchJobs(MapEx conditions) {
		EntityFetcher fetcher = getEntityPersister().find(Job.class);
		if (conditions.getBoolean("withTriggers")) {
			fetcher.fetch("triggers");
		}
		String title = conditions.getString("title");
		if (StringUtil.isNotBlank(title)) {
			fetcher.like("title", "%" + title + "%");
		}
		if (Application.getInstance().isSaasMasterMode()) {
			fetcher.eq("saasMode", "MASTER");
		} else if (Application.getInstance().isSaasSlaveMode()) {
			fetcher.eq("saasMode", "SLAVE");
		}
		return fetcher.asc("name").list();
	}

	@Override
	public void saveTrigger(MapEx data) {
		long id = data.getLong(Entity.ID);
		// Id 0 creates a trigger; any other id edits an existing one, whose target job must exist.
		if (id == 0) {
			createTrigger(data);
		} else {
			Trigger trigger = findEntity(Trigger.class).getById(id);
			long jobId = data.getLong("jobId");
			Job job = findEntity(Job.class).getById(jobId);
			if (job == null) {
				throw new BusinessException("SCHEDULED_TASK_NOT_EXISTS");
			}
			trigger.setCluster(Application.getInstance().getAppConfig().isClusterMode());
			trigger.setSaasMode(Application.getInstance().getAppConfig().getAppSaasMode());
			if (jobId != trigger.getJob().getId()) {							
				trigger.setJob(job);
			}
			Assembler.mapToEntity(data, trigger);
			getEntityPersister().update(trigger);
		}
	}
	
	/**
	 * Builds a trigger from the data, binds it to its job, and stamps creation and start time with
	 * the current moment in GMT+8.
	 */
	private Trigger createTrigger(MapEx data) {
		Trigger trigger = Assembler.mapToEntity(data, Trigger.class);
		long taskId = data.getLong("jobId");
		Job job = findEntity(Job.class).getById(taskId);
		if (job == null) {
			throw new BusinessException("SCHEDULED_TASK_NOT_EXISTS");
		}
		trigger.setJob(job);
		
		trigger.setTimeZone("GMT+8");
		trigger.setCreatedOn(Utils.now());
		trigger.setStartTime(Utils.now());
		trigger.setCluster(Application.getInstance().getAppConfig().isClusterMode());
		trigger.setSaasMode(Application.getInstance().getAppConfig().getAppSaasMode());
		
		getEntityPersister().save(trigger);
		// One increment per created trigger, matching the per-trigger decrement in removeTriggers.
		job.setTriggerCount(job.getTriggerCount() + 1);
		
		// The name needs the trigger id from the save, e.g. job 5 and trigger 12 give TG_5_12.
		trigger.setName("TG_" + job.getId() + "_" + trigger.getId());
		
		return trigger;
	}

	@Override
	public Trigger fetchTrigger(MapEx conditions) {
		EntityFetcher fetcher = findEntity(Trigger.class);
		if (conditions.getBoolean("withJob")) {
			fetcher.join("job", "t", true);
		}
		long id = conditions.getLong(Entity.ID);
		// A positive id returns that trigger directly; the key-name and SaaS-mode filters apply
		// only when no id is given.
		if (id > 0) {
			return (Trigger) fetcher.getById(id);
		}
		TriggerKey key = (TriggerKey) conditions.get("key");
		if (key != null) {			
			fetcher.eq("name", key.getTriggerName());
		}
		if (Application.getInstance().isSaasMasterMode()) {
			fetcher.eq("saasMode", "MASTER");
		} else if (Application.getInstance().isSaasSlaveMode()) {
			fetcher.eq("saasMode", "SLAVE");
		}
		return (Trigger) fetcher.getOne();
	}

	@Override
	public List<Trigger> fetchTriggers(MapEx conditions) {
		EntityFetcher fetcher = findEntity(Trigger.class);
		if (conditions.getBoolean("withJob")) {
			fetcher.join("job", "t", true);
		}
		String description = conditions.getString("description");
		if (StringUtil.isNotBlank(description)) {
			fetcher.like("description", "%" + description + "%");
		}
		//fetch triggers for corresponding job only.
		long taskId = conditions.getLong("taskId");
		// A positive taskId restricts results to that job's triggers and drops the SaaS-mode
		// filter.
		if (taskId > 0) {
			fetcher.idEq("job", taskId);
		} else if (Application.getInstance().isSaasMasterMode()) {
			fetcher.eq("saasMode", "MASTER");
		} else if (Application.getInstance().isSaasSlaveMode()) {
			fetcher.eq("saasMode", "SLAVE");
		}
		return fetcher.asc("name").list();
	}

	@Override
	public List<Trigger> removeTriggers(List<Long> idList) {
		// Each trigger is loaded with its job joined, because the decrement below needs the job id
		// and the list is returned after the rows are deleted.
		List<Trigger> removedList = findEntity(Trigger.class)
				.join("job", "j", true).in("id", idList).list();
		String tc = "triggerCount";
		// One decrement per removed trigger, so a job losing several triggers loses as many.
		String hql = "UPDATE Job SET " + tc + "=" + tc
				+ "-1 WHERE id = :jobId";
		for (Trigger trigger : removedList) {
			getEntityPersister().executePureUpdate(hql, new MapEx("jobId", trigger.getJob().getId()));
		}
		getEntityPersister().deleteByIdList(Trigger.class, idList);
		return removedList;
	}
	
	@Override
	public void modifyTriggerPreviousFireTime(Date fireTime, String triggerName) {
		EntityFetcher<Trigger> fetcher = findEntity(Trigger.class)
				.eq("name", triggerName);
		if (Application.getInstance().isSaasMasterMode()) {
			fetcher.eq("saasMode", "MASTER");
		} else if (Application.getInstance().isSaasSlaveMode()) {
			fetcher.eq("saasMode", "SLAVE");
		}
		Trigger trigger = fetcher.getOne();
		// An unknown trigger name, or one belonging to the other SaaS mode, leaves nothing
		// changed.
		if (trigger != null) {
			trigger.setPreviousFireTime(fireTime);
			getEntityPersister().updatePure(trigger);
		}
	}
	
	@Override
	public void saveLog(Log log) {
		// The log time is set to the save moment, replacing any time already on the log.
		log.setLogTime(Utils.now());
		getEntityPersister().save(log);
	}

}
