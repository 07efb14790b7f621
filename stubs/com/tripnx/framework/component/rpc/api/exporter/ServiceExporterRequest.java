/* Stand-in for the maker's RPC API (not served by any registry), written from the project's callers. */
package com.tripnx.framework.component.rpc.api.exporter;

import java.io.Serializable;
import java.util.Map;

import cn.hutool.core.map.MapProxy;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 导出服务请求: 服务ID与请求体
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ServiceExporterRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serviceId;

	private Map<String, Object> body;

	public MapProxy getProxyBody() {
		return MapProxy.create(body);
	}

}
