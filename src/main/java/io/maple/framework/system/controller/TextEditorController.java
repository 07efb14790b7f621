/*
 * Serves the rich text editor. ctrl hands the request to ActionEnter with the web app's real root
 * path and returns its plain text result. uploadimage stores one picture and answers with a map
 * holding code, msg and, on success, data.src. An upload is renamed to a random UUID with its
 * original suffix, then stored in OSS if enabled, else in MinIO when enabled, else under
 * view/resource/upload/picture/editor inside the web app. The codes are 0 for success, -1 for no
 * file data, and -2 for a rejected suffix or any failure.
 */
package io.maple.framework.system.controller;

import com.google.common.collect.Maps;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.minio.MinioHelper;
import io.maple.framework.core.oss.OSSHelper;
import io.maple.framework.core.oss.model.OSSResult;
import io.maple.framework.core.ueditor.ActionEnter;
import io.maple.framework.core.utils.StringUtils;
import io.maple.framework.listener.Application;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@Controller
@RequestMapping("/texteditor")
@Scope("prototype")
public class TextEditorController {



    @RequestMapping(value = "/ctrl", produces = "text/plain;charset=UTF-8")
    @ResponseBody
    public Object ctrl(HttpServletRequest request) {
        return new ActionEnter(request, request.getServletContext().getRealPath(
                "/")).exec();
    }


    @RequestMapping(value = "/uploadimage", method = RequestMethod.POST)
    @ResponseBody
    public Object uploadPicture(HttpServletRequest request) {
        // The cast sits outside the try block, so a request that is not multipart fails here
        // instead of getting a -2 reply.
        MultipartHttpServletRequest multipartRequest = MultipartHttpServletRequest.class.cast(request);
        Map<String, MultipartFile> files = multipartRequest.getFileMap();
        if(files.isEmpty()) {
            return resultOfEmptyUpload();
        }
        // The local directory is created even when the file then goes to OSS or MinIO.
        String dir = getTextEditorResourceDir(request);
        ensureResourceDir(dir);
        CommonsMultipartFile file;
        try {
            // Only the first file name from the iterator is handled; any further files in the
            // request are ignored.
            Iterator<String> fileIterator = multipartRequest.getFileNames();
            file = CommonsMultipartFile.class.cast(files.get(fileIterator.next()));
            if(file.getSize() > 0) {
                String originalFileName = file.getOriginalFilename();
                // The suffix is the text after the last dot: "a.b.PNG" gives "PNG", which passes
                // the case-insensitive match against ImageIO's reader suffixes.
                String suffix = getFileSuffix(originalFileName);
                if(!isImageSuffix(suffix)) {
                    return resultOfErrorUpload();
                }
                // The random UUID name keeps uploads from overwriting each other and drops the
                // client's file name.
                String randomName = UUID.randomUUID().toString();
                String realName = randomName + "." + suffix;
                String relativeLocation = dir + File.separator +realName;
                String resourcePath = null;
                AppConfig config = Application.getInstance().getAppConfig();
                if(config.isOss()) {
                    OSSHelper helper = OSSHelper.getInstance();
                    OSSResult result = helper.uploadFile(relativeLocation, file);
                    if(result.isSuccess()) {
                        // The public link is the OSS server URL, a slash and the path OSS reports;
                        // a failed OSS result gives -2.
                        resourcePath = helper.getServerUrl() + "/" + result.getFilePath();
                    }else {
                        return resultOfErrorUpload();
                    }
                }else if(config.isMinioEnable()){
                    MinioHelper minioHelper = MinioHelper.getInstance(config);
                    resourcePath = minioHelper.uploadObject(realName, file);
                }else{
                    // The returned link is built from the context path, not the disk path, so it
                    // points into the web app.
                    FileCopyUtils.copy(file.getBytes(), new File(relativeLocation));
                    resourcePath = getTextEditorResourcePath(request, realName);
                }

                return resultOfSuccessUpload(resourcePath);
            }else {
                return resultOfEmptyUpload();
            }
        }catch(IOException e) {
            e.printStackTrace();
            return resultOfErrorUpload();
        }catch(Exception e) {
            e.printStackTrace();
            return resultOfErrorUpload();
        }
    }
    private Object resultOfEmptyUpload() {
        Map<String, Object> model = Maps.newHashMap();
        model.put("code", -1);
        model.put("msg", "请求中未包含任何文件数据!");
        return model;
    }

    private Object resultOfErrorUpload() {
        Map<String, Object> model = Maps.newHashMap();
        model.put("code", -2);
        model.put("msg", "上传文件时出错!");
        return model;
    }

    private Object resultOfSuccessUpload(String filePath) {
        Map data = Maps.newHashMap();
        data.put("src", filePath);
        Map json = Maps.newHashMap();
        json.put("code", 0);
        json.put("msg", "文件上传成功!");
        json.put("data", data);
        return json;
    }

    private String getTextEditorResourceDir(HttpServletRequest request) {
        String rootPath = request.getSession().getServletContext().getRealPath("/");
        String spliter = File.separator;
        String[] path = {"view", "resource", "upload", "picture", "editor"};
        // A root that already ends with a backslash gets the parts joined directly; any other root
        // gets a leading separator. For example, "/srv/app" on a system using "/" gives
        // "/srv/app/view/resource/upload/picture/editor".
        return rootPath + (rootPath.lastIndexOf('\\') == rootPath.length()-1? StringUtils.join(path, spliter) :
                spliter + StringUtils.join(path, spliter));
    }

    private String getTextEditorResourcePath(HttpServletRequest request, String fileName) {
        String rootPath = request.getContextPath();
        String spliter = File.separator;
        String[] path = {"view", "resource", "upload", "picture", "editor", fileName};
        return rootPath + spliter + StringUtils.join(path, spliter);
    }

    private String ensureResourceDir(String path) {
        File dir = new File(path);
        // mkdirs creates any missing parents and its result is ignored, so an existing directory
        // causes no error.
        dir.mkdirs();
        return path;
    }

    private String getFileSuffix(String fileName) {
        String[] fileParts = fileName.split("\\.");
        // A name with no dot, or with nothing after its last dot, gives an empty suffix.
        return fileParts.length > 1? fileParts[fileParts.length - 1] : "";
    }

    private boolean isImageSuffix(String suffix) {
        for(String imageSuffix : ImageIO.getReaderFileSuffixes()) {
            if(imageSuffix.equalsIgnoreCase(suffix)) {
                return true;
            }
        }
        return false;
    }

}
