/*
 * Declares a fluent query builder over one entity type E. Methods that add ordering, joins, a
 * select clause, grouped criteria, single-property conditions or a row limit return an
 * EntityFetcher<E>, so calls can be chained. The list, listPage, getPage, getOne, getById and
 * getCount methods return results instead. The condition methods carry the same names as the
 * Restrictions factories, with int and long overloads beside the Object ones.
 */
package io.maple.framework.core.dao.hibernate.support;

import io.maple.framework.core.dao.hibernate.query.Criteria;
import io.maple.framework.core.utils.Page;

import java.util.List;

public interface EntityFetcher<E> {
  public List<E> list();
  
  /**
   * The page type is not tied to E, unlike the List<E> returned by listPage.
   */
  public Page<?> getPage(int pageNow, int pageSize) ;

  public List<E> listPage(int pageNow, int pageSize);

  public E getOne();

  public E getById(Object id);

  public E getById(long id);

  public E getById(String id);

  public E getById(int id);
  
  public int getCount();
  
  public EntityFetcher<E> asc(String name);
  
  public EntityFetcher<E> desc(String name);

  public EntityFetcher<E> distinct();

  public EntityFetcher<E> join(String path, String alias);

  /**
   * The three-argument join and leftJoin take an explicit fetch flag; the two-argument forms leave
   * that choice to the implementation.
   */
  public EntityFetcher<E> join(String path, String alias,
      boolean fetch);

  public EntityFetcher<E> leftJoin(String path,
      String alias);

  public EntityFetcher<E> leftJoin(String path,
      String alias, boolean fetch);

  public EntityFetcher<E> fetch(String path);

  public EntityFetcher<E> select(String selectClause);

  /**
   * andCriteria and orCriteria take a whole Criteria group rather than a single property
   * condition.
   */
  public EntityFetcher<E> andCriteria(Criteria criteria);

  public EntityFetcher<E> orCriteria(Criteria criteria);

  public EntityFetcher<E> idEq(String name, Object value);

  public EntityFetcher<E> idEq(String name, int value);

  public EntityFetcher<E> idEq(String name, long value);

  public EntityFetcher<E> eq(String name, Object value);

  /**
   * An int or long argument binds to these primitive overloads rather than to the Object form,
   * because Java prefers an exact or widening match to boxing.
   */
  public EntityFetcher<E> eq(String name, int value);
  public EntityFetcher<E> eq(String name, long value);

  public EntityFetcher<E> like(String name, Object value);

  public EntityFetcher<E> ne(String name, Object value);

  public EntityFetcher<E> ne(String name, long value);

  public EntityFetcher<E> ne(String name, int value);

  public EntityFetcher<E> ge(String name, Object value);

  public EntityFetcher<E> ge(String name, long value);
  
  public EntityFetcher<E> ge(String name, int value);

  public EntityFetcher<E> gt(String name, Object value);

  public EntityFetcher<E> gt(String name, int value);

  public EntityFetcher<E> gt(String name, long value);

  public EntityFetcher<E> lt(String name, Object value);

  public EntityFetcher<E> lt(String name, int value);

  public EntityFetcher<E> lt(String name, long value);
  
  public EntityFetcher<E> le(String name, Object value);

  public EntityFetcher<E> le(String name, int value);

  public EntityFetcher<E> le(String name, long value);

  public EntityFetcher<E> between(String name,
      Object value1, Object value2);

  public EntityFetcher<E> in(String name,
      Object[] values);

  public EntityFetcher<E> in(String name,
      List<?> values);
  
  public EntityFetcher<E> notIn(String name,
      List<?> values);
  
  public EntityFetcher<E> isNull(String name);

  public EntityFetcher<E> isNotNull(String name);
  public EntityFetcher<E> limit(int limit);

  public EntityFetcher<E> bitand(String name, int andValue, String op, int compareValue);

}
