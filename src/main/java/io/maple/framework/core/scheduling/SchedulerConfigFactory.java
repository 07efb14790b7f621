/*
 * Produces scheduler-runtime.xml from scheduler.xml in the given config directory by deleting
 * whichever of the clustered and non-clustered scheduler beans is not enabled. Returns true only
 * when the file was written; any read, XPath or write error is logged and yields false.
 */
package io.maple.framework.core.scheduling;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.resolver.IgnoreDTDEntityResolver;
import io.maple.framework.core.utils.Utils;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时器配置文件生成类
 */
public class SchedulerConfigFactory {

	private static Logger logger = LoggerFactory.getLogger(SchedulerConfigFactory.class);
	
	/**
	 * 根据scheduler.xml生成scheduler-runtime.xml(删除不需要的定时器配置内容)
	 * @param clusterEnabled 是否需要集群环境
	 * @param noneClusterEnabled 是否需要非集群环境
	 * @param configPath 配置文件路径
	 * @return 是否生成成功
	 */
	public static boolean createConfig(boolean clusterEnabled, boolean noneClusterEnabled, String configPath) {
		
		// With both modes off, nothing is read or written.
		if (!clusterEnabled && !noneClusterEnabled) {
			return false;
		}
		
		try {
			SAXReader saxReader = new SAXReader(false);
			// Binds the prefix bs to the Spring beans namespace so the XPath queries below match
			// the namespaced bean elements.
			saxReader.getDocumentFactory().setXPathNamespaceURIs(MapEx.create("bs", "http://www.springframework.org/schema/beans"));
			saxReader.setEntityResolver(new IgnoreDTDEntityResolver());
			Document document = saxReader.read(configPath + "/scheduler.xml");
			Element root = document.getRootElement();
			Element node = null;
			// For example, clusterEnabled true and noneClusterEnabled false removes only
			// appNoneClusterScheduler.
			if (!clusterEnabled) {
				node = (Element)root.selectSingleNode("bs:bean[@id='appClusterScheduler']");
				root.remove(node);
			} 
			
			if (!noneClusterEnabled) {
				node = (Element)root.selectSingleNode("bs:bean[@id='appNoneClusterScheduler']");
				root.remove(node);
			} 

			Utils.serializeXmlDocument(document, new File(configPath + "/scheduler-runtime.xml"));
			logger.info("生成定时器配置文件成功");
			return true;
		} catch (Exception e) {
			logger.error("生成定时器配置文件失败", e);
		}
		
		return false;
	}
}
