/*
 * Serves the area tree under /sys/area. Tree requests go through TreeController with
 * AreaControllerBehaviour, entry renders the add or edit dialog for one area, and saveArea passes
 * the submitted form to AreaService. The dialog data carries parentId, oldId, isEdit and level, so
 * the later save request receives them back with the form.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.tree.controller.TreeController;
import io.maple.framework.core.tree.controller.TreeControllerBehaviour;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.system.entity.AreaInfoEntity;
import io.maple.framework.system.service.AreaService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sys/area")
@Scope("prototype")
public class AreaController extends FreemarkerBaseController implements TreeController<AreaInfoEntity> {

	@Autowired
	private AreaService<AreaInfoEntity> areaService;

	/**
	 * Each call builds a new behaviour around the same injected service; it supplies the root id
	 * and the child lookup.
	 */
	public TreeControllerBehaviour<AreaInfoEntity> treeBehaviour() {
		return new AreaControllerBehaviour(this.areaService);
	}

	@RequestMapping({"/entry"})
	public String entry(String parentId, String id, String isEdit, long level) {

		AreaInfoEntity entity = new AreaInfoEntity();
		if (StringUtil.isNotBlank(id)) {
			entity = areaService.findEntityById(AreaInfoEntity.class, id);
			// When editing, the stored parent replaces whatever parentId the request sent.
			parentId = entity.getParentId();
		}

		MapEx data = entity.toMapEx();
		// With level 0 and a non-blank isEdit the parent label is empty; otherwise it is the
		// parentId, then " - ", then the service's path string. For example, level 0 with isEdit
		// "true" gives "", while level 1 gives parentId followed by its path.
		String parentAreaName = 0L == level && StringUtil.isNotBlank(isEdit) ? "" : parentId + " - " + this.areaService.getPathString(parentId);
		data.set("parentAreaName", parentAreaName);
		data.set("parentId", parentId);
		// oldId is the id the dialog was opened with, blank or null for a new area.
		data.set("oldId", id);
		data.set("isEdit", isEdit);
		data.set("level", level);
		addFormData(data);
		return executeDialog("/sys/area/areaEdit.ftl");

	}

	@ResponseBody
	@RequestMapping({"/saveArea"})
	public Object saveArea() {
		MapEx data = getData();
		// Only the exact string "true" becomes true; a missing value or anything else, such as
		// "TRUE", becomes false.
		data.set("isEdit", "true".equals(data.getString("isEdit")));
		return this.areaService.saveAreaInfo(data);
	}
}
