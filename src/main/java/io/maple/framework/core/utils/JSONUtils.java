/*
 * Wraps one statically configured Jackson ObjectMapper, shared by all callers, to turn objects
 * into JSON text and JSON text back into lists, maps or typed objects. Write failures are logged
 * and become an empty string, and read failures are logged and become null.
 */
package io.maple.framework.core.utils;

import com.fasterxml.jackson.module.hibernate.HibernateModule;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONUtils {
	private static final Logger log = LoggerFactory.getLogger(JSONUtils.class);
	private static ObjectMapper mapper = new ObjectMapper();
	static {
		mapper.registerModule((new HibernateModule()));
		// Dates are written as text in the format set below rather than as epoch milliseconds.
		mapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
		// Objects with no serializable properties are written as {} instead of raising an error.
		mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
		mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}

	public static String toJSONString(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (Exception e) {
			log.error("Object to json string failed, error:【{}】,object: 【{}】", e.getMessage(), object);
			// Returns an empty string, not null, so callers detect a failure by testing for "".
			return "";
		}
	}

	public static List toJavaList(String jsonString) {
		try {
			return mapper.readValue(jsonString, List.class);
		} catch (Exception e) {
			log.error("json string to java list failed:error：【{}】json string：【{}】", e.getMessage(), jsonString);
			return null;
		}
	}

	public static Map toJavaMap(String jsonString) {
		try {
			return mapper.readValue(jsonString, Map.class);
		} catch (Exception e) {
			log.error("json string to java map failed:error：【{}】json string：【{}】", e.getMessage(), jsonString);
			return null;
		}
	}
	public static Object toJavaObject(String jsonString) {
		// Only the first character decides. "{" goes to the map parser; anything else goes to the
		// list parser, so " {\"a\":1}" with a leading space yields null. An empty string makes
		// charAt(0) throw StringIndexOutOfBoundsException.
		if(jsonString.charAt(0)=='{'){//json包括json对象或集合
			return JSONUtils.toJavaMap(jsonString);
		}else{
			return JSONUtils.toJavaList(jsonString);
		}
	}

	/**
	 * Only IOException is caught, which covers Jackson parse and mapping errors; other runtime
	 * exceptions reach the caller.
	 */
	public static <T> T toJavaObject(String jsonString, Class<T> clazz) {
		try {
			return mapper.readValue(jsonString, clazz);
		} catch (IOException e) {
			log.error("json string to java class【{}】failed:error：【{}】json string：【{}】", clazz.getName(), e.getMessage(), jsonString);
			return null;
		}
	}

}
