package io.maple.framework.core.tree.controller;

/**
 * 为需要树形处理的对象所准备的接口<p>
 */
public interface TreeController<T> {
	/**
	 * 获取处理器<p>
	 *
	 * @return   返回对应类型的行为对象<p>
	 */
	public TreeControllerBehaviour<T> treeBehaviour();
}
