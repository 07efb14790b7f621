/*
 * A mutable slot object that the Disruptor ring preallocates; each publish overwrites its log
 * field.
 */
package io.maple.framework.core.log;

import lombok.Data;

@Data
public class ApplicationLogEvent {

    private ApplicationSystemLog applicationSystemLog;
}
