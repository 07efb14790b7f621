/*
 * Buffers request logs and saves them in batches when log storage is enabled. addTemporaryLog
 * publishes each log into a Disruptor ring, one event handler appends it to RESULTS, and a
 * background loop empties RESULTS into SystemLogService every ten seconds. A shutdown hook saves
 * whatever remains.
 */
package io.maple.framework.core.log;

import com.google.common.collect.Lists;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;

import io.maple.framework.config.AppConfig;
import io.maple.framework.listener.Application;
import io.maple.framework.system.service.SystemLogService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ApplicationLogContext {

    private static final Logger log = LoggerFactory.getLogger(ApplicationLogContext.class);

    @Resource
    private SystemLogService systemLogService;

    private Disruptor<ApplicationLogEvent> disruptor;

    private RingBuffer<ApplicationLogEvent> ringBuffer;

    /**
     * Static, so every instance shares it; the handler thread appends and the saver thread
     * removes, and each change copies the backing array.
     */
    private static final CopyOnWriteArrayList<ApplicationSystemLog> RESULTS = Lists.newCopyOnWriteArrayList();

    public void addTemporaryLog(ApplicationSystemLog log) {
        // Reads the switch from the running Application; when it is off, the log is dropped
        // without error.
        if (Application.getInstance().getAppConfig().isSysLogStorageEnable()) {
            if ("/sys/probe/readiness".equals(log.getOperateUri()) || "/app/template/exec".equals(log.getOperateUri())) {
                // Readiness probe and template execution requests are not stored
                return;
            }
            // Claims the next slot, waiting while the ring is full until the handler frees one.
            long sequence = ringBuffer.next();
            // Slots are preallocated and reused, so the log is set into the existing event before
            // it is published.
            ApplicationLogEvent logEvent = ringBuffer.get(sequence);
            logEvent.setApplicationSystemLog(log);
            ringBuffer.publish(sequence);
        }
    }

    public void initLogSaver(AppConfig appConfig) {
        if (appConfig.isSysLogStorageEnable()) {
            // The factory prefills every slot, and the Disruptor rejects a queue size that is not
            // a power of two, such as 1000.
            this.disruptor = new Disruptor<>(ApplicationLogEvent::new, appConfig.getSysLogStorageQueueSize(), Executors.defaultThreadFactory());
            this.disruptor.handleEventsWith((event, sequence, endOfBatch) -> {
                RESULTS.add(event.getApplicationSystemLog());
            });
            this.disruptor.start();
            // addTemporaryLog depends on this field, so initLogSaver must run first.
            this.ringBuffer = disruptor.getRingBuffer();
            // One background thread takes the logs out of RESULTS every ten seconds and saves them;
            // an interrupt or a failed save is only logged and the flush still runs.
            Executors.newFixedThreadPool(1).execute(() -> {
                // On JVM exit, the Disruptor first drains its pending events into RESULTS, then the
                // pending logs are saved once more.
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    try {
                        // shutdown waits until every published event has reached RESULTS before
                        // the final save.
                        disruptor.shutdown();
                        systemLogService.saveBatchSystemLogs(RESULTS);
                    } catch (Exception e) {
                        log.error("数据保存失败, 失败原因【{}】", e.getMessage());
                    }
                }));
                while (true) {
                    try {
                        TimeUnit.SECONDS.sleep(10);
                    } catch (InterruptedException e) {
                        log.error("InterruptedException");
                    }
                    // 先从RESULTS取出本批再保存，保存期间加入的日志留给下一批
                    List<ApplicationSystemLog> batch = Lists.newArrayList();
                    // The size is read once, so if three logs are queued and a fourth arrives
                    // mid-loop, only the oldest three are taken.
                    for (int i = RESULTS.size(); i > 0; i--) {
                        batch.add(RESULTS.remove(0));
                    }
                    try {
                        systemLogService.saveBatchSystemLogs(batch);
                    } catch (Exception e) {
                        // 保存失败只丢本批，保存任务继续运行
                        log.error("数据保存失败, 失败原因【{}】", e.getMessage());
                    }
                }
            });
        }
    }
}
