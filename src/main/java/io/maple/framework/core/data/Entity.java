/*
 * Supplies a base for persistent beans: a generic id with accessors, JSON and MapEx conversion
 * helpers, a reflective factory, and a set of empty static lifecycle hooks whose names are also
 * held in string constants. Subclasses can declare static methods with the same names to hide
 * these. Nothing in this class calls the hooks.
 */
package io.maple.framework.core.data;

import io.maple.framework.core.dao.hibernate.support.EntityPersister;
import io.maple.framework.core.utils.ClassUtil;
import io.maple.framework.core.utils.JSONUtils;

import java.io.Serializable;

public abstract class Entity<T> implements Serializable{
	
	private static final long serialVersionUID = -6588805111804354945L;
	/**
	 * ID is a mutable static holding the name of the id property, matching getId and setId.
	 */
	public static String ID = "id";
	
	private T id;
	
	/**
	 * Each constant's value is exactly the name of the matching static hook below, so renaming a
	 * hook without its constant breaks the pairing.
	 */
	public static final String CREATE_AUTO_FILL = "onCreateAutoFill";
	public static final String UPDATE_AUTO_FILL = "onUpdateAutoFill";
	public static final String VALIDATE = "onValidate";
	public static final String BEFORE_SAVE = "onBeforeSave";
	public static final String AFTER_SAVE = "onAfterSave";
	public static final String BEFORE_UPDATE = "onBeforeUpdate";
	public static final String AFTER_UPDATE = "onAfterUpdate";
	public static final String BEFORE_DESTROY = "onBeforeDestroy";
	public static final String AFTER_DESTROY = "onAfterDestroy";
	
	public Entity(){}
	
	public void setId(T id) {
		this.id = id;
	}

	public T getId() {
		return id;
	}
	
	public String toJSONString(){
		return JSONUtils.toJSONString(this);
	}
	
	/**
	 * Goes through Assembler.entityToMap, so Date fields come back as yyyy-MM-dd HH:mm:ss strings
	 * and collection properties are left out.
	 */
	public MapEx<String, ?> toMapEx(){
		return Assembler.entityToMap(this);
	}
	
	/**
	 * Simple factory for entities
	 * 
	 * @param concreteEntityClass the concrete entity class
	 *
     * @return a new instance of the concrete entity class
	 */
	public static Entity create(Class concreteEntityClass) {
		return (Entity) ClassUtil.getNewInstance(concreteEntityClass);
	}
	
	public static void onCreateAutoFill(Object entity, EntityPersister persister){
		
	}
	
	public static void onUpdateAutoFill(Object entity, EntityPersister persister){
		
	}
	
	public static void onValidate(Object entity, boolean isUpdate, EntityPersister persister){
	}
	
	public static void onBeforeSave(Object entity, EntityPersister persister){
		
	}
	
	public static void onAfterSave(Object entity, EntityPersister persister){
		
	}
	
	public static void onBeforeUpdate(Object entity, EntityPersister persister){
		
	}
	
	public static void onAfterUpdate(Object entity, EntityPersister persister){
		
	}
	
	public static void onBeforeDestroy(Object entity, EntityPersister persister){
		
	}
	
	public static void onAfterDestroy(Object entity, EntityPersister persister){
		
	}
	
	public Object getValue(String fieldName){
		return null;
	}
	
	public void setValue(String fieldName, Object value){
		
	}

}
