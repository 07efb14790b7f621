/*
 * Manages business message records: a paged search, a list of valid messages, saving with a
 * normalized unique code, and deletion by flag. It also renders a constants class from the
 * non-system messages through a Freemarker template. generatePreviewString and generateToProject
 * both call findBusinessMessageList(true) with the same template, so the preview matches what is
 * written to disk. Rows are never physically removed; every query here except the duplicate-code
 * check filters on VALID_FLAG "1".
 */
package io.maple.framework.system.service.impl;

import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.dao.hibernate.Fetcher;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.utils.Page;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.listener.template.EntityGeneraterConstants;
import io.maple.framework.listener.template.FreemarkerHelper;
import io.maple.framework.system.entity.BusinessMessage;
import io.maple.framework.system.service.BusinessMessageService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BusinessMessageServiceImpl extends BaseServiceImpl implements BusinessMessageService{

	@Override
	public Page findBusinessMessagePage(int pageNow, int pageSize, MapEx params) {
		// Only rows with VALID_FLAG "1" are listed; a non-blank code becomes a substring match, so
		// "ERR" finds "E_ERR_01".
		EntityFetcher<BusinessMessage> fetcher = find(BusinessMessage.class)
				.eq(BusinessMessage.VALID_FLAG, "1");
		String code = params.getString(BusinessMessage.MESSAGE_CODE, "");
		if(StringUtil.isNotBlank(code)) {
			fetcher.like(BusinessMessage.MESSAGE_CODE, "%"+code+"%");
		}
		return fetcher.getPage(pageNow, pageSize);
	}

	@Override
	public List<BusinessMessage> findBusinessMessageList(boolean excludeSys) {
		EntityFetcher<BusinessMessage> fetcher = Fetcher.find(BusinessMessage.class)
				.eq(BusinessMessage.VALID_FLAG, "1");
		// Rows whose FLAG equals SYS_FLAG are dropped only when excludeSys is true; code
		// generation always passes true.
		if(excludeSys) {
			fetcher.ne(BusinessMessage.FLAG, BusinessMessage.SYS_FLAG);
		}
		return fetcher.list();
	}

	@Override
	public void saveBusinessMessage(MapEx data) {
		// The code is uppercased before the checks, so "err_x" and "ERR_X" count as duplicates;
		// the uppercased value is written back into data before saving.
		String code = data.getString(BusinessMessage.MESSAGE_CODE,"").toUpperCase();
		if(StringUtil.isBlank(code)) {
			throw new BizException("消息代码不能为空。");
		}
		String content = data.getString(BusinessMessage.MESSAGE_CONTENT,"");
		if(StringUtil.isBlank(content)) {
			throw new BizException("消息内容不能为空。");
		}
		String id = data.getString(BusinessMessage.ID, "");
		// With an id, the row being edited is excluded, so saving it with an unchanged code
		// passes. This check has no VALID_FLAG filter, so codes of removed rows still count as
		// duplicates.
		EntityFetcher<BusinessMessage> fetcher = find(BusinessMessage.class)
				.eq(BusinessMessage.MESSAGE_CODE, code);
		if(StringUtil.isNotBlank(id)) {
			fetcher.ne(BusinessMessage.ID, id);
		}else {
			// Creation time, business flag and valid flag are set only when no id is given.
			data.set(BusinessMessage.CREATE_TIME, Utils.now());
			data.set(BusinessMessage.FLAG, BusinessMessage.BUSINESS_FLAG);
			data.set(BusinessMessage.VALID_FLAG, "1");
		}
		if(fetcher.getCount() > 0) {
			throw new BizException("重复的消息代码，请更改消息代码。");
		}
		data.set(BusinessMessage.MESSAGE_CODE, code);
		saveOrUpdateEntity(data, BusinessMessage.class);
	}

	@Override
	public void removeBusinessMessage(List<String> ids) {
		// Marks rows with valid_flag "0" rather than deleting them.
		String sql = "update t_system_business_messages set valid_flag = :invalidFlag where id in (:idList)";
		getSqlPersister().executeNoneQuery(sql, MapEx.create("invalidFlag", "0").set("idList", ids));
	}


	@Override
	public String generatePreviewString() {
		MapEx params = MapEx.create("appRootPackage",Application.getInstance().getAppConfig().getAppRootPackage());
		params.set("messageCodeList", findBusinessMessageList(true));
		return FreemarkerHelper.getInstance()
				.templateToString("generate/message/businessMessageConstsTemplate.ftl", params);
	}

	@Override
	public void generateToProject() {
		String appRootPackage = Application.getInstance().getAppConfig().getAppRootPackage();
		MapEx params = MapEx.create("appRootPackage",appRootPackage);
		params.set("messageCodeList", findBusinessMessageList(true));
		// With separator "/" and root package "a.b", the target is
		// PROJECT_ROOT_PATH/a/b/app/consts/MessageCodes.java; replaceAll takes a regex, hence the
		// escaped dot.
		String filePath = EntityGeneraterConstants.PROJECT_ROOT_PATH+EntityGeneraterConstants.PATH_SEPARATOR+
				appRootPackage.replaceAll("\\.", EntityGeneraterConstants.PATH_SEPARATOR)+
				EntityGeneraterConstants.PATH_SEPARATOR+"app"+EntityGeneraterConstants.PATH_SEPARATOR+"consts"+
				EntityGeneraterConstants.PATH_SEPARATOR+"MessageCodes.java";
		FreemarkerHelper.getInstance()
		.templateToFile("generate/message/businessMessageConstsTemplate.ftl", params, filePath);
	}

}
