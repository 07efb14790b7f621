package io.maple.framework.core.oss.model;

import lombok.Data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * OSS文件服务上传接口的返回结果
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OSSResult {

	/**
	 * 上传是否成功
	 */
	private boolean success;

	/**
	 * 文件在OSS服务中的路径
	 */
	private String filePath;
}
