/*
 * Uploads files to, and downloads files from, an HTTP object storage server, keeping one helper
 * per app id in a shared static map. Callers get an instance from a static factory, which builds
 * it from explicit arguments or from the application's AppConfig, then call uploadFile or
 * downloadFile. Each request goes to the internal server URL when that is not blank, and to the
 * public server URL otherwise. Uploads post the stream as multipart form data, send the key and
 * bucket as headers, and parse the JSON reply into an OSSResult.
 */
package io.maple.framework.core.oss;

import cn.hutool.core.io.FileUtil;
import cn.hutool.http.HttpUtil;
import com.google.common.collect.Maps;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.oss.model.OSSResult;
import io.maple.framework.core.utils.JSONUtils;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.web.multipart.MultipartFile;

public class OSSHelper{

	private static final String CHARSET = "UTF-8";
	/**
	 * Used as both the app id and the app key by getInstance, so the config-driven helper is
	 * cached under this key.
	 */
	private static final String DEFAULT_APPID_APPKEY = "DEFAULT_APPID_APPKEY";
	
	private String appId;
	private String appKey;
	private String serverUrl;
	private String internalServerUrl;
	private String bucketName;
	
	/**
	 * Cache keyed by app id only, and read and written only inside the synchronized
	 * getNestedInstnce.
	 */
	private static Map<String, OSSHelper> instances = Maps.newHashMap();
	
	public static OSSHelper getInstance() {
		AppConfig config = Application.getInstance().getAppConfig();
		return getNestedInstnce(DEFAULT_APPID_APPKEY, DEFAULT_APPID_APPKEY,
				config.getOssServerUrl(), config.getOssInternalServerUrl(), config.getOssBucketName());
	}
	
	public static OSSHelper getInstnce(String appId, String appKey, String ossServerUrl, String ossBucketName) {
		return getNestedInstnce(appId, appKey, ossServerUrl, null, ossBucketName);
	}
	
	public static OSSHelper getInstnce(String appId, String appKey, String ossServerUrl, String ossInternalServerUrl, String ossBucketName) {
		return getNestedInstnce(appId, appKey, ossServerUrl, ossInternalServerUrl, ossBucketName);
	}
	
	private static synchronized OSSHelper getNestedInstnce(String appId, String appKey, String ossServerUrl, String ossInternalServerUrl, String ossBucketName) {
		// When the app id is already present, the first helper is returned unchanged, even if the
		// key or URLs passed now differ.
		OSSHelper inst = instances.get(appId);
		if (inst == null) {
			inst = new OSSHelper(appId, appKey, ossServerUrl, ossInternalServerUrl, ossBucketName);
			instances.put(appId, inst);
		}
		
		return inst;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	
	public String getInternalServerUrl() {
		return internalServerUrl;
	}

	public void setInternalServerUrl(String internalServerUrl) {
		this.internalServerUrl = internalServerUrl;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	private OSSHelper(String appId, String appKey, String serverUrl, String internalServerUrl, String bucketName)  {
		this.appId = appId;
		this.appKey = appKey;
		this.serverUrl = serverUrl;
		this.internalServerUrl = internalServerUrl;
		this.bucketName = bucketName;
	}
	
	public OSSResult uploadFile(String fileKey, MultipartFile multipartFile) throws IOException {
		return uploadFile(fileKey, multipartFile.getInputStream());
	}
	
	public OSSResult uploadFile(String fileKey, File file) throws IOException {
		// The opened stream is handed to Utils.close, along with the client, in the InputStream
		// overload's finally block.
		return uploadFile(fileKey, new FileInputStream(file));
	}
	
	public OSSResult uploadFile(String fileKey, InputStream is) throws IOException {
		// A new client is created for each call, and it goes to Utils.close with the input stream
		// whether or not the request succeeds.
		CloseableHttpClient httpClient = HttpClients.createDefault();
		OSSResult result = null;
		HttpPost httpPost = new HttpPost((StringUtil.isNotBlank(internalServerUrl)?internalServerUrl:serverUrl)  + "/oss/upload");
		httpPost.addHeader("fileKey", fileKey);
		httpPost.addHeader("bucketName", bucketName);
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(Charset.forName(CHARSET));
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The multipart file name is the part after the last slash, so "img/logo/a.png" gives
			// "a.png"; a key with no slash gives lastIndexOf -1, and substring(0) keeps the whole
			// key.
			String fileName = fileKey.substring(fileKey.lastIndexOf("/") + 1);
			builder.addBinaryBody("file", is, ContentType.MULTIPART_FORM_DATA, fileName);
			HttpEntity entity = builder.build();
			httpPost.setEntity(entity);
			
			HttpResponse response =  httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			// Without a response body the method returns null rather than throwing.
			if (responseEntity != null) {
				String res = EntityUtils.toString(responseEntity, Charset.forName(CHARSET));
				result = JSONUtils.toJavaObject(res, OSSResult.class);
			}
		} finally {
			Utils.close(is, httpClient);
		}
		return result;
	}
	
	/**
	 * 下载到临时文件，fileKey为上传结果中的filePath，调用方用完后删除
	 */
	public File downloadFile(String fileKey) {
		// fileKey is concatenated straight onto the base URL, so any leading slash has to come
		// from the key itself, as in the filePath of an upload result; each call creates a new
		// temp file.
		return HttpUtil.downloadFileFromUrl((StringUtil.isNotBlank(internalServerUrl)?internalServerUrl:serverUrl) + fileKey,
				FileUtil.createTempFile());
	}
}
