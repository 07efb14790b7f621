/*
 * Pairs a scheduler trigger name with its group; Lombok supplies equality over both fields and a
 * constructor taking both.
 */
package io.maple.framework.system.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 调度器中触发器的名称与分组
 */
@Data
@AllArgsConstructor
public class TriggerKey {

	private String triggerName;

	private String groupName;

}
