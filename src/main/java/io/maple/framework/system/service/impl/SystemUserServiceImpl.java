/*
 * Manages system user accounts in single-tenant and multi-tenant modes: it looks up users for
 * login, pages user lists, creates and updates users with their role links, soft-deletes users,
 * changes passwords, manages TOTP settings, and provisions a new tenant with a root group and an
 * admin user. Tenant scope comes from Application's slave/master mode and the current saas id in
 * ApplicationContextHolder. Lookups, listings and username uniqueness checks are filtered by that
 * scope. saveUserInfo is the shared write path: it encrypts the password, rejects duplicate
 * usernames, persists the entity, then replaces role links. createSaasAccount inserts the group
 * row first and then calls saveUserInfo.
 */
package io.maple.framework.system.service.impl;

import cn.hutool.extra.pinyin.PinyinUtil;

import com.google.common.collect.Lists;

import io.maple.framework.constants.ApplicationConstants;
import io.maple.framework.core.context.ApplicationContextHolder;
import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.event.base.EventEnum;
import io.maple.framework.core.event.resolver.SystemEventResolver;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.session.AuthenticatedUser;
import io.maple.framework.core.utils.DictTranslator;
import io.maple.framework.core.utils.Page;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.StringUtils;
import io.maple.framework.core.utils.TOTPUtils;
import io.maple.framework.core.utils.ThreadPoolUtil;
import io.maple.framework.core.utils.TranslateParam;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.AreaInfoEntity;
import io.maple.framework.system.entity.GroupEntity;
import io.maple.framework.system.entity.SaasAccountInfo;
import io.maple.framework.system.entity.UserEntity;
import io.maple.framework.system.service.SystemGroupService;
import io.maple.framework.system.service.SystemUserService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class SystemUserServiceImpl extends BaseServiceImpl implements SystemUserService {

    /**
     * Used only to compute the group mark for a tenant's root group in createSaasAccount.
     */
    @Resource
    private SystemGroupService<GroupEntity> systemGroupService;

    @Override
    public AuthenticatedUser fetchUserByUserName(String userName) {
        // Only rows with deleteState "0" match, so soft-deleted users can never log in.
        EntityFetcher<UserEntity> userFetcher = this.find(UserEntity.class).eq("userName", userName).eq("deleteState", "0");
        // 租户模式下用户名按租户唯一，已知当前租户时只查该租户的用户
        if (Application.getInstance().isSaasSlaveMode() && ApplicationContextHolder.getCurrentSaasId() != null) {
            userFetcher.eq("saasId", ApplicationContextHolder.getCurrentSaasId());
        }
        // getOne yields null when nothing matches, which the null check below relies on.
        UserEntity user = userFetcher.getOne();
        if (user != null) {
            // The session user is built from both the user row and the group named by its groupId.
            GroupEntity group = this.findEntityById(GroupEntity.class, user.getGroupId());
            return AuthenticatedUser.create(user, group);
        }
        return null;
    }

    @Override
    public Object findUserPage(int pageNow, int pageSize, MapEx params) {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT ");
        sql.append(" 	u.id \"id\", ");
        sql.append(" 	u.name \"name\", ");
        sql.append(" 	u.userName \"userName\", ");
        sql.append("    u.saas_super \"saasSuper\",");
        // Masks four characters starting at position 4, e.g. 13812345678 becomes 138****5678.
        sql.append(" 	INSERT ( u.mobilePhone, 4, 4, '****' ) \"mobilePhone\", ");
        sql.append(" 	u.updateDate \"updateDate\", ");
        sql.append(" 	u.isStop \"isStop\", ");
        sql.append(" 	u.enable_totp \"enableTotp\", ");
        sql.append(" 	u.isSuper \"isSuper\" ");
        sql.append(" FROM ");
        sql.append(" 	t_system_user u ");
        sql.append(" WHERE ");
        sql.append("    u.deleteState = :deleteState ");
        // These set calls write into the caller's params map, adding deleteState, status and
        // saasId and replacing name with its wildcard form.
        params.set("deleteState", "0");
        // In slave mode only ordinary users (saas_super "0") of the current tenant are listed. In
        // master mode only users who are tenant super or system super are listed.
        if (Application.getInstance().isSaasSlaveMode()) {
            sql.append(" AND u.saas_super = :status");
            params.set("status", "0");
            sql.append(" AND u.saas_id = :saasId");
            params.set("saasId", ApplicationContextHolder.getCurrentSaasId());
        }
        if (Application.getInstance().isSaasMasterMode()) {
            sql.append(" AND (u.saas_super = :status or u.isSuper = :status)");
            params.set("status", "1");
        }

        String name = params.getString("name");
        if (StringUtil.isNoneBlank(name)) {
            // Wraps the term for a contains match, e.g. "li" becomes "%li%".
            params.set("name", "%" + name + "%");
            sql.append(" AND u.name LIKE :name ");
        }
        sql.append(" ORDER BY u.updateDate DESC ");
        Page page = getSqlPersister().findPagination(pageNow, pageSize, sql.toString(), params);
        // Adds an enableTotpTxt label per row, looked up in the dict_system_yes_or_no dictionary
        // from enableTotp.
        return DictTranslator.translateMapExList(page, new TranslateParam[]{new TranslateParam("dict_system_yes_or_no", "enableTotp", "enableTotpTxt")});
    }

    @Override
    public UserEntity saveUserInfo(MapEx data) {
        // In slave mode a missing saasId falls back to the current tenant; otherwise it stays null
        // when absent.
        String saasId = Application.getInstance().isSaasSlaveMode() ?
                data.getString("saasId", ApplicationContextHolder.getCurrentSaasId()) : data.getString("saasId", null);

        // 设置持久化实体
        String id = data.getString(UserEntity.ID, "");
        String userName = data.getString("userName", "");
        String passWord = data.getString("passWord", "");
        // The plain password in data is replaced by its encrypted form before mapping, so only the
        // encrypted value reaches the entity.
        if (StringUtil.isNotBlank(passWord)) {
            data.set("passWord", StringUtils.encryptString(passWord));
        }

        String now = Utils.getNow();
        // 如果存在ID则加载该对象
        boolean idExists = StringUtil.isNotBlank(id);
        // Counts other active users with this username. The count is scoped to the tenant in slave
        // mode, and on update the record itself is excluded by the ne on id.
        EntityFetcher<UserEntity> userNameFetcher = this.find(UserEntity.class).eq("userName", userName).eq("deleteState", "0");
        if (Application.getInstance().isSaasSlaveMode()) {
            userNameFetcher
                    .eq("saasId", saasId);
        }
        if (idExists) {
            userNameFetcher.ne(UserEntity.ID, id);
        }

        if (userNameFetcher.getCount() > 0) {
            throw new BizException("该用户名已存在，请核实。");
        }

        // A non-blank id means update of the stored entity; a blank id means a fresh insert.
        UserEntity systemUser = idExists ? this.findEntityById(UserEntity.class, id) : new UserEntity();

        systemUser.setUpdateDate(now);
        // Copies the map's values onto the entity.
        Assembler.mapToEntity(data, systemUser);
        // For new users these values are set after mapping, so they win over any createDate,
        // saasId or deleteState in data. The BEFORE_USER_ADDED event sees the entity before it is
        // saved.
        if (!idExists) {
            systemUser.setCreateDate(now);
            systemUser.setSaasId(saasId);
            systemUser.setDeleteState("0");
            SystemEventResolver.fireEvent(EventEnum.BEFORE_USER_ADDED, systemUser);
        }
        // Saving first gives a new user the id that saveUserRole writes into the link rows.
        this.getEntityPersister().saveOrUpdate(systemUser);
        this.saveUserRole(systemUser, data.getString("roleIds", ""));
        return systemUser;
    }

    /**
     * Replaces all role links when roleIds is non-blank; a blank value leaves existing links
     * untouched.
     */
    private void saveUserRole(UserEntity user, String roleIds) {
        if (StringUtil.isNotBlank(roleIds)) {
            // "r1,r2" yields two ids; a lone "," splits to an empty array, so len is 0 and nothing
            // is deleted or inserted.
            String[] ids = roleIds.split(",");
            int len = ids.length;
            String userId = user.getId();
            if (len > 0) {
                // Old links are deleted before inserting, so the result is exactly the given list.
                String delSQL = "delete from t_system_userrole where userId = ?";
                getSqlPersister().executeNoneQuery(delSQL, userId);
                List<Object[]> batchArgs = Lists.newArrayList();
                for (String roleId : ids) {
                    // The insert has no column list, so this order (new guid, roleId, userId) must
                    // match the table's column order.
                    Object[] args = new Object[3];
                    args[0] = Utils.newGuid();
                    args[1] = roleId;
                    args[2] = userId;
                    batchArgs.add(args);
                }
                String batchSQL = "insert into t_system_userrole values(?,?,?)";
                getSqlPersister().executeBatchNoneQuery(batchSQL, batchArgs);
            }
        }
    }

    @Override
    public void removeUser(List<String> idLists, String userId) {
        // Fired synchronously with the id list before any row changes.
        SystemEventResolver.fireEvent(EventEnum.BEFORE_USER_REMOVED, idLists);
        StringBuffer sql = new StringBuffer();
        sql.append(" UPDATE t_system_user ");
        // Soft delete: rows stay but deleteState becomes "1", which every active-user query
        // filters out.
        sql.append(" SET deleteState = :deleteState");
        sql.append(" WHERE ");
        sql.append(" id IN (:idLists) ");
        MapEx params = new MapEx();
        params.set("deleteState", "1");
        params.set("idLists", idLists);
        getSqlPersister().executeNoneQuery(sql.toString(), params);
        // Unlike users, role link rows are physically deleted.
        deleteUserRole(idLists);
        // The after-event runs on a thread pool and may finish after this method returns.
        ThreadPoolUtil.asyncFireEvent(EventEnum.AFTER_USER_REMOVED, idLists);
    }

    private void deleteUserRole(List<String> idLists) {
        StringBuffer sql = new StringBuffer();
        sql.append(" DELETE ");
        sql.append(" FROM ");
        sql.append(" t_system_userrole ");
        sql.append(" WHERE ");
        sql.append(" userId IN (:idLists); ");
        MapEx params = new MapEx();
        params.set("idLists", idLists);
        getSqlPersister().executeNoneQuery(sql.toString(), params);
    }

    @Override
    public void savePassword(MapEx data) {
        // The old password is checked by comparing its encrypted form with the stored value for an
        // active user with this id.
        EntityFetcher<UserEntity> user = this.find(UserEntity.class).eq(UserEntity.ID, data.getString(UserEntity.ID)).eq("passWord", StringUtils.encryptString(data.getString("oldpassWord"))).eq("deleteState", "0");
        if (user.getCount() > 0) {
            // Compares the plain old and new strings; an identical new password is rejected.
            if (data.getString("oldpassWord").equals(data.getString("surePassWord"))) {
                throw new BizException("新密码不能与原密码相同！");
            }
            StringBuffer sql = new StringBuffer();
            sql.append(" UPDATE t_system_user SET passWord=:surePassWord ");
            sql.append("  WHERE id=:id ");
            // The new password is encrypted before it is stored.
            MapEx params = MapEx.create("surePassWord", StringUtils.encryptString(data.getString("surePassWord")));
            params.set("id", data.getString(UserEntity.ID));
            getSqlPersister().executeNoneQuery(sql.toString(), params);
        } else {
            throw new BizException("原密码输入错误！");
        }
    }

    @Override
    public String getRoleIdsByUserId(String userId) {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT ");
        // The DM database uses LISTAGG and others use GROUP_CONCAT. Both yield a comma-joined
        // string such as "r1,r2", the same format saveUserRole splits.
        if ("dm".equals(Application.getInstance().getAppConfig().getJdbcType())) {
            sql.append(" 	LISTAGG(roleId, ',') \"roleIds\" ");
        } else {
            sql.append(" 	GROUP_CONCAT(roleId) \"roleIds\" ");
        }
        sql.append(" FROM ");
        sql.append(" 	t_system_userrole ");
        sql.append(" WHERE ");
        sql.append(" 	userId = :userId ");
        return getSqlPersister().getOne(sql.toString(), MapEx.create("userId", userId));
    }

    /**
     * Enabling or disabling a second time returns early without writing.
     */
    @Override
    public void modifyTotpStatus(String userId, boolean enabled) {
        UserEntity userInfo = findEntityById(UserEntity.class, userId);
        if (userInfo == null) {
            throw new BizException("用户不存在");
        }
        if (enabled) {
            if (userInfo.isEnableTotp()) {
                //重复开启
                return;
            }
            userInfo.setEnableTotp(true);
            // Enabling issues a new secret and clears the bind flag, so the user must bind an
            // authenticator again.
            userInfo.setTotpSecret(TOTPUtils.generateSecretKey());
            userInfo.setBindTotp(false);
        } else {
            if (!userInfo.isEnableTotp()) {
                return ;
            }
            userInfo.setEnableTotp(false);
            // Disabling blanks the secret and clears the bind flag.
            userInfo.setTotpSecret("");
            userInfo.setBindTotp(false);
        }
        getEntityPersister().update(userInfo);
    }

    /**
     * Rotates the secret only while TOTP is enabled; otherwise it returns silently. Rotation also
     * resets binding.
     */
    @Override
    public void setTotpSecret(String userId) {
        UserEntity userInfo = findEntityById(UserEntity.class, userId);
        if (userInfo == null) {
            throw new BizException("用户不存在");
        }
        if (!userInfo.isEnableTotp()) {
            return ;
        }
        userInfo.setTotpSecret(TOTPUtils.generateSecretKey());
        userInfo.setBindTotp(false);
        getEntityPersister().update(userInfo);
    }

    @Override
    public void setTotpBindStatus(String userId, boolean bind) {
        String sql = "update t_system_user set bind_totp = ? where id = ?";
        // Writes "1" or "0" directly with no existence check; an unknown id updates no rows.
        getSqlPersister().executeNoneQuery(sql, bind ? "1":"0", userId);
    }

    @Override
    public void createSaasAccount(SaasAccountInfo saasAccountInfo) {
        String saasId = saasAccountInfo.getSaasId();
        if (StringUtil.isBlank(saasId)) {
            throw new BizException("参数[saasId]不能为空");
        }
        // A group already tagged with this saasId means the tenant exists.
        GroupEntity groupEntity = this.find(GroupEntity.class).eq("saasId", saasId).getOne();
        if (groupEntity != null) {
            throw new BizException("saasId已存在，请更换");
        }
        String username = saasAccountInfo.getUsername();
        if (StringUtil.isBlank(username)) {
            throw new BizException("参数[username]不能为空");
        }

        String name = saasAccountInfo.getName();
        if (StringUtil.isBlank(name)) {
            throw new BizException("参数[name]不能为空");
        }

        String password = saasAccountInfo.getPassword();

        if (StringUtil.isBlank(password)) {
            throw new BizException("参数[password]不能为空");
        }

        // The pattern only needs to be found somewhere in the password, per Matcher.find.
        if (!ApplicationConstants.USER_PASSWORD_REGEX.matcher(password).find()) {
            throw new BizException("密码不符合要求，8~16位，字母，数字，特殊字符");
        }

        String roleIds = saasAccountInfo.getRoleIds();
        if (StringUtil.isBlank(roleIds)) {
            // A blank roleIds gets this fixed default role.
            roleIds = "ff808081854caa9f01854cb134f40000";
        }

        String enterpriseName = saasAccountInfo.getEnterpriseName();
        if (StringUtil.isBlank(enterpriseName)) {
            throw new BizException("参数[enterpriseName]不能为空");
        }

        String now = Utils.getNow();
        // The group id equals the saasId, which lets the admin user's groupId point to this group.
        MapEx group = MapEx.create(GroupEntity.ID, saasId);
        group.set("groupName", enterpriseName);
        // The short name is the pinyin first letters of enterpriseName joined with no separator.
        group.set("groupSimple", PinyinUtil.getFirstLetter(enterpriseName, ""));
        group.set("isStop", "0");
        group.set("parentId", GroupEntity.ROOT_ID);
        group.set("groupDetail", "根节点");
        group.set("createDate", now);
        group.set("updateDate", now);
        group.set("lft", 0);
        group.set("rgt", 0);
        group.set("administrativedivision", AreaInfoEntity.ROOT_ID);
        group.set("organizationType", "0");
        // The mark is taken from the next free mark under the root group.
        group.set("groupMark", systemGroupService.getNextGroupMark(GroupEntity.ROOT_ID));
        group.set("deleteState", "0");
        group.set("saas_id", saasId);

        // Written as a raw table row, so keys here are column names, e.g. saas_id.
        getSqlPersister().createTableRecord("t_system_group", group);

        MapEx data = MapEx.create("userName", username);
        // The plain password goes in; saveUserInfo encrypts it.
        data.set("passWord", password);
        data.set("name", name);
        data.set("isStop", "0");
        data.set("deleteState", "0");
        data.set("saasId", saasId);
        data.set("groupId", saasId);
        // Marks this user as the tenant's super user.
        data.set("saasSuper", true);
        data.set("roleIds", roleIds);

        // saveUserInfo performs the username check, persists the user and links the roles.
        this.saveUserInfo(data);
    }

    /**
     * Sets a password without checking the old one; it only needs a non-blank value and a matching
     * confirmation.
     */
    @Override
    public void setNewPassword(MapEx data) {
        String passWord = data.getString("passWord", "");
        if (StringUtil.isBlank(passWord)) {
            throw new BizException("新密码不能为空");
        }
        String surePassWord = data.getString("surePassWord", "");
        if (!StringUtil.equals(passWord, surePassWord)) {
            throw new BizException("两次输入的密码不一致，请重新输入！");
        }

        UserEntity user = this.findEntityById(UserEntity.class, data.getString("id"));
        if (user == null) {
            throw new BizException("用户不存在");
        }
        // Stored encrypted, like every other password write in this class.
        user.setPassWord(StringUtils.encryptString(passWord));
        getEntityPersister().update(user);
    }
}
