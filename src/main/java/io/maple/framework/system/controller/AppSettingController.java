/*
 * Web endpoints under /sys/setting for application settings: a paged list, deletion by id list, an
 * edit dialog rendered from a FreeMarker template, saving the submitted form and rebuilding the
 * settings cache. Each handler delegates to AppSettingService or AppSettingUtils and returns
 * either a success response or a rendered dialog.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.cache.appsetting.AppSettingUtils;
import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.system.entity.AppSettingsEntity;
import io.maple.framework.system.service.AppSettingService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sys/setting")
@Scope("prototype")
public class AppSettingController extends FreemarkerBaseController {

	@Resource
	private AppSettingService appSettingService;

	@ResponseBody
	@RequestMapping("/fetchItems")
	public Object fetchItems(int pageNow, int pageSize) {
		// Besides the page number and size, the whole request data from getData is passed to the
		// service.
		return appSettingService.fetchItems(pageNow, pageSize, getData());
	}

	@ResponseBody
	@RequestMapping("/removeItems")
	public Object removeItems() {
		// The ids to delete come from the request parameter named ids, read as a list.
		List<String> idList = requestIdList("ids");
		appSettingService.removeItems(idList);
		return responseSuccess();
	}

	@RequestMapping("/entry")
	public String entry(String id) {
		MapEx<String, ?> data = new MapEx<>();
		// A blank or missing id opens an empty form for a new setting; otherwise the stored record
		// is loaded into the form.
		if (StringUtils.isNotBlank(id)) {
			data = appSettingService.findDataById(AppSettingsEntity.class, id);
		}
		addFormData(data);
		return executeDialog("/sys/app/settings/appSettingsDialog.ftl");
	}

	@ResponseBody
	@RequestMapping("/save")
	public Object save() {
		appSettingService.save(getData());
		return responseSuccess();
	}

	@ResponseBody
	@RequestMapping("/rebuildCache")
	public Object rebuildCache() {
		// Nothing in this controller rebuilds the cache after save or removeItems, so the cache is
		// only rebuilt when this endpoint is called.
		AppSettingUtils.rebuildCache();
		return responseSuccess();
	}

}
