/*
 * Contract for one HQL condition fragment with parallel arrays of parameter names and values,
 * which Criteria pairs by index.
 */
package io.maple.framework.core.dao.hibernate.query;

public interface Criterion {
    public String getHQLString();
    public Object[] getValue();
    public String[] getParameterName();
}
