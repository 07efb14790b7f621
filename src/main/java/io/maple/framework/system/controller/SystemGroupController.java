/*
 * Backs the group management screens: a group tree, a paged group list, an add or edit dialog, and
 * saving. Tree requests are delegated to a SystemGroupControllerBehaviour built over the same
 * SystemGroupService. The dialog receives the group's own mark and its parent's mark under
 * separate keys.
 */
package io.maple.framework.system.controller;

import io.maple.framework.constants.ApplicationConstants;
import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.tree.controller.TreeController;
import io.maple.framework.core.tree.controller.TreeControllerBehaviour;
import io.maple.framework.system.entity.GroupEntity;
import io.maple.framework.system.service.SystemGroupService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sys/group")
@Scope("prototype")
public class SystemGroupController extends FreemarkerBaseController implements TreeController<GroupEntity> {

	@Autowired
	private SystemGroupService<GroupEntity> systemGroupService;

	@Override
	public TreeControllerBehaviour<GroupEntity> treeBehaviour() {
		// A new behaviour object is created on every call, wrapping the injected service.
		return new SystemGroupControllerBehaviour(systemGroupService);
	}

	@ResponseBody
	@RequestMapping("/fetchGroupInfoPage")
	public Object fetchGroupInfoPage(int pageNow, int pageSize) {
		return systemGroupService.findGroupPage(pageNow, pageSize, this.getData());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@RequestMapping("/entry")
	public String entry(String parentId, String id, String isEdit, String groupMark) {
		MapEx<?, ?> data = new MapEx<>();
		// Edit mode is chosen only when isEdit equals ApplicationConstants.STRING_SUCCESS; any
		// other value, including null, opens a creation form under parentId.
		if (ApplicationConstants.STRING_SUCCESS.equals(isEdit)) {
			data = systemGroupService.findEntityData(GroupEntity.class, id);
			data.set("selfgroupMark", data.getString("groupMark"));
			// For the root id the parent lookup is skipped, so pregroupMark is set only for other
			// groups, from the entity loaded by parentId.
			if (!GroupEntity.ROOT_ID.equals(id)) {
				data.set("pregroupMark", systemGroupService.findEntityById(GroupEntity.class, parentId).getGroupMark());

			}
		} else {
			// In creation mode the parent mark comes from the request's groupMark instead of a
			// database lookup.
			data.set("parentId", parentId);
			data.set("pregroupMark", groupMark);
		}

		data.set("isEdit", isEdit);

		this.addFormData(data);
		// parentId is read back from the form map, so in edit mode it comes from the stored entity
		// data and in creation mode from the request.
		this.addTmplData("parentId", data.getString("parentId"));
		return this.executeDialog("/sys/group/groupDialog.ftl");
	}

	@ResponseBody
	@RequestMapping("/saveGruop")
	public Object saveGruop() {
		MapEx data = this.getData();
		// isEdit arrives as text and is replaced with a boolean before the service receives the
		// data.
		data.set("isEdit", ApplicationConstants.STRING_SUCCESS.equals(data.getString("isEdit")));
		return systemGroupService.saveGroupInfo(data);
	}

}
