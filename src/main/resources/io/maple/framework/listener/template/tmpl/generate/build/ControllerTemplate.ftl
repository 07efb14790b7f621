<#assign module = moduleName?uncap_first>
<#assign Module = moduleName?cap_first>
package ${packageName}.${module}.controller;

import ${packageName}.${module}.model.${Module}Entity;
import ${packageName}.${module}.service.${Module}Service;
import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * ${tableComment}
 */
@Controller
@RequestMapping("/${module}")
@Scope("prototype")
public class ${Module}Controller extends FreemarkerBaseController {

	@Autowired
	private ${Module}Service ${module}Service;

	@ResponseBody
	@RequestMapping("/fetch${Module}Page")
	public Object fetch${Module}Page(int pageNow, int pageSize) {
		return ${module}Service.fetch${Module}Page(pageNow, pageSize, this.getData());
	}

	@RequestMapping("/entry")
	public String entry(String id) {
		MapEx data = new MapEx<>();
		if (StringUtil.isNotBlank(id)) {
			data = ${module}Service.findDataById(${Module}Entity.class, ${(idType == 1)?then("Long.parseLong(id)", "id")});
		}

		this.addFormData(data);
		return this.executeDialog("/${module}/${module}Dialog.ftl");
	}

	@ResponseBody
	@RequestMapping("/save${Module}")
	public Object save${Module}() {
		MapEx data = this.getData();
<#if idType == 1>
		// 长整型主键: 有值时转为Long再按主键更新，空值时新增
		String id = data.getString("id");
		data.unset("id");
		if (StringUtil.isNotBlank(id)) {
			data.set("id", Long.parseLong(id));
		}
</#if>
		${module}Service.saveOrUpdateEntity(data, ${Module}Entity.class);
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("/remove${Module}")
	public Object remove${Module}() {
		${module}Service.remove${Module}(this.requestIdList());
		return this.responseSuccess();
	}
}
