/*
 * Service contract for the scheduler's stored data. Jobs and triggers are saved from parameter
 * maps, looked up by id or by criteria, and removed by lists of ids; the remove calls return lists
 * of jobs or triggers. It also updates a trigger's previous fire time by trigger name and saves
 * log entries.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.system.entity.Job;
import io.maple.framework.system.entity.Log;
import io.maple.framework.system.entity.Trigger;

import java.util.Date;
import java.util.List;

public interface SchedulingService extends BaseService {
    void saveJob(MapEx job);

    List<Job> removeJobs(List<Long> ids);

    Job fetchJob(long id);

    Job fetchJob(MapEx param);

    List<Job> fetchJobs(MapEx param);

    void saveTrigger(MapEx trigger);

    Trigger fetchTrigger(MapEx param);

    List<Trigger> fetchTriggers(MapEx params);

    List<Trigger> removeTriggers(List<Long> ids);

    /**
     * Takes the trigger name, not an id like the remove methods.
     */
    void modifyTriggerPreviousFireTime(Date previousFireTime, String triggerName);

    void saveLog(Log systemLog);
}
