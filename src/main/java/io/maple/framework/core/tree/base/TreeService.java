package io.maple.framework.core.tree.base;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.tree.data.TreeNode;

import java.io.Serializable;
import java.util.List;

/**
 * 层级服务接口定义<p>
 */
public interface TreeService<E> extends BaseService {
	/**
	 * 删除节点,包括该节点的所有子孙节点<p>
	 *
	 * @param nodeId	被删除的节点<p>
	 * @return		返回被删除的整棵节点树<p>
	 */
	public List<E> removeNode(Serializable nodeId);
	
	/**
	 * 将节点上移一个位置, 即前移一个节点<p>
	 *
	 * @param nodeId 需要上移的节点<p>
	 */
	public void moveUp(Serializable nodeId);
	
	/**
	 * 将节点下移一个位置, 即后移一个节点<p>
	 *
	 * @param nodeId  需要下移的节点<p>
	 */
	public void moveDown(Serializable nodeId);
	
	/**
	 * 重建该节点及其所有子节点的左右值。
	 * 该信息可以用于快速分析节点所在的绝对位置<p>
	 *
	 * @param nodeId	节点id<p>
	 * @return              节点<p>
	 */
	public TreeNode rebuildLeftAndRightValue(Serializable nodeId);
	
	/**
	 * 取得节点id所对应的所有祖先节点(不包括节点本身)。
	 * 使用了左右值获取符合条件的节点序列<p>
	 *
	 * @param nodeId	节点id<p>
	 * @return		符合条件的所有记录的序列<p>
	 */
	public List<E> getPathNodes(Serializable nodeId);
	
	/**
	 * 取得层级路径，包括该节点的在内所有祖先节点的title, 并以指定分隔符分隔
	 * <p>
	 *
	 * @param nodeId			节点id<p>
	 * @param includeSelf		是否包含节点本身<p>
	 * @param seperator 		    分隔符<p>
	 * @return				所有层级节点路径字符串<p>
	 */
	public String getPathString(Serializable nodeId, boolean includeSelf, String seperator);
	
	/**
	 * 取得层级路径，包括该节点的在内所有祖先节点的title, 并以指定分隔符分隔
	 * <p>
	 *
	 * @param nodeId			节点id<p>
	 * @param includeSelf		是否包含节点本身<p>
	 * @param seperator 		    分隔符<p>
	 * @param includeRoot		    是否需要根节点<p>
	 * @return				所有层级节点路径字符串<p>
	 */
	public String getPathString(Serializable nodeId, boolean includeSelf, String seperator, boolean includeRoot);
	
	
	/**
	 * 取得层级路径，包括本节点在内从根节点到该节点的所有title，以/分隔
	 * <p>
	 *
	 * @param nodeId	节点id<p>
	 * @return		所有层级节点路径字符串<p>
	 */
	public String getPathString(Serializable nodeId);
	
	/**
	 * 取得层级idpath，取得从根节点到本节点的所有节点id，以,分隔，不包括节点自身。
	 * <p>
	 *
	 * @param nodeId  节点id<p>
	 * @return	  所有层级节点路径字符串<p>
	 */
	public String getNodePathIdString(Serializable nodeId);
	
	/**
	 * 取得指定节点<p>
	 *
	 * @param nodeId 节点id<p>
	 * @return    节点<p>
	 */
	public E getNode(Serializable nodeId);
	
	/**
	 * 根据节点名取得指定节点<p>
	 *
	 * @param nodeName 节点名<p>
	 * @return    节点<p>
	 */
	public E getNodeByName(String nodeName);
	
	/**
	 * 创建新节点，需要传入具体节点类<p>
	 *
	 * @param node<p>
	 */
	public void createNode(E node);
	
	/**
	 * 修改节点，需要传入具体节点类<p>
	 *
	 * @param node<p>
	 */
	public void updateNode(E node);
	
	/**
	 * 获取节点的所有子节点<p>
	 *
	 * @param nodeId		节点id<p>
	 * @return		子节点序列<p>
	 */
	public List<E> getChildren(Serializable nodeId);
	
	/**
	 * 取得所有的节点，按lft排序。
	 * <p>
	 *
	 * @return 具体节点<p>
	 */
	public List<E> fetchAllNodes();
	
	/**
	 * 取得id节点对应的所有子孙节点，按lft排序。
	 * <p>
	 *
	 * @param nodeId 节点
	 * @return 具体节点<p>
	 */
	public List<E> fetchAllChildren(Serializable nodeId);
	
	
	
	/**
	 * 根据idlist取所有的值。
	 * 
	 */
	public String findMutilpleValueNodeText(final List<String> idList); 
	
}
