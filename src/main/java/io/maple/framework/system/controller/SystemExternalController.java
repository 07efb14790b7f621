/*
 * Manages external interface records, each of which maps a service id to a bean id, through a
 * paged search, an edit dialog, and save and remove endpoints. Save and remove go through
 * SystemExternalService and then update the application's external-interface cache in the same
 * request, so the cache entry keyed by service id follows the stored record. The search builds its
 * query directly with an entity fetcher rather than going through the service.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.dao.hibernate.Fetcher;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.system.entity.SystemExternalInterface;
import io.maple.framework.system.service.SystemExternalService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sys/exinterface")
@Scope("prototype")
public class SystemExternalController extends FreemarkerBaseController {

	@Autowired
	private SystemExternalService systemExternalService;

	@ResponseBody
	@RequestMapping("/fetchExternalInterfaces")
	public Object fetchExternalInterfaces(int pageNow, int pageSize) {
		// A filter is added only when its parameter is non-blank; with neither parameter given,
		// the page covers every record, newest createTime first.
		EntityFetcher<SystemExternalInterface> fetcher = Fetcher.find(SystemExternalInterface.class);
		String serviceId = this.requestString("serviceId");
		if (StringUtil.isNotBlank(serviceId)) {
			fetcher.eq(SystemExternalInterface.SERVICE_ID, serviceId);
		}

		String description = this.requestString("description");
		if (StringUtil.isNotBlank(description)) {
			// description is matched as a substring by wrapping it in wildcards, so "pay" becomes
			// "%pay%".
			fetcher.like("description", "%" + description + "%");
		}

		fetcher.desc("createTime");

		return fetcher.getPage(pageNow, pageSize);
	}

	@RequestMapping("/entry")
	public String entry(String id) {
		MapEx data = new MapEx<>();
		// A blank id opens an empty form for a new record; otherwise the form is filled from the
		// stored record's data.
		if (StringUtil.isNotBlank(id)) {
			data = systemExternalService.findDataById(SystemExternalInterface.class, id);
		}

		this.addFormData(data);
		return this.executeDialog("/sys/external/externalInterfaceDialog.ftl");
	}

	@ResponseBody
	@RequestMapping("/saveExternalInterface")
	public Object saveExternalInterface() {
		MapEx data = this.getData();
		// The current user's id is added to the submitted data before it is saved.
		data.set("userId", this.getCurrentUserId());

		SystemExternalInterface item = systemExternalService.saveExternalInterface(data);

		// The cache is filled from the saved entity's service id and bean id, so it reflects what
		// the service returned rather than the raw request.
		KitAppCacheManager.getExternalInterfaceCache().put(item.getServiceId(), item.getBeanId());

		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("/removeExternalInterface")
	public Object removeExternalInterface(String serviceId) {
		systemExternalService.removeExternalInterface(serviceId);
		// The cache entry is dropped under the same service id given to the service, and only
		// after the service call returns.
		KitAppCacheManager.getExternalInterfaceCache().remove(serviceId);
		return this.responseSuccess();
	}
}
