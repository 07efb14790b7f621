/*
 * Fluent query builder for one entity class. Each condition method turns its arguments into a
 * criterion through Restrictions and appends it with AND to a single Criteria, while joins and
 * orderings are gathered as text. The terminal methods assemble HQL with root alias e and pass it,
 * with the criteria's parameter map, to the EntityPersister. Builder state is never reset, so each
 * terminal call reuses every condition added so far, and getById adds its id condition on top of
 * them. Counting uses a second join buffer without FETCH and builds a SELECT COUNT(*) query with
 * no ordering, select alias or DISTINCT.
 */
package io.maple.framework.core.dao.hibernate.query;

import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.dao.hibernate.support.EntityPersister;
import io.maple.framework.core.data.Entity;
import io.maple.framework.core.exception.FatalRuntimeException;
import io.maple.framework.core.utils.Page;

import java.util.List;

public class HQLFetcher<E> implements EntityFetcher<E> {

    private Class<E> entityClass;
    private Criteria criteria;
    /**
     * Comma-separated ORDER BY items in call order, each prefixed with e when bare.
     */
    private StringBuffer orders = new StringBuffer();
    /**
     * Join clauses for the row query, including FETCH when asked for.
     */
    private StringBuffer joins = new StringBuffer();
    /**
     * The same joins as above but never with FETCH, for the count query, which selects no entity
     * to fetch into.
     */
    private StringBuffer countHQLJoins = new StringBuffer();
    private EntityPersister persister;
    private boolean distinct = false;
    /**
     * What the row query selects; e by default, and select() can switch it to a join alias, which
     * changes what list() and getOne() return.
     */
    private String select = "e";
    /**
     * Replaced in each constructor by the id property name the persister reports for the entity
     * class.
     */
    private String idName = Entity.ID;
    /**
     * 0 means no row limit.
     */
    private int limit = 0;

    /**
     * Loads the entity class by name; an unknown name is reported as FatalRuntimeException with
     * the name in its message.
     */
    public HQLFetcher(String entityClassName, EntityPersister persister) {
        try {
            entityClass = (Class<E>) Class.forName(entityClassName);
            criteria = new Criteria();
            this.persister = persister;
            // The persister is asked for the id name right away, so it must not be null.
            this.idName = this.persister.getEntityIdName(this.entityClass);
        } catch (ClassNotFoundException e) {
            throw new FatalRuntimeException("class <" + entityClassName + "> not found");
        }
    }

    public HQLFetcher(Class<E> entityClass, EntityPersister persister) {
        this.entityClass = entityClass;
        criteria = new Criteria();
        this.persister = persister;
        this.idName = this.persister.getEntityIdName(this.entityClass);
    }

    @Override
    public List<E> list() {
        // A positive limit selects the persister's limited find; 0 fetches every matching row.
        return (List<E>) (limit > 0 ? persister.find(getQueryHQL(), criteria.getParameters(), limit) : persister.find(getQueryHQL(), criteria.getParameters()));
    }

    private String getCountHQL() {
        // Example for a class with leftJoin("dept", "d") and eq("age", 18): SELECT COUNT(*) FROM
        // the class's full name AS e  LEFT JOIN e.dept AS d WHERE e.age = :e_age_eq_1.
        return "SELECT COUNT(*) FROM " + entityClass.getName() + " AS e " + countHQLJoins.toString() + getWhereCause();
    }

    @Override
    public Page getPage(int pageNow, int pageSize) {
        // Both queries come from the same state, so the count and the rows describe the same
        // conditions and share one parameter map.
        String countHQL = getCountHQL();
        String queryHQL = getQueryHQL();
        return persister.find(pageNow, pageSize, countHQL, queryHQL, criteria.getParameters());
    }

    @Override
    public List<E> listPage(int pageNow, int pageSize) {
        // Unlike getPage, no count query is built; only the rows of the page are fetched.
        final String queryHQL = getQueryHQL();
        return (List<E>) persister.findPageList(pageNow, pageSize, queryHQL, criteria.getParameters());
    }

    @Override
    public int getCount() {
        String countHQL = getCountHQL();
        Object count = persister.getOne(countHQL, criteria.getParameters());
        // Parses via the text form, so a Long from the persister works; a count above
        // Integer.MAX_VALUE throws NumberFormatException.
        return Integer.parseInt(count.toString());
    }

    @Override
    public E getOne() {
        return (E) persister.getRow(getQueryHQL(), criteria.getParameters());
    }

    @Override
    public E getById(Object id) {
        // Adds the id condition with AND to the shared criteria before querying, so earlier
        // conditions still apply and a second getById on the same fetcher requires both ids to
        // match.
        return this.eq(idName, id).getOne();
    }

    @Override
    public E getById(String id) {
        return this.eq(idName, id).getOne();
    }

    @Override
    public E getById(long id) {
        // Boxed to Long here and to Integer below, so the bound value keeps the primitive's type.
        return this.eq(idName, new Long(id)).getOne();
    }

    @Override
    public E getById(int id) {
        return this.eq(idName, new Integer(id)).getOne();
    }

    private String getQueryHQL() {
        String orderString = orders.toString();
        if (orderString.length() > 0) {
            orderString = " ORDER BY " + orderString;
        }
        // Example with distinct(), join("dept", "d", true), eq("age", 18) and desc("name"): SELECT
        // DISTINCT e FROM the class's full name AS e  INNER JOIN  FETCH e.dept AS d WHERE e.age =
        // :e_age_eq_1 ORDER BY e.name DESC .
        return "SELECT " + (distinct ? "DISTINCT" : "") + " " + select + " FROM " + entityClass.getName() + " AS e " + joins.toString() + getWhereCause() + orderString;
    }

    private String getWhereCause() {
        // An empty criteria gives no WHERE clause at all, so every row of the entity matches.
        String where = criteria.toString();
        if (where.length() > 0) {
            where = " WHERE " + where;
        }
        return where;
    }

    private HQLFetcher<E> addOrder(String propertyName, String type) {
        // Orders apply in call order: asc("a") then desc("b") gives e.a ASC ,e.b DESC .
        if (orders.length() > 0) {
            orders.append(",");
        }
        if (propertyName.indexOf(".") <= 0) {
            propertyName = "e." + propertyName;
        }
        this.orders.append(propertyName).append(type);
        return this;
    }

    @Override
    public EntityFetcher<E> asc(String propertyName) {
        return addOrder(propertyName, " ASC ");
    }

    @Override
    public EntityFetcher<E> desc(String propertyName) {
        return addOrder(propertyName, " DESC ");
    }

    @Override
    public EntityFetcher<E> distinct() {
        this.distinct = true;
        return this;
    }

    @Override
    public EntityFetcher<E> join(String propertyName, String alias) {
        return join(propertyName, alias, false);
    }

    @Override
    public EntityFetcher<E> join(String propertyName, String alias, boolean fetch) {
        // A bare property is taken from the root alias e; a dotted one, such as d.items, joins
        // from an earlier alias.
        if (propertyName.indexOf(".") <= 0) {
            propertyName = "e." + propertyName;
        }
        // FETCH goes only into the row query's joins; the count joins on the next line never get
        // it.
        this.joins.append(" INNER JOIN " + (fetch ? " FETCH " : "") + propertyName + " AS " + alias);
        this.countHQLJoins.append(" INNER JOIN ").append(propertyName).append(" AS ").append(alias);
        return this;
    }

    @Override
    public EntityFetcher<E> leftJoin(String propertyName, String alias) {
        return leftJoin(propertyName, alias, false);
    }

    @Override
    public EntityFetcher<E> leftJoin(String propertyName, String alias, boolean fetch) {
        if (propertyName.indexOf(".") <= 0) {
            propertyName = "e." + propertyName;
        }
        this.joins.append(" LEFT JOIN " + (fetch ? " FETCH " : "") + propertyName + " AS " + alias);
        this.countHQLJoins.append(" LEFT JOIN ").append(propertyName).append(" AS ").append(alias);
        return this;
    }

    @Override
    public EntityFetcher<E> fetch(String propertyName) {
        // The alias is the lower-cased property plus an underscore, e.g. fetch("Dept") gives LEFT
        // JOIN FETCH e.Dept AS dept_.
        return leftJoin(propertyName, propertyName.toLowerCase() + "_", true);
    }

    @Override
    public EntityFetcher<E> select(String alias) {
        // Used verbatim after SELECT, so it must be e or an alias declared by a join.
        this.select = alias;
        return this;
    }

    @Override
    public EntityFetcher<E> andCriteria(Criteria cri) {
        // The nested Criteria is wrapped in parentheses and joined with AND to everything added so
        // far.
        this.criteria.andCriteria(cri);
        return this;
    }

    @Override
    public EntityFetcher<E> orCriteria(Criteria cri) {
        // OR applies against the whole condition built so far: eq(a).eq(b).orCriteria(c) gives a
        // AND b OR (c), which HQL reads as (a AND b) OR c.
        this.criteria.orCriteria(cri);
        return this;
    }

    @Override
    public EntityFetcher<E> idEq(String propertyName, Object value) {
        this.criteria.add(Restrictions.idEq(propertyName, value));
        return this;
    }

    @Override
    public EntityFetcher<E> idEq(String propertyName, int value) {
        return idEq(propertyName, new Integer(value));
    }

    @Override
    public EntityFetcher<E> eq(String propertyName, Object value) {
        // This and every other single-condition method here adds its criterion with AND; OR is
        // only reachable through orCriteria.
        this.criteria.add(Restrictions.eq(propertyName, value));
        return this;
    }

    @Override
    public EntityFetcher<E> like(String propertyName, Object value) {
        this.criteria.add(Restrictions.like(propertyName, value));
        return this;
    }

    @Override
    public EntityFetcher<E> ne(String propertyName, Object value) {
        this.criteria.add(Restrictions.ne(propertyName, value));
        return this;
    }

    @Override
    public EntityFetcher<E> ge(String propertyName, Object value) {
        this.criteria.add(Restrictions.ge(propertyName, value));
        return this;
    }

    @Override
    public EntityFetcher<E> gt(String propertyName, Object value) {
        this.criteria.add(Restrictions.gt(propertyName, value));
        return this;
    }

    @Override
    public EntityFetcher<E> lt(String propertyName, Object value) {
        this.criteria.add(Restrictions.lt(propertyName, value));
        return this;
    }

    @Override
    public EntityFetcher<E> le(String propertyName, Object value) {
        this.criteria.add(Restrictions.le(propertyName, value));
        return this;
    }

    @Override
    public EntityFetcher<E> between(String propertyName, Object value1, Object value2) {
        this.criteria.add(Restrictions.between(propertyName, value1, value2));
        return this;
    }

    @Override
    public EntityFetcher<E> in(String propertyName, Object[] values) {
        // The array and List overloads both bind one parameter that the IN fragment wraps in
        // parentheses.
        this.criteria.add(Restrictions.in(propertyName, values));
        return this;
    }

    @Override
    public EntityFetcher<E> in(String propertyName, List values) {
        this.criteria.add(Restrictions.in(propertyName, values));
        return this;
    }

    @Override
    public EntityFetcher<E> isNull(String propertyName) {
        // Binds no parameter; Criteria skips the null name array.
        this.criteria.add(Restrictions.isNull(propertyName));
        return this;
    }

    @Override
    public EntityFetcher<E> isNotNull(String propertyName) {
        this.criteria.add(Restrictions.isNotNull(propertyName));
        return this;
    }

    @Override
    public EntityFetcher<E> idEq(String propertyName, long value) {
        this.criteria.add(Restrictions.idEq(propertyName, new Long(value)));
        return this;
    }

    @Override
    public EntityFetcher<E> eq(String propertyName, int value) {
        // The primitive overloads box their value and delegate to the Object versions, so they
        // behave the same.
        return this.eq(propertyName, new Integer(value));
    }

    @Override
    public EntityFetcher<E> eq(String propertyName, long value) {
        return this.eq(propertyName, new Long(value));
    }

    @Override
    public EntityFetcher<E> lt(String propertyName, int value) {
        return this.lt(propertyName, new Integer(value));
    }

    @Override
    public EntityFetcher<E> gt(String propertyName, int value) {
        return this.gt(propertyName, new Integer(value));
    }

    @Override
    public EntityFetcher<E> ne(String propertyName, long value) {
        return this.ne(propertyName, new Long(value));
    }

    @Override
    public EntityFetcher<E> notIn(String propertyName, List values) {
        this.criteria.add(Restrictions.notIn(propertyName, values));
        return this;
    }

    @Override
    public EntityFetcher<E> ne(String propertyName, int value) {
        return this.ne(propertyName, new Integer(value));
    }

    @Override
    public EntityFetcher<E> ge(String propertyName, long value) {
        return this.ge(propertyName, new Long(value));
    }

    @Override
    public EntityFetcher<E> ge(String propertyName, int value) {
        return this.ge(propertyName, new Integer(value));
    }

    @Override
    public EntityFetcher<E> gt(String propertyName, long value) {
        return this.gt(propertyName, new Long(value));
    }

    @Override
    public EntityFetcher<E> lt(String propertyName, long value) {
        return this.lt(propertyName, new Long(value));
    }

    @Override
    public EntityFetcher<E> le(String propertyName, int value) {
        return this.le(propertyName, new Integer(value));
    }

    @Override
    public EntityFetcher<E> le(String propertyName, long value) {
        return this.le(propertyName, new Long(value));
    }

    @Override
    public EntityFetcher<E> limit(int limit) {
        // A negative limit falls back to 0, meaning no limit.
        this.limit = limit >= 0 ? limit : 0;
        return this;
    }

    @Override
    public EntityFetcher<E> bitand(String propertyName, int andValue, String op, int compareValue) {
        // op is inserted into the HQL verbatim by BitAndExpression.
        this.criteria.add(Restrictions.bitand(propertyName, andValue, op, compareValue));
        return this;
    }
}
