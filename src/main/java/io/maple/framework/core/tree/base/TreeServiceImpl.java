/*
 * Stores a tree of one entity type as nested-set intervals: every node holds lft and rgt, and each
 * descendant's lft falls strictly between its ancestor's lft and rgt. Reads of ancestors,
 * descendants and paths are range queries on these values. Create, remove and swap keep the
 * intervals consistent with bulk HQL UPDATEs that run across every row of the entity named after
 * getConcreteNodeType. rebuildLeftAndRightValue recomputes the intervals from parentId links, and
 * subclasses supply the node class and may override the before/after hooks around create, update
 * and remove.
 */
package io.maple.framework.core.tree.base;

import cn.hutool.core.map.MapUtil;

import com.google.common.collect.Lists;

import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.tree.data.TreeNode;
import io.maple.framework.core.utils.StringUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class TreeServiceImpl<E> extends BaseServiceImpl	{
	
	/**
	 * 获取具体处理的节点类型
	 */
	protected abstract Class<E> getConcreteNodeType();

	/**
	 * 取得节点类型名称
	 */
	private String getEntityName(){
		// The simple class name is spliced into every HQL string as the entity name, so the mapped
		// entity must be queryable under that name.
		return getConcreteNodeType().getSimpleName();
	}
	
	/**
	 * 交换两个节点。该方法为把两个子节点分别移到中间位置，
	 * 最后再纠正其坐标使其等于目标坐标
	 * <p>
	 * @param node1 节点1<p>
	 * @param node2 节点2<p>
	 */
	public void swapPosition(TreeNode node1,TreeNode node2){
		// Expects node2 to sit directly before node1 under the same parent (node2.rgt + 1 ==
		// node1.lft), which is how moveUp and moveDown pick them; a null sibling makes the call a
		// no-op.
		if(node1 == null || node2 == null) return;
		
		long prev_node_lft_old = node2.getLft();
		long prev_node_rgt_old = node2.getRgt();
		long this_node_lft_old = node1.getLft();
		long this_node_rgt_old = node1.getRgt();
		
		// Worked example with prev (2,5) and this (6,9): this_delta is -4, so this moves to (2,5);
		// prev_lft_new is 6 and prev_delta is +4, so prev ends at (6,9).
		long this_delta = prev_node_lft_old - this_node_lft_old;
		long this_node_rgt_new = this_node_rgt_old + this_delta;
		long prev_node_lft_new = this_node_rgt_new + 1;
		long prev_delta = prev_node_lft_new - prev_node_lft_old;
		// x parks the prev subtree above every live value so that, once step 2 moves this into
		// prev's old range, step 3 can still select the prev rows alone by their shifted lft; this
		// holds only while all lft and rgt values stay below x.
		long x = 100000000;
		
		String entityName = getEntityName();
		
		//step1:把prev节点移到中间位置，值加上1亿
		String hql = String.format("UPDATE %s SET lft=lft+:x,rgt=rgt+:x WHERE lft BETWEEN :prevLeftOld AND :prevRgtOld",entityName);
		Map<String,Object> params = MapUtil.newHashMap(4);
		params.put("x", x);
		params.put("prevLeftOld", prev_node_lft_old);
		params.put("prevRgtOld", prev_node_rgt_old);
		getEntityPersister().executePureUpdate(hql, params);
		
		//step2: 把this节点向右移动，个数为prev_node_lft_old - this_lft_old
		hql = "UPDATE " + entityName + " SET lft=lft+:thisDelta,rgt=rgt+:thisDelta WHERE lft BETWEEN :thisNodeLftOld AND :thisNodeRgtOld ";
		params.clear();
		params.put("thisDelta", this_delta);
		params.put("thisNodeLftOld", this_node_lft_old);
		params.put("thisNodeRgtOld", this_node_rgt_old);
		getEntityPersister().executePureUpdate(hql, params);
		
		//step3: 把原来的prev节点减去1亿，并向左移动prev_lft_new - prev_lft_old
		hql = "UPDATE " + entityName + " SET lft=lft+:lft,rgt=rgt+:rgt WHERE lft BETWEEN :prevLftOld AND :prevRgtOld ";
		params.clear();
		// One shift both removes the parking offset and applies prev_delta; in the example, adding
		// 4 - x takes lft x+2 back to 6.
		params.put("lft", prev_delta-x);
		params.put("rgt", prev_delta-x);
		// The match range is the parked one, since step 1 raised these rows by x.
		params.put("prevLftOld", prev_node_lft_old+x);
		params.put("prevRgtOld", prev_node_rgt_old+x);
		getEntityPersister().executePureUpdate(hql, params);
	}

	/**
	 * 将节点上移一个位置
	 * <p>
	 * @param nodeId 需要上移的节点<p>
	 */
	@SuppressWarnings("unchecked")
	public void moveUp(Serializable nodeId){
		TreeNode node = (TreeNode) getNode(nodeId);
		// The root has no siblings to trade places with.
		if(node == null || node.isRoot()) return;
		
		// The preceding sibling is the one whose rgt is exactly one below this node's lft; for a
		// first child none matches and swapPosition receives null.
		TreeNode sibling = (TreeNode) find(getConcreteNodeType()).eq("parentId", node.getParentId()).eq("rgt", node.getLft()-1).getOne();
		swapPosition(node, sibling);
	}
	
	/**
	 * 将节点下移一个位置
	 * <p>
	 * @param nodeId 需要下移的节点<p>
	 */
	@SuppressWarnings("unchecked")
	public void moveDown(Serializable nodeId){
		TreeNode node = (TreeNode) getNode(nodeId);
		if(node == null || node.isRoot()) return;
		
		// The following sibling starts right after this node's rgt; it is passed first because
		// swapPosition expects the later node as node1.
		TreeNode sibling = (TreeNode) find(getConcreteNodeType()).eq("parentId", node.getParentId()).eq("lft", new Long(node.getRgt()+1)).getOne();
		swapPosition(sibling,node);
	}
	
	/**
	 * 重建该节点及其所有子节点的左右值
	 * <p>
	 *
	 * @param nodeId	节点ID<p>
	 * @return          被重建的节点<p>
	 */
	@SuppressWarnings({ "unchecked" })
	public TreeNode rebuildLeftAndRightValue(Serializable nodeId){
		TreeNode node = (TreeNode) getNode(nodeId);
		if(node == null) return null;
		
		// The node keeps its current lft and the whole subtree is renumbered from it;
		// rebuildLftRgt returns one past the subtree's rgt, hence the -1.
		long right = rebuildLftRgt(node,node.getLft());
		node.setRgt(right-1);
		persister().update(node);
		
		return node;
	}
	
	/**
	 * 递归的重建该节点及其所有的子节点的左右坐标，
	 * 采取“深度优先遍历树”的算法来遍历所有子节点<p>
	 *
	 * @param node	被重建的节点
	 * @param left	左值<p>
	 * @return 	右值<p>
	 */
	@SuppressWarnings("unchecked")
	private long rebuildLftRgt(TreeNode node,long left){
		if(node == null) return 0;
		// Depth-first numbering: each child starts at the next free number and returns the one
		// after its own rgt. Starting at 1 with two leaf children, the children get (2,3) and
		// (4,5), the node gets (1,6) and 7 is returned.
		long right = left+1;
		
		// Children are read in their old lft order so sibling order survives the rebuild.
		List<TreeNode> children = (List) find(getConcreteNodeType()).eq("parentId",node.getId()).asc("lft").list();
		for(int i = 0;i < children.size();i++){
			right = rebuildLftRgt(children.get(i),right);
		}

		// Each node is written only after all its children are numbered, since its rgt is known
		// only then.
		String hql = "UPDATE " + getEntityName() + " SET lft=:lft,rgt=:rgt WHERE id=:nodeId";
        Map<String,Object> params = MapUtil.newHashMap(3);
		params.put("lft", left);
		params.put("rgt", right);
		params.put("nodeId", node.getId());
		
		persister().executePureUpdate(hql, params);
		return right + 1;
	}
	
	/**
	 * 取得id节点对应的所有祖先节点(不包括节点本身)
	 * <p>
	 *
	 * @param nodeId 节点
	 * @return 具体节点<p>
	 */
	@SuppressWarnings("unchecked")
	public List<E> getPathNodes(Serializable nodeId){
		TreeNode node = (TreeNode) getNode(nodeId);
		// An unknown id has no path.
		if(node == null) return Lists.newArrayList();
		// Ancestors are exactly the rows whose interval encloses the node's; ascending lft orders
		// them from the root down.
		return find(getConcreteNodeType()).lt("lft", node.getLft()).gt("rgt", node.getRgt()).asc("lft").list();
	}
	
	/**
	 * 取得层级路径，以指定分隔符分隔
	 * <p>
	 *
	 * @param nodeId			节点id<p>
	 * @param includeSelf		是否包含节点本身<p>
	 * @param seperator 		    分隔符<p>
	 * @return				所有层级节点路径字符串<p>
	 */
	public String getPathString(Serializable nodeId, boolean includeSelf, String seperator)	{
		List<E> nodes = getPathNodes(nodeId);
		// getPathNodes leaves out the node itself, so it is appended last when requested.
		E self = includeSelf ? getNode(nodeId) : null;
		if(self != null){
			nodes.add(self);
		}
		
		StringBuilder buff = new StringBuilder();
		for(E node : nodes){
			// The separator goes only between entries; ancestors Root and A plus self B with "/"
			// give "Root/A/B".
			if(buff.length() > 0) buff.append(seperator);
			buff.append(((TreeNode)node).getTitle());
		}
		return buff.toString();
		
	}
	
	/**
	 * 取得层级路径，以指定分隔符分隔
	 * <p>
	 *
	 * @param nodeId			节点id<p>
	 * @param includeSelf		是否包含节点本身<p>
	 * @param seperator 		    分隔符<p>
     * @param includeRoot		    是否需要根节点<p>
	 * @return				所有层级节点路径字符串<p>
	 */
	public String getPathString(Serializable nodeId, boolean includeSelf, String seperator,boolean includeRoot)	{
		List<E> nodes = getPathNodes(nodeId);
		E self = includeSelf ? getNode(nodeId) : null;
		if(self != null){
			nodes.add(self);
		}
		
		StringBuilder buff = new StringBuilder();
		for(E node : nodes){
			// Root-flagged nodes are skipped before the separator check, so no leading separator
			// is left behind.
			if(!includeRoot){
				if(((TreeNode)node).isRoot()){
					continue;
				}
			}
			if(buff.length() > 0) buff.append(seperator);
			buff.append(((TreeNode)node).getTitle());
		}
		return buff.toString();
	}
	/**
	 * 取得层级路径，包括本节点在内从根节点到该节点的所有title，以/分隔
	 * <p>
	 *
	 * @param nodeId	节点id<p>
	 * @return		所有层级节点路径字符串<p>
	 */
	public String getPathString(Serializable nodeId){
		return getPathString(nodeId, true, "/");
	}
	
	/**
	 * 取得层级idpath，从根节点到该节点的所有祖先节点id，以,分隔。
	 * 返回值为每节点的id值而不是节点的名字，不包括当前节点
	 * <p>
	 *
	 * @param nodeId  节点id<p>
	 * @return	  所有层级节点路径字符串<p>
	 */
	public String getNodePathIdString(Serializable nodeId){
		// Only ancestors, root first, for example "1,5,9"; an unknown id yields an empty string.
		List<E> nodes = getPathNodes(nodeId);
		StringBuilder buff = new StringBuilder();
		for(E node : nodes){
			if(buff.length() > 0) buff.append(",");
			buff.append(((TreeNode)node).getId());
		}
		return buff.toString();
	}
	
	/**
	 * 根据id取得唯一节点
	 * <p>
	 *
	 * @param nodeId 节点id<p>
	 * @return    节点<p>
	 */
	public E getNode(Serializable nodeId){
		return find(getConcreteNodeType()).getById(nodeId);
	}
	
	public E getNodeByName(String nodeName){
		// Names are stored upper-cased, so the lookup is upper-cased too.
		return find(getConcreteNodeType()).eq("name", StringUtils.upperCase(nodeName)).getOne();
	}
	
	/**
	 * 创建新节点<p>
	 *
	 * @param nd<p>
	 */
	public void createNode(E nd){
		TreeNode node = (TreeNode)nd;
		
		// Names are stored upper-cased here and in updateNode, and getNodeByName upper-cases its
		// argument to match.
		if(node.getName()!=null)
			node.setName(node.getName().toUpperCase());
		
		if(node.getIcon()==null||node.getIcon().length()==0){
			node.setIcon("04");
		}
		
		TreeNode parent = (TreeNode)persister().get(getConcreteNodeType(), (Serializable) node.getParentId());
		// A node with no stored parent gets interval (1,2) and level 1; otherwise it is appended
		// as the parent's last child, taking the parent's old rgt as its lft.
		long parentRgt = parent == null ? 1 : parent.getRgt();
		node.setLft(parentRgt);
		node.setRgt(parentRgt + 1);
		long parentLevel = parent == null ? 0 : parent.getLevel();
		node.setLevel(parentLevel + 1);
			
	    //更新层级关系
		if(parent != null){
			String entityName = getEntityName();
			// Makes room for two new values: rows starting after the parent's old rgt shift right
			// by 2, and rows whose rgt is at or beyond it (the parent and its ancestors) widen by
			// 2. Example: a parent (1,4) with child (2,3) gets the new child (4,5) and becomes
			// (1,6).
			String hql = "UPDATE " + entityName + " SET lft=lft+2 WHERE lft>:parentRgt";
			Map<String,Object> params = MapUtil.newHashMap(1);
			params.put("parentRgt", parentRgt);
			persister().executePureUpdate(hql, params);
			
			hql = "UPDATE " + entityName + " SET rgt=rgt+2 WHERE rgt>=:parentRgt";
			persister().executePureUpdate(hql, params);
		}
		
		persister().flush();
		
		// The hooks receive the node after its name, icon, interval and level are set.
		beforeCreate(nd);
		persister().save(node);
		afterCreate(nd);
	}
	
	/**
	 * 保存节点<p>
	 *
	 * @param nd<p>
	 */
	public void updateNode(E nd){
		TreeNode node = (TreeNode)nd;
		
		// lft, rgt, level and parentId are saved as the caller holds them; nothing here renumbers
		// the tree.
		if(node.getName()!=null)
			node.setName(node.getName().toUpperCase());
		
		beforeUpdate(nd);
		persister().update(node);
		afterUpdate(nd);
	}
	
	/**
	 * 删除节点（删除节点及其的所有的子节点）<p>
	 *
	 * @param nodeId	被删除的节点<p>
	 * @return		返回被删除的整棵节点树<p>
	 */
	public List<E> removeNode(Serializable nodeId){
		// Descendants are read before deletion, since the range delete removes them too.
		List<E> children = fetchAllChildren(nodeId);
		
		E node = getNode(nodeId);
		
		beforeRemove(node);
		destoryNode((TreeNode)node);
		afterRemove(node, children);
		
		// The returned list holds the node first, then its descendants in lft order; afterRemove
		// sees the list before the node is prepended.
		children.add(0, node);
		return children;
	}
	
	
	/**
	 * 执行实际元素删除工作
	 * @param node
	 */
	private void destoryNode(TreeNode node){
		if(node == null) return;
		
		long left = node.getLft();
		long right = node.getRgt();
		// Width counts both endpoints: (2,5) gives 4, two values for each removed node.
		long width = right - left + 1;

		String entityName = getEntityName();
		
		// The lft range covers the node and every descendant.
		String hql = "DELETE FROM " + entityName + " WHERE lft BETWEEN :lft AND :rgt ";
		Map<String,Object> params = MapUtil.newHashMap(2);
		params.put("lft", left);
		params.put("rgt", right);
		persister().executePureUpdate(hql, params);
		
		// params is reused, so both closing updates bind :rgt (the removed rgt) and :width.
		// Removing (2,5) from root (1,10) shrinks the root to (1,6), and a later sibling (6,9)
		// moves to (2,5).
		params.remove("lft");
		params.put("width", width);
		hql = "UPDATE " + entityName + " SET rgt=rgt-:width WHERE rgt>:rgt";
		persister().executePureUpdate(hql, params);
		
		hql = "UPDATE " + entityName + " SET lft=lft-:width WHERE lft>:rgt";
		persister().executePureUpdate(hql, params);
	}
	
	/**
	 * 获取节点下（立即下级）的所有子节点
	 * @param nodeId
	 */
	@SuppressWarnings("unchecked")
	public List<E> getChildren(Serializable nodeId){
		// Only direct children, matched by parentId.
		return find(getConcreteNodeType()).eq("parentId",nodeId).asc("lft").list();
	}
	
	/**
	 * 取得所有的节点，按lft排序
	 * <p>
	 *
	 * @return  节点集合<p>
	 */
	@SuppressWarnings("unchecked")
	public List<E> fetchAllNodes(){
		return find(getConcreteNodeType()).asc("lft").list();
	}
	
	/**
	 * 取得id节点对应的所有子孙节点，按lft排序
	 * <p>
	 *
	 * @param nodeId 节点
	 * @return 子节点集合<p>
	 */
	@SuppressWarnings("unchecked")
	public List<E> fetchAllChildren(Serializable nodeId){
		TreeNode rootNode = (TreeNode)getNode(nodeId);
		if(rootNode == null){
			return Lists.newArrayList();
		}
		long left = rootNode.getLft();
		long right = rootNode.getRgt();
		
		// Strict bounds on lft leave out the node itself.
		return find(getConcreteNodeType()).gt("lft", left).lt("lft", right).asc("lft").list();
	}
	
	/**
	 * 根据nodeid集合取对应text值。
	 *  
	 */
	@SuppressWarnings("unchecked")
	public String findMutilpleValueNodeText(final List<String> idList){
		// No ordering is requested, so titles follow the query's result order rather than idList's
		// order, and ids with no row add nothing.
		List<E> list = find(getConcreteNodeType()).in(TreeNode.ID,idList).list();
		int listSize = list.size();
		String[] result = new String[listSize];
		for(int i = 0; i < listSize; i++){
			TreeNode node = (TreeNode)list.get(i);
			result[i] = node.getTitle();
		}
		return StringUtil.join(result, ",");
	}
	
	/**
	 * 执行删除元素之前
	 */
	protected void beforeRemove(E node){}

	/**
	 * 执行删除元素之后
	 */
	protected void afterRemove(E node, List<E> children){}

	/**
	 * 创建元素之前
	 */
	protected void beforeCreate(E node){}

	/**
	 * 创建元素之后
	 * @param node
	 */
	protected void afterCreate(E node){}

	/**
	 * 更新元素之前
	 * @param node
	 */
	protected void beforeUpdate(E node){}

	/**
	 * 更新元素之后
	 * @param node
	 */
	protected void afterUpdate(E node){}
}
