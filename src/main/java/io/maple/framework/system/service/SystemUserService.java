package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.session.AuthenticatedUser;
import io.maple.framework.system.entity.SaasAccountInfo;
import io.maple.framework.system.entity.UserEntity;

import java.util.List;

public interface SystemUserService extends BaseService {

    AuthenticatedUser fetchUserByUserName(String userName);

    Object findUserPage(int pageNO, int pageSize, MapEx params);

    UserEntity saveUserInfo(MapEx params);

    /**
     * userId, the id of the current user, is passed next to the ids.
     */
    void removeUser(List<String> ids, String userId);

    void savePassword(MapEx params);

    String getRoleIdsByUserId(String id);

    void modifyTotpStatus(String id,boolean status);

    /**
     * Takes only the user id; a new secret is generated for that user.
     */
    void setTotpSecret(String userId);

    void setTotpBindStatus(String id,boolean status);

    /**
     * Returns nothing, so failures reach the caller only as exceptions.
     */
    void createSaasAccount(SaasAccountInfo saasAccountInfo);

    void setNewPassword(MapEx params);
}
