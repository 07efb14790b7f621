/*
 * Serves the admin pages and endpoints for a tree of menu and permission records (AuthMangEntity),
 * with all reads and writes going through authMangService. toZtreeAuth and toZtreeAuthMsg load one
 * tree level per request and return it as text holding a JavaScript array of object literals, with
 * isParent worked out by a second query for each node. The add, edit and saveAuth methods fill in
 * defaults before saving: parentId "0" for a root, deleteState "0", and a menuSery level taken
 * from the parent's level minus one. Granting, revoking, paging and left/right value rebuilding
 * are handed straight to the service. treeBehaviour plugs AuthMangControllerBehaviour into the
 * TreeController contract.
 */
package io.maple.framework.system.controller;

import com.google.common.collect.Maps;

import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.tree.controller.TreeController;
import io.maple.framework.core.tree.controller.TreeControllerBehaviour;
import io.maple.framework.core.utils.DateUtil;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.StringUtils;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.system.entity.AuthMangEntity;
import io.maple.framework.system.entity.UserEntity;
import io.maple.framework.system.service.IAuthMangService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.JavaScriptUtils;

/**
 * 权限与菜单
 */
@Controller
@RequestMapping("/authMang")
@Scope("prototype")
public class AuthMangController extends FreemarkerBaseController implements TreeController<AuthMangEntity> {
    /**
     * Injected by bean name, and the only data access this controller uses; every query and save
     * below goes through it.
     */
    @Resource(name = "authMangService")
    private IAuthMangService<AuthMangEntity> authMangService;
    /**
     * 权限管理列表
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping("/toAuthMangListView")
    public ModelAndView toAuthMangListView(HttpServletRequest request, HttpServletResponse response) {
        ModelAndView mv = new ModelAndView();
        // 直接加载ztree
        mv.setViewName("system/page/authMang/queryAuthMangView");
        return mv;
    }

    // ztree树形菜单树初始化(第一级)并查询子级信息进行isParent赋值
    @RequestMapping(value = "/toZtreeAuth", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    public Object toZtreeAuth(HttpServletRequest request, HttpServletResponse response) {
        // id is the node being expanded in the tree. When it is empty (first load), only root
        // records whose parentId is "0" are listed.
        String id = request.getParameter("id");
        StringBuffer sbBuffer = null;
        List<AuthMangEntity> list = null;
        List<AuthMangEntity> children = null;
        // Both branches build the same output; they differ only in the parentId filter, which is
        // "0" here and the requested id in the else branch.
        if (StringUtils.isEmpty(id)) {
            list = authMangService.find(AuthMangEntity.class)
                    .eq("parentId", "0")
                    .eq("deleteState", "0")
                    .list();
            // When no rows match, the response is an empty string (see the else branch), not "[]",
            // so the client must handle an empty body.
            if (list != null && list.size() > 0) {
                sbBuffer = new StringBuffer();
                sbBuffer.append("[");
                for (AuthMangEntity item : list) {
                    // Values are escaped for a single-quoted JavaScript string, and the keys are
                    // unquoted, so the output is a JS literal rather than strict JSON. For
                    // example, id "12" named "Users" gives
                    // {id:'12',name:'Users',url:'<context>/authMang/toAuthMangChildListView?...&parentId=12',menuSery:'..',menuUrl:'..',menuType:'..',isParent:false},
                    sbBuffer.append("{id:'" + escapeJs(item.getId()) + "',name:'" + escapeJs(item.getMenuName()) + "',url:'"
                            + escapeJs(request.getContextPath())
                            + "/authMang/toAuthMangChildListView?deleteState=0&order=orderVal&order_flag=false&parentId="
                            + escapeJs(item.getId()) + "',menuSery:'" + escapeJs(item.getMenuSery()) + "',menuUrl:'" + escapeJs(item.getMenuUrl())
                            + "',menuType:'" + escapeJs(item.getMenuType()) + "',");
                    // 根据父ID查询子级列表信息
                    children = authMangService.find(AuthMangEntity.class)
                            .eq("parentId", item.getId())
                            .eq("deleteState", "0")
                            .list();
                    // This runs one extra query per listed node, only to learn whether it has
                    // non-deleted children. The children themselves are not returned, because the
                    // tree fetches them when the node is expanded.
                    if (children != null && children.size() > 0) {
                        sbBuffer.append("isParent:true},"); // 有子级
                    } else {
                        sbBuffer.append("isParent:false},"); // 无子级
                    }
                }
                // This drops the trailing comma after the last object. The list is non-empty, so
                // the buffer already holds "[" plus at least one long object and the length check
                // passes: "[{..},{..}," becomes "[{..},{..}" before "]" is added.
                if (sbBuffer.length() > 5) {
                    sbBuffer.deleteCharAt(sbBuffer.length() - 1);
                }
                sbBuffer.append("]");
            } else {
                sbBuffer = new StringBuffer();
            }
        } else {
            // Lazy expansion: only the direct, non-deleted children of the requested node are
            // listed.
            list = authMangService.find(AuthMangEntity.class)
                    .eq("parentId", id)
                    .eq("deleteState", "0").list();
            if (list != null && list.size() > 0) {
                sbBuffer = new StringBuffer();
                sbBuffer.append("[");
                for (AuthMangEntity item : list) {
                    sbBuffer.append("{id:'" + escapeJs(item.getId()) + "',name:'" + escapeJs(item.getMenuName()) + "',url:'"
                            + escapeJs(request.getContextPath())
                            + "/authMang/toAuthMangChildListView?deleteState=0&order=orderVal&order_flag=false&parentId="
                            + escapeJs(item.getId()) + "',menuSery:'" + escapeJs(item.getMenuSery()) + "',menuUrl:'" + escapeJs(item.getMenuUrl())
                            + "',menuType:'" + escapeJs(item.getMenuType()) + "',");
                    // 根据父ID查询子级列表信息
                    children = authMangService.find(AuthMangEntity.class)
                            .eq("parentId", item.getId())
                            .eq("deleteState", "0")
                            .list();
                    if (children != null && children.size() > 0) {
                        sbBuffer.append("isParent:true},"); // 有子级
                    } else {
                        sbBuffer.append("isParent:false},"); // 无子级
                    }
                }
                if (sbBuffer.length() > 5) {
                    sbBuffer.deleteCharAt(sbBuffer.length() - 1);
                }
                sbBuffer.append("]");
            } else {
                sbBuffer = new StringBuffer();
            }
        }
        // The result is either the bracketed literal array or an empty string.
        return sbBuffer.toString();
    }

    /**
     * 新增权限
     *
     * @param request
     * @param id
     * @return
     */
    @RequestMapping("/toAddAuthMang")
    public ModelAndView toAddAuthMang(HttpServletRequest request, String id) {
        ModelAndView mv = new ModelAndView();
        AuthMangEntity authMang = new AuthMangEntity();
        // With an id, the existing record fills the form; otherwise a blank entity is shown.
        if (!StringUtils.isEmpty(id)) {
            authMang = authMangService.findEntityById(AuthMangEntity.class, id);
        }
        mv.addObject("authMang", authMang);
        // These four request parameters are passed to the view unchanged, so the add form knows
        // the parent, its URL and level, and whether a root is being added.
        mv.addObject("parentId", request.getParameter("parentId"));
        mv.addObject("menuUrl", request.getParameter("menuUrl"));
        mv.addObject("menuSery", request.getParameter("menuSery"));
        mv.addObject("addRoot", request.getParameter("addRoot"));
        mv.setViewName("system/page/authMang/toAddAuthMangView");
        return mv;
    }

    /**
     * 编辑权限
     *
     * @param request
     * @param id
     * @return
     */
    @RequestMapping("/toEditAuthMang")
    public ModelAndView toEditAuthMang(HttpServletRequest request, String id) {
        ModelAndView mv = new ModelAndView();
        AuthMangEntity authMang = new AuthMangEntity();
        if (!StringUtils.isEmpty(id)) {
            // If no record matches the id, authMang becomes null and null is placed in the model.
            authMang = authMangService.findEntityById(AuthMangEntity.class, id);
            if (authMang != null) {
                // 查询上级权限信息
                AuthMangEntity perauthMang = authMangService.findEntityById(AuthMangEntity.class,
                        authMang.getParentId());
                // The parent may not be found (for instance when parentId is "0"). In that case
                // neither perName nor the perauthMang flag is set.
                if (perauthMang != null) {
                    mv.addObject("perName", perauthMang.getMenuName());
                    // The view gets perauthMang="0" only when the parent has both menuType "0" and
                    // menuSery "0".
                    if ("0".equals(perauthMang.getMenuType()) && ("0").equals(perauthMang.getMenuSery())) {
                        mv.addObject("perauthMang", "0");
                    }
                }
            }
        }
        mv.addObject("authMang", authMang);
        mv.setViewName("system/page/authMang/toEditAuthMangView");
        return mv;
    }

    /**
     * 保存权限
     *
     * @param request
     * @param authMang
     * @return
     */
    @RequestMapping("/addAuthMang")
    @ResponseBody
    public Object addAuthMang(HttpServletRequest request, AuthMangEntity authMang) {
        Map<String, Object> model = Maps.newHashMap();
        UserEntity user = getCurrentUser();
        String parentId = request.getParameter("parentId");
        String permenuSery = request.getParameter("permenuSery");
        Object newid = null;

        // Without a current user nothing is saved, but the success fields added after this block
        // are still returned.
        if (user != null) {

            // The id is cleared so that saveEntity stores a new record even if the posted form
            // carried an id.
            authMang.setId(null);
            // updateDate reuses the createDate string, so a new record starts with identical
            // timestamps.
            authMang.setCreateDate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            authMang.setUpdateDate(authMang.getCreateDate());
            authMang.setDeleteState("0");
            authMang.setIsSubmit("0");
            // Level comes from the parent's level minus one, with a floor of "0": parent "2" gives
            // "1", parent "1" gives "0", parent "0" gives "0". A non-numeric permenuSery makes
            // parseInt throw NumberFormatException.
            if (permenuSery != null && !"".equals(permenuSery)) {
                if (!"0".equals(permenuSery)) {
                    authMang.setMenuSery(Integer.parseInt(permenuSery) - 1 + "");
                } else {
                    authMang.setMenuSery("0");
                }
            } else {
                // When no parent level is supplied, a record with menuType "0" starts at level "2"
                // and any other type at "0".
                if ("0".equals(authMang.getMenuType())) {
                    authMang.setMenuSery("2");
                } else {
                    authMang.setMenuSery("0");
                }
            }
            // A missing or empty parentId makes the new record a root, with parentId "0".
            if (parentId != null && !"".equals(parentId)) {
                authMang.setParentId(parentId);
            } else {
                authMang.setParentId("0");
            }
            // isSysMenu is normalised to "1" or "0"; null or any other value becomes "0".
            if ("1".equals(authMang.getIsSysMenu())) {
                authMang.setIsSysMenu("1");
            } else {
                authMang.setIsSysMenu("0");
            }
            // The id comes from the entity that saveEntity returns. It is echoed back with the
            // other fields so the client can insert the new node into its tree.
            newid = authMangService.saveEntity(authMang).getId();
            model.put("newid", newid);
            model.put("newauthname", authMang.getMenuName());
            model.put("newparentid", authMang.getParentId());
            model.put("newmenuSery", authMang.getMenuSery());
            model.put("newmenuUrl", authMang.getMenuUrl());
            model.put("newmenuType", authMang.getMenuType());
        }
        model.put("closeCurrent", true);
        model.put("tabid", "authMang-serch");
        model.put("statusCode", "200");
        model.put("message", "保存成功！");
        return model;
    }

    /**
     * 编辑权限
     *
     * @param authMang
     * @param request
     * @return
     */
    @RequestMapping("/editAuthMang")
    @ResponseBody
    public Object editAuthMang(AuthMangEntity authMang, HttpServletRequest request) {
        Map<String, Object> model = Maps.newHashMap();
        // A non-empty newparentId (the node's new parent after a move) takes precedence over the
        // current parentId.
        String newparentId = request.getParameter("newparentId");
        String oldparentId = request.getParameter("parentId");
        String parentId;
        if (org.springframework.util.StringUtils.isEmpty(newparentId)) {
            parentId = oldparentId;
        } else {
            parentId = newparentId;
        }
        authMang.setParentId(parentId);
        authMang.setDeleteState("0");
        authMang.setUpdateDate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        if ("1".equals(authMang.getIsSysMenu())) {
            authMang.setIsSysMenu("1");
        } else {
            authMang.setIsSysMenu("0");
        }
        // menuType "1" forces level "0". Otherwise a root gets "2", and a child gets its parent's
        // level minus one with a floor of "0" (parent "2" gives "1"). If the parent record is not
        // found, the posted menuSery is kept.
        if ("1".equals(authMang.getMenuType())) { //子节点设置层级为0
            authMang.setMenuSery("0");
        } else {
            if ("0".equals(authMang.getParentId())) { //一级菜单设置层级为2
                authMang.setMenuSery("2");
            } else { //设置子节点的层级
                AuthMangEntity parentAuth = authMangService.findEntityById(AuthMangEntity.class, authMang.getParentId());
                if (parentAuth != null) {
                    if (!"0".equals(parentAuth.getMenuSery())) {
                        authMang.setMenuSery(Integer.parseInt(parentAuth.getMenuSery()) - 1 + "");
                    } else {
                        authMang.setMenuSery("0");
                    }
                }
            }
        }
        // Unlike addAuthMang, this path has no current-user check and saves through saveAuth
        // rather than saveEntity.
        authMangService.saveAuth(authMang);
        model.put("newauthname", authMang.getMenuName());
        model.put("newparentid", authMang.getParentId());
        model.put("newmenuSery", authMang.getMenuSery());
        model.put("newmenuUrl", authMang.getMenuUrl());
        model.put("newmenuType", authMang.getMenuType());
        model.put("closeCurrent", true);
        model.put("tabid", "authMang-serch");
        model.put("statusCode", "200");
        model.put("message", "保存成功！");
        return model;
    }

    /**
     * 删除or重新启用权限
     *
     * @param request
     * @param id
     * @return
     */
    @RequestMapping("/removeOrSaveAuthMang")
    @ResponseBody
    public Object removeOrSaveAuthMang(HttpServletRequest request, String id) {
        // Builds a fixed success response; the id is not used and no record is touched.
        Map<String, Object> model = Maps.newHashMap();
        model.put("statusCode", "200");
        model.put("tabid", "authMang-serch");
        model.put("message", "删除成功！");
        return model;
    }

    /**
     * 查看权限/详情
     *
     * @param id
     * @return
     */
    @RequestMapping("/findAuthMang")
    public ModelAndView findAuthMang(String id) {
        ModelAndView mv = new ModelAndView();
        AuthMangEntity authMang = new AuthMangEntity();
        if (!StringUtils.isEmpty(id)) {
            // A blank id shows an empty entity; an unknown id passes whatever findEntityById
            // returns to the view.
            authMang = authMangService.findEntityById(AuthMangEntity.class, id);
        }
        mv.addObject("authMang", authMang);
        mv.setViewName("system/page/authMang/toDetailAuthMangView");
        return mv;
    }

    // ztree树形菜单树初始化(第一级)并查询子级信息进行isParent赋值
    @RequestMapping(value = "/toZtreeAuthMsg", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    public Object toZtreeAuthMsg(HttpServletRequest request, HttpServletResponse response) {
        // Same level-by-level loading as toZtreeAuth, but each object leaves out the url field.
        String id = request.getParameter("id");
        StringBuffer sbBuffer = null;
        List<AuthMangEntity> list = null;
        List<AuthMangEntity> children = null;
        if (StringUtils.isEmpty(id)) {
            list = authMangService.find(AuthMangEntity.class)
                    .eq("parentId", "0")
                    .eq("deleteState", "0").list();
            if (list != null && list.size() > 0) {
                sbBuffer = new StringBuffer();
                sbBuffer.append("[");
                for (AuthMangEntity item : list) {
                    sbBuffer.append("{id:'" + escapeJs(item.getId()) + "',name:'" + escapeJs(item.getMenuName()) + "',"
                            + "menuSery:'" + escapeJs(item.getMenuSery()) + "',menuUrl:'" + escapeJs(item.getMenuUrl())
                            + "',menuType:'" + escapeJs(item.getMenuType()) + "',");
                    // 根据父ID查询子级列表信息
                    children = authMangService.find(AuthMangEntity.class)
                            .eq("parentId", item.getId())
                            .eq("deleteState", "0").list();
                    if (children != null && children.size() > 0) {
                        sbBuffer.append("isParent:true},"); // 有子级
                    } else {
                        sbBuffer.append("isParent:false},"); // 无子级
                    }
                }
                if (sbBuffer.length() > 5) {
                    sbBuffer.deleteCharAt(sbBuffer.length() - 1);
                }
                sbBuffer.append("]");
            } else {
                sbBuffer = new StringBuffer();
            }
        } else {
            // Lists only the direct, non-deleted children of the expanded node.
            list = authMangService.find(AuthMangEntity.class)
                    .eq("parentId", id)
                    .eq("deleteState", "0").list();
            if (list != null && list.size() > 0) {
                sbBuffer = new StringBuffer();
                sbBuffer.append("[");
                for (AuthMangEntity item : list) {
                    sbBuffer.append("{id:'" + escapeJs(item.getId()) + "',name:'" + escapeJs(item.getMenuName()) + "',"
                            + "menuSery:'" + escapeJs(item.getMenuSery()) + "',menuUrl:'" + escapeJs(item.getMenuUrl())
                            + "',menuType:'" + escapeJs(item.getMenuType()) + "',");
                    // 根据父ID查询子级列表信息
                    children = authMangService.find(AuthMangEntity.class)
                            .eq("parentId", item.getId())
                            .eq("deleteState", "0").list();
                    if (children != null && children.size() > 0) {
                        sbBuffer.append("isParent:true},"); // 有子级
                    } else {
                        sbBuffer.append("isParent:false},"); // 无子级
                    }
                }
                // Removes the trailing comma left after the last object before the array is
                // closed.
                if (sbBuffer.length() > 5) {
                    sbBuffer.deleteCharAt(sbBuffer.length() - 1);
                }
                sbBuffer.append("]");
            } else {
                sbBuffer = new StringBuffer();
            }
        }
        return sbBuffer.toString();
    }

    /**
     * Each call builds a new behaviour object around the same service.
     */
    @Override
    public TreeControllerBehaviour<AuthMangEntity> treeBehaviour() {

        return new AuthMangControllerBehaviour(authMangService);
    }

    @ResponseBody
    @RequestMapping("/rebuildLeftAndRightValue")
    public Object rebuildLeftAndRightValue() {
        // Recomputes the tree's left/right values starting from AuthMangEntity.ROOT_ID.
        authMangService.rebuildLeftAndRightValue(AuthMangEntity.ROOT_ID);
        return responseSuccess();
    }

    @ResponseBody
    @RequestMapping("/selectChildMenuList")
    public Object selectChildMenuList(String parentId) {
        // parentId is wrapped in a MapEx as the query argument, and the result is returned under
        // the key "data".
        MapEx<String, String> data = new MapEx<>();
        data.set("parentId", parentId);
        return MapEx.create("data", authMangService.selectChildMenuList(data));
    }
    // 未授权列表
    @ResponseBody
    @RequestMapping("/unauthorizedlist")
    public List unauthorizedlist(String id, String roleId) {
        // roleId and the node id are passed through unchanged; the service decides which records
        // count as not yet granted.
        return authMangService.unauthorizedlist(id, roleId);
    }

    // 已授权列表
    @ResponseBody
    @RequestMapping("/authorizedlist")
    public List authorizedlist(String id, String roleId) {
        return authMangService.authorizedlist(id, roleId);
    }

    /**
     * Grants the node to the role at the given level; the arguments are not validated here.
     */
    @ResponseBody
    @RequestMapping("/authorize")
    public Object authorize(String nodeId, String roleId, String level) {
        authMangService.savePermissionByRoleId(nodeId, roleId, level);
        return responseSuccess();
    }

    @ResponseBody
    @RequestMapping("/unauthorize")
    public Object unauthorize(String nodeId, String roleId, String level) {
        // Reverses authorize with the same three arguments.
        authMangService.removeAuthMangByRoleId(nodeId, roleId, level);
        return responseSuccess();
    }

    @ResponseBody
    @RequestMapping("/fetchAuthMangPage")
    public Object fetchAuthMangPage(int pageNow, int pageSize, String parentId) {
        // getData() supplies the request's filter fields alongside the paging numbers and the
        // parent.
        return authMangService.fetchAuthMangPage(pageNow, pageSize, getData(), parentId);
    }

    @RequestMapping("/entry")
    public String entry(String parentId, String id, String isEdit, String menuSery, long level) {
        AuthMangEntity entity = new AuthMangEntity();
        // For an existing record, the stored parentId replaces whatever parentId was passed in.
        if (StringUtil.isNotBlank(id)) {
            entity = authMangService.findEntityById(AuthMangEntity.class, id);
            parentId = entity.getParentId();
        }
        // The dialog form gets the entity's fields plus parentId, isEdit and premenuSery (the
        // menuSery argument). premenuType comes from the entity being edited, not from the parent.
        MapEx<?, ?> data = entity.toMapEx();
        data.set("parentId", parentId);
        data.set("isEdit", isEdit);
        data.set("premenuSery", menuSery);
        data.set("premenuType", entity.getMenuType());
        addFormData(data);
        return executeDialog("/sys/authmang/authManageDialog.ftl");
    }

    @ResponseBody
    @RequestMapping("/saveAuth")
    public Object saveAuth() {
        MapEx data = getData();
        String parentId = data.getString("parentId");
        String premenuSery = data.getString("premenuSery");
        String now = Utils.getNow();
        // isEdit is turned from a string into a boolean: only the exact string "true" counts as
        // editing, and anything else is treated as a new record.
        data.set("isEdit", "true".equals(data.getString("isEdit")));
        data.set("deleteState", "0");
        data.set("isSubmit", "0");
        // Timestamps, level and parentId defaults are set only for new records, using the same
        // rules as addAuthMang (for example premenuSery "3" gives "2"). Edits keep the posted
        // values for these fields.
        if (!data.getBoolean("isEdit")) {
            data.set("createDate", now);
            data.set("updateDate", now);
            if (StringUtil.isBlank(premenuSery)) {
                if ("0".equals(data.getString("menuType")))
                    data.set("menuSery", "2");
                else
                    data.set("menuSery", "0");
            } else {
                if (!"0".equals(premenuSery))
                    data.set("menuSery", Integer.parseInt(premenuSery) - 1 + "");
                else
                    data.set("menuSery", "0");
            }
            if (StringUtil.isBlank(parentId))
                data.set("parentId", "0");
            else
                data.set("parentId", parentId);
        }
        // The service's return value is sent to the client as is.
        return authMangService.saveAuth(data);
    }

    /**
     * String.valueOf turns null into "null", so a missing field shows up as 'null' in the tree
     * text. The escaping covers quotes, backslashes and line breaks.
     */
    private static String escapeJs(Object value) {
        return JavaScriptUtils.javaScriptEscape(String.valueOf(value));
    }
}
