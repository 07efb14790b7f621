/*
 * Scans the given classpath packages for compiled classes, reading annotation metadata from the
 * class files so that only classes marked with Initialization are actually loaded. Classes marked
 * Initialization are collected in an ordered list and classes marked AnnotationCacheManager in
 * another. Both lists then replace the ones held by the Application.
 */
package io.maple.framework.core.resolver;

import io.maple.framework.core.annotation.AnnotationCacheManager;
import io.maple.framework.core.annotation.Initialization;
import io.maple.framework.listener.Application;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;

/**
 * 初始化注解解析器类
 */
public class InitializeAnnotationResolver {
	private final static String ANNOTATION_TYPE_INITIALIZATION = Initialization.class.getName();
	private final static String ANNOTATION_TYPE_CACHEMANAGER = AnnotationCacheManager.class.getName();
	
	private static ResourcePatternResolver resourceResovler = new PathMatchingResourcePatternResolver();
	private static MetadataReaderFactory metaReaderFactory = new SimpleMetadataReaderFactory();
	
	/**
	 * 注解解析方法
	 * @param classPathPrefixs
	 * @throws Exception
	 */
	public static void resolve(Application application, String ... classPathPrefixs) throws Exception {
		ClassLoader classLoader = application.getClass().getClassLoader();
		List<String> initializationClasses = new ArrayList<String>();
		List<String> cacheManagerClasses = new ArrayList<String>();
		
		for (int i = 0; i < classPathPrefixs.length; i++) {
			String classPathPrefix = classPathPrefixs[i].trim();
			Resource[] resources = resourceResovler.getResources("classpath*:" + classPathPrefix + "/**/*.class");
			for (Resource res : resources) {
				MetadataReader meta = metaReaderFactory.getMetadataReader(res);
				String className = meta.getClassMetadata().getClassName();
				AnnotationMetadata annoMeta =  meta.getAnnotationMetadata();
				
				if (annoMeta.hasAnnotation(ANNOTATION_TYPE_INITIALIZATION)) {
					// The class itself is loaded only here, to read the annotation's value.
					Initialization anno = classLoader.loadClass(className).getAnnotation(Initialization.class);
					// Classes whose value is not 1000 are pushed to the front, so they end up in
					// reverse scan order ahead of the rest, which keep scan order: scanning A(5),
					// B(1000), C(7) yields [C, A, B].
					if (anno != null && anno.value() != 1000) {
						initializationClasses.add(0, className);
					} else {
						initializationClasses.add(className);
					}
				}
				
				if (annoMeta.hasAnnotation(ANNOTATION_TYPE_CACHEMANAGER)) {
					cacheManagerClasses.add(className);
				}
			}
		}
		
		application.setCacheManagerClasses(cacheManagerClasses);
		application.setInitializationClasses(initializationClasses);
	}

}
