/*
 * Stores one uploaded file from a multipart request and returns a State describing it. save takes
 * the first file of the Spring multipart request, splits its name into a base name and a suffix,
 * checks the suffix against allowFiles and expands the savePath pattern. It then writes to OSS,
 * MinIO or local disk according to AppConfig, checked in that order. The state from the storage
 * branch that runs receives url, type and original name entries. Early rejections and exceptions
 * return a bare failure BaseState with a numeric code.
 */
package io.maple.framework.core.ueditor.upload;

import io.maple.framework.config.AppConfig;
import io.maple.framework.constants.ApplicationConstants;
import io.maple.framework.core.minio.MinioHelper;
import io.maple.framework.core.oss.OSSHelper;
import io.maple.framework.core.oss.model.OSSResult;
import io.maple.framework.core.ueditor.PathFormat;
import io.maple.framework.core.ueditor.define.BaseState;
import io.maple.framework.core.ueditor.define.FileType;
import io.maple.framework.core.ueditor.define.State;
import io.maple.framework.core.utils.ImageUtils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.model.ImageOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;

/**
 * 二进制流方式上传
 *
 */
public class BinaryUploader {
    /**
     * The request must already be a DefaultMultipartHttpServletRequest; the cast comes before the
     * try block, so any other request type throws instead of returning a failure state.
     */
    public static State save(HttpServletRequest request, Map<String, Object> conf) {
        if (!ServletFileUpload.isMultipartContent(request)) {
            return new BaseState(false, 5);
        }
        DefaultMultipartHttpServletRequest multipartHttpServletRequest = (DefaultMultipartHttpServletRequest) request;

        // Only the first entry of the file map is stored; any further files in the same request
        // are ignored.
        Optional<Map.Entry<String, MultipartFile>> maybeMultipartPair = multipartHttpServletRequest.getFileMap().entrySet().stream().findFirst();
        if (!maybeMultipartPair.isPresent()) {
            return new BaseState(false, 7);
        }
        try {
            MultipartFile multipartFile = maybeMultipartPair.get().getValue();

            String savePath = String.class.cast(conf.get("savePath"));
            String originFileNameWithSuffix = multipartFile.getOriginalFilename();
            String suffix = FileType.getSuffixByFilename(originFileNameWithSuffix);
            // Cuts the suffix length from the end: for report.pdf with suffix .pdf the base name
            // is report.
            String originFileName = originFileNameWithSuffix.substring(0, originFileNameWithSuffix.length() - suffix.length());
            // The suffix is appended to the pattern before parsing, so the stored key keeps the
            // extension.
            savePath = savePath + suffix;
            // conf must hold maxSize as a Long and allowFiles as a String array; a wrong type
            // throws inside the try block and becomes failure code 4.
            long maxSize = Long.class.cast(conf.get("maxSize"));
            // The match is exact and case-sensitive, through List.contains.
            if (!validType(suffix, String[].class.cast(conf.get("allowFiles")))) {
                return new BaseState(false, 8);
            }
            // PathFormat.parse expands the pattern using the sanitized base name.
            savePath = PathFormat.parse(savePath, fileNameForPath(originFileName));
            //通过根路径+path 获取磁盘存储上传路经
            String physicalPath = conf.get("rootPath") + savePath;
            try (InputStream is = multipartFile.getInputStream()) {
                String resultUrl = null;
                State storageState = new BaseState(true);
                //补全上下文路径的结尾斜杠
                String requestContext = request.getContextPath();
                // Root context "" gives "/", "/app" gives "/app/"; download links continue with
                // "sys/...".
                if (!requestContext.endsWith("/")) {
                    requestContext = requestContext + "/";
                }
                AppConfig appConfig = Application.getInstance().getAppConfig();
                // OSS takes precedence when both OSS and MinIO are enabled.
                if (appConfig.isOss()) {
                    OSSHelper helper = OSSHelper.getInstance();
                    OSSResult result = helper.uploadFile(savePath, is);
                    if(result.isSuccess()){
                        resultUrl = helper.getServerUrl() + result.getFilePath();
                    } else {
                        return new BaseState(false, 4);
                    }
                    // Non-image files get a link through the application's download endpoint, with
                    // both the storage URL and the original file name URL-encoded as UTF-8.
                    if (!ApplicationConstants.IMAGE_SUFFIX_SETS.contains(suffix)) {
                        resultUrl = requestContext + "sys/external/downloadFile?url=" + URLEncoder.encode(resultUrl, "UTF-8") + "&fileName=" + URLEncoder.encode(originFileName + suffix, "UTF-8");
                    }
                } else if (appConfig.isMinioEnable()){
                    MinioHelper minioHelper = MinioHelper.getInstance(appConfig);
                    resultUrl = minioHelper.uploadObject(savePath, is);
                    // 1. 图片路径处理
                    if (ApplicationConstants.IMAGE_SUFFIX_SETS.contains(suffix)) {
                        // Object keys are used without a leading slash, so /img/a.png becomes
                        // img/a.png.
                        String imageKey = savePath.startsWith("/") ? savePath.substring(1) : savePath;
                        if (appConfig.isImageServerEnable()) {

                            resultUrl = ImageUtils.getSafeImageUrl(ImageOptions.builder().imagePath(imageKey).build());
                        } else {
                            // 查看路径
                            resultUrl = minioHelper.getLinkUrl(imageKey);
                        }
                    } else {
                        resultUrl = requestContext + "sys/external/downloadFile?url=" + URLEncoder.encode(resultUrl, "UTF-8") + "&fileName=" + URLEncoder.encode(originFileName + suffix, "UTF-8");
                    }
                } else {
                    // maxSize is passed only to this local-disk save; the OSS and MinIO branches
                    // do not receive it.
                    storageState = StorageManager.saveFileByInputStream(is, physicalPath, maxSize);
                    if (storageState.isSuccess()) {
                        // On failure resultUrl stays null, and the failing state still receives
                        // the url, type and original entries below.
                        resultUrl = request.getServletContext().getContextPath() + PathFormat.format(savePath);
                    }
                }
                storageState.putInfo("url", resultUrl);
                storageState.putInfo("type", suffix);
                storageState.putInfo("original", originFileName + suffix);
                return storageState;
            }
        } catch (Exception e) {
            // Any exception, including a ClassCastException from conf values or an I/O error,
            // collapses into failure code 4.
            e.printStackTrace();
            return new BaseState(false, 4);
        }
    }

    /**
     * Skips ordinary form fields and returns the first file part, or null when the iterator runs
     * out.
     */
    private static FileItemStream firstFileItemStream(FileItemIterator fileItemIterator)
            throws IOException, FileUploadException {
        while (fileItemIterator.hasNext()) {
            FileItemStream fis = fileItemIterator.next();
            // 过滤表单中非文件域
            if (!fis.isFormField()) {
                return fis;
            }
        }
        return null;
    }

    private static String fileNameForPath(String fileName) {
        // getName drops any directory part and the replace removes double dots, so ../x/a..b gives
        // ab; a null name gives an empty string.
        String baseName = FilenameUtils.getName(fileName);
        return baseName == null ? "" : baseName.replace("..", "");
    }

    private static boolean validType(String type, String[] allowTypes) {
        return Arrays.asList(allowTypes).contains(type);
    }

}
