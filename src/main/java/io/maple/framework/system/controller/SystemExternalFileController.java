/*
 * Serves back files inserted by the rich-text editor. It maps a stored URL to the active object
 * store, removes the store's prefix to get the object name, and returns the bytes under the
 * requested download name. OSS is checked before MinIO, and a URL that lacks the active store's
 * prefix, or a setup with neither store enabled, gets 404.
 */
package io.maple.framework.system.controller;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.controller.BaseController;
import io.maple.framework.core.minio.MinioHelper;
import io.maple.framework.core.oss.OSSHelper;
import io.maple.framework.listener.Application;

import java.io.File;

import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 富文本编辑器附件下载：从上传时所用的存储（OSS、MinIO）取回文件
 *
 */
@Controller
@RequestMapping("/sys/external")
@Scope("prototype")
public class SystemExternalFileController extends BaseController {

	/**
	 * url为上传时存储返回的地址，fileName为下载时的文件名；只读取所配存储上的文件
	 */
	@GetMapping("/downloadFile")
	public ResponseEntity<byte[]> downloadFile(String url, String fileName) throws Exception {
		AppConfig appConfig = Application.getInstance().getAppConfig();
		// 与上传一致：OSS优先于MinIO
		if (appConfig.isOss()) {
			OSSHelper ossHelper = OSSHelper.getInstance();
			// Removing the server URL prefix leaves the object key; a URL made of the prefix
			// followed by 'a/b.png' gives key 'a/b.png'.
			if (url.startsWith(ossHelper.getServerUrl())) {
				// The OSS object is fetched into a local file, which the finally block deletes
				// once the response body has been built.
				File file = ossHelper.downloadFile(url.substring(ossHelper.getServerUrl().length()));
				try {
					return responseFile(file, fileName);
				} finally {
					file.delete();
				}
			}
		} else if (appConfig.isMinioEnable()) {
			MinioHelper minioHelper = MinioHelper.getInstance(appConfig);
			// An empty object name yields the link prefix shared by every MinIO object, which is
			// then cut off to recover the object name.
			String linkPrefix = minioHelper.getLinkUrl("");
			if (url.startsWith(linkPrefix)) {
				return responseFile(minioHelper.getObject(url.substring(linkPrefix.length())), fileName);
			}
		}
		return new ResponseEntity<>(HttpStatus.NOT_FOUND);
	}
}
