/*
 * Pairs a scheduler job name with its group; Lombok gives equality over both, so it works as a map
 * key.
 */
package io.maple.framework.system.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 调度器中job的名称与分组
 */
@Data
@AllArgsConstructor
public class JobKey {

	private String jobName;

	private String groupName;

}
