/*
 * Uploads, reads and deletes objects in one MinIO bucket, and builds browser URLs from a separate
 * access endpoint. A single instance is created lazily under a class-level lock, and the AppConfig
 * given to later getInstance calls is ignored. Every object operation strips one leading slash
 * through objectKey. Both upload methods return getLinkUrl of that stripped key.
 */
package io.maple.framework.core.minio;

import io.maple.framework.config.AppConfig;
import io.minio.GetObjectArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectArgs;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * minio存储帮助类，按AppConfig中的minio配置创建单例
 */
public class MinioHelper {

	/**
	 * 流长度未知时的分片大小
	 */
	private static final long PART_SIZE = 10 * 1024 * 1024;

	private static MinioHelper instance;

	private MinioClient client;
	private String bucketName;
	private String accessEndpoint;

	private MinioHelper(AppConfig config) {
		this.client = MinioClient.builder().endpoint(config.getMinioEndpoint())
				.credentials(config.getMinioAccessKey(), config.getMinioSecretKey()).build();
		this.bucketName = config.getMinioBucketName();
		this.accessEndpoint = config.getMinioAccessEndpoint();
	}

	public static synchronized MinioHelper getInstance(AppConfig config) {
		if (instance == null) {
			instance = new MinioHelper(config);
		}
		return instance;
	}

	/**
	 * 上传流，返回浏览器访问地址
	 */
	public String uploadObject(String objectName, InputStream is) throws Exception {
		// A length of -1 means unknown, so putObject streams the data in PART_SIZE parts and sends
		// no content type.
		return putObject(objectName, is, -1, null);
	}

	/**
	 * 上传文件，返回浏览器访问地址
	 */
	public String uploadObject(String objectName, MultipartFile file) throws Exception {
		try (InputStream is = file.getInputStream()) {
			// The file's size is known, so no part size is given; the stream is closed after the
			// upload returns or fails.
			return putObject(objectName, is, file.getSize(), file.getContentType());
		}
	}

	/**
	 * 浏览器访问地址：访问host/bucket/对象名（bucket需允许匿名读取）
	 */
	public String getLinkUrl(String objectName) {
		// Uses the name as given; putObject passes the key that is already stripped.
		return accessEndpoint + "/" + bucketName + "/" + objectName;
	}

	/**
	 * 读取对象内容
	 */
	public byte[] getObject(String objectName) throws Exception {
		try (InputStream is = client.getObject(GetObjectArgs.builder().bucket(bucketName).object(objectKey(objectName)).build())) {
			return IOUtils.toByteArray(is);
		}
	}

	public void removeObject(String objectName) throws Exception {
		client.removeObject(RemoveObjectArgs.builder().bucket(bucketName).object(objectKey(objectName)).build());
	}

	private String putObject(String objectName, InputStream is, long size, String contentType) throws Exception {
		String key = objectKey(objectName);
		// MinIO needs either a known size or a part size. A size of -1 gives a part size of
		// 10485760 bytes, while a known size passes -1 and leaves the part size to the client.
		PutObjectArgs.Builder builder = PutObjectArgs.builder().bucket(bucketName).object(key)
				.stream(is, size, size < 0 ? PART_SIZE : -1);
		if (contentType != null) {
			builder.contentType(contentType);
		}
		client.putObject(builder.build());
		return getLinkUrl(key);
	}

	/**
	 * 去掉前导斜杠，"/upload/a.png"与"upload/a.png"为同一对象
	 */
	private String objectKey(String objectName) {
		// Only one slash is removed: "//a.png" becomes "/a.png".
		return objectName.startsWith("/") ? objectName.substring(1) : objectName;
	}
}
