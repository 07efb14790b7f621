/*
 * Serves tree requests for a BaseController: execute reads the numeric "m" parameter and the id
 * parameters, picks an operation, calls the TreeService given to the constructor and converts
 * entities to ClientTreeNode for the response. Whether ids are read as text or as unsigned longs
 * is fixed at construction from the type of getRootId. execute stores the controller in a field
 * that removeNode and moveNode use for their success response, so those two need an earlier
 * execute call. Subclasses provide getRootId and may override the fetch, convert and nodesFilter
 * steps.
 */
package io.maple.framework.core.tree.controller;

import com.google.common.collect.Lists;

import io.maple.framework.core.controller.BaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.tree.base.TreeService;
import io.maple.framework.core.tree.data.ClientTreeNode;
import io.maple.framework.core.tree.data.TreeNode;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;

import java.io.Serializable;
import java.util.List;

public abstract class TreeControllerBehaviour<T> {
	/**
	 * Set on each execute call and read by removeNode and moveNode.
	 */
	protected BaseController controller;
	
	private TreeService<T> service;

	private boolean isStringIdType;
	
	protected TreeService<T> getService(){
		return this.service;
	}
	
	@SuppressWarnings("unchecked")
	public TreeControllerBehaviour(Object service) {
		this.service = (TreeService<T>) service;
		// getRootId runs here, inside the superclass constructor, so a subclass must answer it
		// without relying on its own fields, which are not yet assigned.
		this.isStringIdType = (getRootId() instanceof String);
	}

	/**
	 * 获得子节点列表
	 * 
	 * @param id
	 */
	protected List<T> fetchChildren(Serializable id) {
		return service.getChildren(id);
	}

	/**
	 * 获取指定元素
	 * 
	 * @param id
	 */
	protected T fetchNodeInfo(Serializable id) {
		return service.getNode(id);
	}

	/**
	 * 获取指定的别名元素
	 * 
	 * @param value
	 */
	protected T fetchNodeInfoByValue(Serializable value) {
		// Reached for vm=value in method 1; subclasses that support that mode override this.
		throw new BizException("未实现");
	}

	/**
	 * 把node <code>T</code>元素转换为ClientTreeNode<p>
	 *
	 * @param nodeInfo
	 * @return  转换后的ClientTreeNode<p>
	 */
	protected ClientTreeNode convertNode(T nodeInfo) {
		TreeNode node = (TreeNode) nodeInfo;
		ClientTreeNode item = new ClientTreeNode();
		// A null node yields an empty ClientTreeNode rather than null.
		if (node != null) {
			item.setId(String.valueOf(node.getId()));
			// value mirrors id.
			item.setValue(item.getId());
			item.setText(node.getTitle());
			item.setChildrenCount(node.getChildrenCount());
			item.setParentId(String.valueOf(node.getParentId()));
			item.setTitle(node.getTitle());
		}
		return item;
	}

	/**
	 * 获取根节点
	 * 
	 * @param id
	 *            根节点id或其他唯一代码
	 */
	protected T fetchRootNode(Serializable id) {
		// Defaults to a plain id lookup; overridable when the root is found by some other unique
		// code.
		return fetchNodeInfo(id);
	}

	/**
	 * 获取根节点的id
	 */
	protected abstract Serializable getRootId();

	/**
	 * 删除节点
	 */
	public Object removeNode(Serializable id) {
		service.removeNode(id);
		return controller.responseSuccess();
	}

	/**
	 * 获取节点的路径ID
	 * 
	 * @param id
	 */
	public String fetchNodePathIdString(Serializable id) {
		return service.getNodePathIdString(id);
	}

	/**
	 * 获取节点的路径
	 * 
	 * @param id
	 */
	public String fetchNodePathString(Serializable id) {
		return service.getPathString(id, true, "/",true);
	}

	/**
	 * 上下移动节点
	 */
	public Object moveNode(Serializable id, String dir) {
		// Any dir other than "up" (case-insensitive), including null, moves down.
		if ("up".equalsIgnoreCase(dir)) {
			service.moveUp(id);
		} else {
			service.moveDown(id);
		}
		return controller.responseSuccess();
	}

	/**
	 * 重建左右索引
	 * 
	 * @param id
	 */
	public Object rebuildLeftAndRightValue(Serializable id) {
		return service.rebuildLeftAndRightValue(id);
	}

	/**
	 * 按照类型执行不同命令<p>
	 *
	 * @param controller<p>
	 * @return  命令执行结果<p>
	 */
	public Object execute(BaseController controller) {
		this.controller = controller;
		
		Object result = null;
		// m selects the operation in the switch below; an unknown value returns null.
		int methodId = this.controller.requestUInt("m");
		Serializable nodeId;
		Serializable rootId;
		boolean nonNodeId;
		boolean nonRootId;
		
		// An id counts as absent when it is blank text or 0, depending on the id type.
		if(isStringIdType){
			String nodeIdStr = this.controller.requestString("id");
			nonNodeId = StringUtil.isBlank(nodeIdStr);
			nodeId = nodeIdStr;
			String rootIdStr = this.controller.requestString("rootId");
			nonRootId = StringUtil.isBlank(rootIdStr);
			rootId = rootIdStr;
		} else {
			long nodeIdLong = this.controller.requestULong("id");
			nonNodeId = nodeIdLong == 0L;
			nodeId = nodeIdLong;
			long rootIdLong = this.controller.requestULong("rootId");
			nonRootId = rootIdLong == 0L;
			rootId = rootIdLong;
		}

		String rootMode = this.controller.requestString("rootMode");
		
		// rootMode=1 without an "id" forces method 8.
		if ("1".equals(rootMode) && nonNodeId) {
			methodId = 8;
		}
		
		// "nodeId" is a fallback name read only when "id" is absent; it is checked after the
		// rootMode switch, so rootMode=1 with only nodeId still goes to method 8.
		if(nonNodeId) {
			if(isStringIdType){
				String nodeIdStr = this.controller.requestString("nodeId");
				nonNodeId = StringUtil.isBlank(nodeIdStr);
				nodeId = nodeIdStr;
			} else {
				long nodeIdLong = this.controller.requestULong("nodeId");
				nonNodeId = nodeIdLong == 0L;
				nodeId = nodeIdLong;
			}
		}
		
		String vm = this.controller.requestString("vm");

		// With neither id parameter, operations act on the root.
		Serializable id = nonNodeId ? getRootId() : nodeId;
		switch (methodId) {
		case 1:
			if ("value".equalsIgnoreCase(vm)) {
				result = handleFetchNodeInfoEx(id);
			} else {
				result = handleFetchNodeInfo(id);
			}
			break;
		// 删除树结构，如果id节点是根节点，则不执行任何动作
		case 2:
			// Compared as text, so long and String ids match alike; the root is never removed this
			// way.
			if (String.valueOf(id).equals(String.valueOf(getRootId()))) {
				return controller.responseSuccess();
			}
			result = removeNode(id);
			break;
		case 3:
			result = handleFetchNodePathIdString(id);
			break;
		case 4:
			result = moveNode(id, this.controller.requestString("dir"));
			break;
		case 5:
			// Returns the rebuilt entity itself, not a ClientTreeNode.
			result = rebuildLeftAndRightValue(id);
			break;
		case 6:
			result = handleFetchChildren(id);
			break;
		case 7:
			result = MapEx.create("path", fetchNodePathString(id));
			break;
		case 8:
			// An explicit rootId parameter overrides getRootId.
			if (nonRootId) {
				result = handleFetchNodeByRootId(getRootId());
			} else {
				result = handleFetchNodeByRootId(rootId);
			}
			break;
		case 9:
			result = handleFetchRootNode();
			break;
		case 10:
			result = handleFetchAllChildren(id);
			break;
		case 11:
			// In long-id mode a comma-separated id list does not parse as one number, so the
			// request's own text is passed on.
			String idsStr = isStringIdType ? "" : this.controller.requestString("id");
			result = MapEx.create("text", handleFetchMutilpleValueNodeText(StringUtil.isBlank(idsStr) ? id : idsStr));
			break;
		case 12:
			result = handleFetchAllParents(id);
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 *  取得所有父节点
	 */
	private Object handleFetchAllParents(Serializable id){
		List<ClientTreeNode> nodes = Lists.newArrayList();
		List<T> nodeList = service.getPathNodes(id);

		for (T item : nodeList) {
			nodes.add(convertNode(item));
		}
		return nodes;
	}
	
	/**
	 * 处理多数据加载的方法
	 */
	private Object handleFetchMutilpleValueNodeText(Serializable id){
		List<String> idList = Utils.asIdListStr(String.valueOf(id));
		return service.findMutilpleValueNodeText(idList);
	}
	
	/**
	 * 步骤 10: 取得nodeid所对应的所有子孙节点
	 * @param id
	 */
	private Object handleFetchAllChildren(Serializable id) {
		List<ClientTreeNode> nodes = Lists.newArrayList();
		List<T> nodeList = service.fetchAllChildren(id);

		for (T item : nodeList) {
			nodes.add(convertNode(item));
		}
		return nodes;
	}
	
	/**
	 * 步骤 8: 获取指定rootid的根节点
	 */
	private Object handleFetchNodeByRootId(Serializable rootId) {
		List<ClientTreeNode> nodes = Lists.newArrayList();
		nodes.add(convertNode(fetchNodeInfo(rootId)));
		return nodes;
	}

	/**
	 * 步骤 9: 取得根节点
	 */
	private Object handleFetchRootNode() {
		return convertNode(fetchRootNode(getRootId()));
	}

	/**
	 * 步骤 3: 获取指定节点的路径id
	 * @param id
	 */
	private Object handleFetchNodePathIdString(Serializable id) {
		return fetchNodePathIdString(id);
	}

	/**
	 * 步骤 1: 获取指定别名元素
	 * @param value
	 */
	private Object handleFetchNodeInfoEx(Serializable value) {
		return convertNode(fetchNodeInfoByValue(value));
	}

	/**
	 * 步骤 1: 获取指定元素
	 * @param id
	 */
	private Object handleFetchNodeInfo(Serializable id) {
		return convertNode(fetchNodeInfo(id));
	}

	/**
	 * 步骤 6: 获取子节点列表
	 */
	private Object handleFetchChildren(Serializable id) {
		List<T> list = fetchChildren(id);
		// nodesFilter runs before conversion, so overrides see entities along with the request's
		// controller.
		list = nodesFilter(controller, list);

		List<ClientTreeNode> nodes = Lists.newArrayList();

		for (T item : list) {
			nodes.add(convertNode(item));
		}
		return nodes;
	}
	
	/**
	 * 节点数据过滤器，可以在此重写<p>
	 *
	 * @param controller
	 * @param list<p>
	 * @return          过滤后的节点列表<p>
	 */
	protected List<T> nodesFilter(BaseController controller,final List<T> list) {
		// The default keeps every node.
		return list;
	}
}
