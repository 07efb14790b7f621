/* Stand-in for the maker's RPC API (not served by any registry), written from the project's callers. */
package com.tripnx.framework.component.rpc.api.exporter;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 导出服务响应
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ServiceExporterResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;

	private String code;

	private String message;

}
