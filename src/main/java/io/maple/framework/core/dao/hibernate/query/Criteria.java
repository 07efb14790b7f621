/*
 * Accumulates an HQL boolean condition as text, together with the map of named parameter values it
 * refers to. Criterion objects are appended as their fragments and nested Criteria are wrapped in
 * parentheses; each piece is joined to the text so far with AND or OR, and its parameters are
 * merged into the one map. Joining is strictly left to right with no grouping beyond nested
 * Criteria, so add(x).or(y).and(z) gives x OR y AND z, which HQL reads as x OR (y AND z).
 */
package io.maple.framework.core.dao.hibernate.query;

import java.util.HashMap;
import java.util.Map;

public class Criteria {

    private Map<String, Object> parameters = new HashMap<String, Object>();
    private StringBuffer criterionString = new StringBuffer();

    private Criteria addCriteria(Criteria criteria, boolean isAnd) {
        // The first piece gets no connector, so an or() on an empty Criteria simply starts the
        // condition.
        if (criterionString.length() > 0) {
            criterionString.append(isAnd ? " AND " : " OR ");
        }
        criterionString.append("(").append(criteria.toString()).append(")");
        // Merging is by name, so a repeated name overwrites the earlier value; the counter
        // suffixes in expression names keep them distinct.
        parameters.putAll(criteria.getParameters());
        return this;
    }

    public Criteria andCriteria(Criteria criteria) {
        return addCriteria(criteria, true);
    }

    public Criteria orCriteria(Criteria criteria) {
        return addCriteria(criteria, false);
    }

    private Criteria addCriterion(Criterion criterion, boolean isAnd) {

        // A null name array, as from NullExpression, means nothing to bind; otherwise the names
        // and values arrays must be the same length.
        if (criterion.getParameterName() != null) {
            String[] paramNames = criterion.getParameterName();
            Object[] values = criterion.getValue();
            for (int i = 0; i < paramNames.length; i++) {
                parameters.put(paramNames[i], values[i]);
            }
        }

        if (criterionString.length() > 0) {
            criterionString.append(isAnd ? " AND " : " OR ");
        }
        criterionString.append(criterion.getHQLString());
        return this;
    }

    /**
     * Same as and(): both join with AND.
     */
    public Criteria add(Criterion criterion) {
        return addCriterion(criterion, true);
    }

    public Criteria or(Criterion criterion) {
        return addCriterion(criterion, false);
    }

    public Criteria and(Criterion criterion) {
        return addCriterion(criterion, true);
    }

    /**
     * Returns the field itself, which HQLFetcher hands straight to the persister.
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        // Trim drops the spaces some fragments carry at their ends, such as those from IN and NULL
        // conditions.
        return criterionString.toString().trim();
    }

}
