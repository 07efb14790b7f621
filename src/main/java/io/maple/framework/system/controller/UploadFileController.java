/*
 * Handles file upload and deletion over HTTP and returns each result as a JSON string.
 * ossUploadFile sends one file to OSS storage, while uploadFile sends the first file to MinIO when
 * the configuration enables it, or else writes every file under the web application's upload
 * directory. Each stored file is checked against the configured allowed suffixes, given a fresh
 * random name and recorded as a FileEntity through SystemFileService, whose returned key comes
 * back as objId. deleteFile takes that objId, drops the record, then removes the stored object or
 * local file.
 */
package io.maple.framework.system.controller;

import com.google.common.collect.Maps;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.controller.BaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BusinessException;
import io.maple.framework.core.minio.MinioHelper;
import io.maple.framework.core.oss.OSSHelper;
import io.maple.framework.core.oss.model.OSSResult;
import io.maple.framework.core.utils.DateUtil;
import io.maple.framework.core.utils.JSONUtils;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.FileEntity;
import io.maple.framework.system.entity.UserEntity;
import io.maple.framework.system.service.SystemFileService;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
@RequestMapping(value="/sys/file")
@Scope("prototype")
public class UploadFileController extends BaseController{

	private static final Logger log = LoggerFactory.getLogger(UploadFileController.class);
	
	/**
	 * 系统文件服务
	 *
	 */
	@Resource private SystemFileService systemFileService;
	
	/**
	 * 上传文件
	 */
	@ResponseBody
	@RequestMapping(value="/ossUploadFile", method=RequestMethod.POST,produces = {"text/plain;charset=UTF-8"})
	public String ossUploadFile( MultipartFile file) throws IOException {
		String folderName = getRequest().getParameter("folderName");
		OSSHelper ossHelper = OSSHelper.getInstance();
		String oldName=file.getOriginalFilename();//原文件名
		// With no dot, lastIndexOf returns -1, so the substring starts at 0 and the whole name
		// becomes the suffix: Report.PDF gives pdf, README gives readme.
		String suffix = oldName.substring(oldName.lastIndexOf(".") + 1)
				.toLowerCase();
		AppConfig config= Application.getInstance().getAppConfig();
		if(!config.getAllowUploadFileTypes().contains(suffix)){
			throw new BusinessException("UNSUPPORTED_UPLOAD_FILE_TYPE");
		}
		String newFileName= Utils.newGuid()+"."+suffix;//新文件名
		MapEx response= new MapEx();
		// These are failure defaults. They are replaced by success true and statusCode 200 only
		// when the OSS upload reports success, and the file record is saved only in that case.
		response.set("success", false);
		response.set("statusCode", "300");
		OSSResult result = ossHelper.uploadFile(folderName+"/" + newFileName, file );
		if(result.isSuccess()){
			String ossFilePath= result.getFilePath();
			response.set("success", true);
			response.set("statusCode", "200");
			response.set("oldName", oldName);
			response.set("newName", newFileName);
			response.set("path", ossFilePath);

			
			FileEntity fileEntity=new FileEntity();
			fileEntity.setNewName(newFileName);
			fileEntity.setOldName(oldName);
			fileEntity.setPath(ossFilePath);
			fileEntity.setDeleteState("1");
			fileEntity.setCreateDate(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
			fileEntity.setUpdateDate(fileEntity.getCreateDate());
			fileEntity.setSuffix(suffix);
			UserEntity user=new UserEntity();
			user.setId(getCurrentUserId());
			fileEntity.setUser(user);
			response.set("objId", systemFileService.saveFileData(fileEntity));
		}
		return JSONUtils.toJSONString(response);
	}

	/**
	 * 上传文件
	 */
	@RequestMapping(value = "/uploadFile", method = RequestMethod.POST,produces = {"text/plain;charset=UTF-8"})
	@ResponseBody
	public String uploadFile(HttpServletRequest request) throws Exception {
		Map<String, Object> model = Maps.newHashMap();
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
		Map<String, MultipartFile> files =multipartRequest.getFileMap();
		AppConfig config= Application.getInstance().getAppConfig();
		String folderName = request.getParameter("folderName");
		// A blank or missing folderName falls back to default, so both storage paths get a
		// non-empty folder.
		if (StringUtils.isBlank(folderName)) {
			folderName = "default";
		}
		// With no files, the response carries only success false and nothing is stored.
		if (files.isEmpty()) {
			model.put("success", false);
		}else {
			if(config.isMinioEnable()){
				//minio
				minioStorageExecute(folderName, model, files, config);
			}else{
				//本地存储
				localStorageExecute(request, model, multipartRequest, files, folderName, config);
			}
		}
		return JSONUtils.toJSONString(model);
	}

	private void minioStorageExecute(String folderName, Map<String, Object> model, Map<String, MultipartFile> files, AppConfig config) throws Exception {
		MinioHelper minioHelper= MinioHelper.getInstance(config);
		// Only the first entry of the file map is uploaded. get() cannot fail here because
		// uploadFile calls this method only when the map is non-empty.
		MultipartFile file=files.entrySet().stream().findFirst().get().getValue();
		String name = file.getOriginalFilename();
		String suffix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		//判断是否允许的类型
		if(!config.getAllowUploadFileTypes().contains(suffix)){
			throw new BusinessException("UNSUPPORTED_UPLOAD_FILE_TYPE");
		}
		// One leading and one trailing slash are trimmed so the key has a single separator: /docs/
		// becomes docs, and the key becomes docs/ followed by 32 hex characters, a dot and the
		// suffix.
		if (folderName.startsWith("/")) {
			folderName = folderName.substring(1);
		}
		if(folderName.endsWith("/")){
			folderName = folderName.substring(0, folderName.length() - 1);
		}
		String newName = folderName + "/" + UUID.randomUUID().toString().replaceAll("-", "") + "." + suffix;
		minioHelper.uploadObject(newName,file);
		FileEntity fileEntity = new FileEntity();
		fileEntity.setNewName(newName);
		fileEntity.setOldName(name);
		// Path holds the same object key as newName. deleteFile later passes this path to MinIO
		// removeObject.
		fileEntity.setPath(newName);
		fileEntity.setDeleteState("1");
		fileEntity.setCreateDate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		fileEntity.setUpdateDate(fileEntity.getCreateDate());
		fileEntity.setSuffix(suffix);
		UserEntity user = new UserEntity();
		user.setId(getCurrentUserId());
		fileEntity.setUser(user);
		model.put("objId", systemFileService.saveFileData(fileEntity));
		model.put("path", newName);
		model.put("message", "上传成功！");
		model.put("success", true);
		model.put("statusCode", "200");
	}

	private void localStorageExecute(HttpServletRequest request, Map<String, Object> model, MultipartHttpServletRequest multipartRequest, Map<String, MultipartFile> files, String folderName, AppConfig config) throws IOException {
		// 保存文件到指定目录
		String rootPath = request.getSession().getServletContext()
				.getRealPath("/");
		String fileDir = "";
		if ("".equals(rootPath.substring(rootPath.lastIndexOf('\\') + 1,
				rootPath.length()))) {
			fileDir = "/upload/" + folderName + "/";
		} else {
			fileDir = "/upload/" + folderName + "/";
		}
		// Both paths are resolved canonically before the comparison. A folderName such as ../conf,
		// which leads out of rootPath/upload, makes the request fail with IOException before any
		// file is written.
		if (!isInsideDirectory(new File(rootPath + "/upload"), new File(rootPath + fileDir))) {
			throw new IOException("Invalid folder name: " + folderName);
		}
		Iterator<?> fileNames = multipartRequest.getFileNames();
		String oldName = "";
		String newName = "";
		String suffix = "";
		FileEntity fileEntity = null;
		// Every multipart file is stored and recorded in turn. The model keys are overwritten on
		// each pass, so the response describes only the last file.
		while (fileNames.hasNext()) {
			// 每个文件取随机序号，同一毫秒内的多个文件不会重名
			String serNum = Utils.newGuid();
			String filename = (String) fileNames.next();
			CommonsMultipartFile file = (CommonsMultipartFile) files.get(filename);
			file.getSize();
			byte[] bytes = file.getBytes();
			if (bytes.length != 0) {
				File dirPath = new File(rootPath + fileDir);
				if (!dirPath.exists()) {
					dirPath.mkdirs();
				}
			}
			oldName = file.getOriginalFilename();
			suffix = oldName.substring(oldName.lastIndexOf(".") + 1)
					.toLowerCase();
			//判断是否允许的类型
			if(!config.getAllowUploadFileTypes().contains(suffix)){
				// A rejected suffix throws out of the loop. Files handled in earlier passes stay
				// written and recorded.
				throw new BusinessException("UNSUPPORTED_UPLOAD_FILE_TYPE");
			}
			// The name is the GUID, an underscore, a 14-digit yyyyMMddHHmmss stamp, a dot and the
			// lowercased suffix.
			newName = serNum + "_"
					+ DateUtil.format(new Date(), "yyyyMMddHHmmss") + "."
					+ suffix;
			File uploadedFile = new File(rootPath + fileDir + newName);
			FileCopyUtils.copy(bytes, uploadedFile);
			
			fileEntity = new FileEntity();
			fileEntity.setNewName(newName);
			fileEntity.setOldName(oldName);
			// The stored path is relative to the web root and starts with /upload/. deleteFile
			// appends it to the real path of / to find the file again.
			fileEntity.setPath(fileDir + newName);
			fileEntity.setDeleteState("1");
			fileEntity.setCreateDate(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
			fileEntity.setUpdateDate(fileEntity.getCreateDate());
			fileEntity.setSuffix(suffix);
			UserEntity user=new UserEntity();
			user.setId(getCurrentUserId());
			fileEntity.setUser(user);
			
			model.put("message", "上传成功！");
			model.put("statusCode", "200");
			model.put("objId", systemFileService.saveFileData(fileEntity));
			model.put("oldName", oldName);
			model.put("newName", newName);
			model.put("path", fileEntity.getPath());
		}
	}

	/**
	 * Returns true when target is base itself or lies beneath it. Appending the separator stops a
	 * sibling such as upload2 from counting as inside upload.
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}
	
	/**
	 * 删除指定文件
	 */
	@RequestMapping(value = "/deleteFile", method = RequestMethod.POST,produces = {"text/plain;charset=UTF-8"})
	@ResponseBody
	public Object deleteFile(HttpServletRequest request) {
		Map<String, Object> model = Maps.newHashMap();
		String objId = request.getParameter("objId");
		// The record is loaded first because its path is still needed after the database delete,
		// to locate the stored object or file.
		FileEntity file= systemFileService.findEntityById(FileEntity.class, objId);
		if(file!=null){
			String key=file.getPath();
			systemFileService.deleteFile(objId);


			AppConfig appConfig = Application.getInstance().getAppConfig();
			if(appConfig.isMinioEnable()){
				// A MinIO removal failure is only logged, so the response still reports success
				// once the record is gone.
				try{
					MinioHelper.getInstance(appConfig).removeObject(key);
				}catch(Exception e){
					log.error("minio移除文件失败，失败原因：{}",e.getMessage());
				}

			}else{
				//删除本地文件
				String rootPath=request.getSession().getServletContext().getRealPath("/")+file.getPath();
				File f=new File(rootPath);
				if(f.exists()){
					f.delete();
				}
			}

		}
		// These values are returned even when no record matched objId and nothing was deleted.
		model.put("statusCode", "200");
		model.put("message", "删除成功");
		model.put("objId", objId);
		return JSONUtils.toJSONString(model);
	}


}
