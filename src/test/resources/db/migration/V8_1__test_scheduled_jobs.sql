-- Job rows an application would supply (test sources only): the classes are in SchedulingTest
SET @now = NOW();
INSERT INTO t_xt_scheduled_task_jobs (id, name, title, clazz, durability, created_on, trigger_count)
VALUES (901, 'JOB_901', 'tick', 'io.maple.framework.system.SchedulingTest$TickJob', 1, @now, 1),
	(902, 'JOB_902', 'sleep', 'io.maple.framework.system.SchedulingTest$SleepJob', 1, @now, 1),
	(903, 'JOB_903', 'states', 'io.maple.framework.system.SchedulingTest$TickJob', 1, @now, 1),
	(904, 'JOB_904', 'no trigger yet', 'io.maple.framework.system.SchedulingTest$TickJob', 1, @now, 0);
INSERT INTO t_xt_scheduled_task_triggers (id, job_id, name, description, cron_expression, time_zone, created_on, start_time, end_time)
VALUES (901, 901, 'TG_901_901', 'every 2 s', '0/2 * * * * ?', 'GMT+8', @now, @now, '2050-01-01 00:00:00'),
	(902, 902, 'TG_902_902', 'every 2 s', '0/2 * * * * ?', 'GMT+8', @now, @now, '2050-01-01 00:00:00'),
	(903, 903, 'TG_903_903', 'every second', '* * * * * ?', 'GMT+8', @now, @now, '2050-01-01 00:00:00');
