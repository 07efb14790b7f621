/*
 * Condition that tests a property with IS NULL or IS NOT NULL. It binds no values, so both
 * parameter getters return null, which Criteria checks before it merges parameters.
 */
package io.maple.framework.core.dao.hibernate.query;

public class NullExpression implements Criterion {
    private String propertyName;
    private boolean isNull = false;

    public NullExpression(String propertyName, boolean isNull) {
        if (propertyName.indexOf(".") <= 0) {
            propertyName = "e." + propertyName;
        }
        this.propertyName = propertyName;
        this.isNull = isNull;
    }

    @Override
    public String getHQLString() {
        // Example: "status" with isNull false gives e.status IS NOT NULL ; with true the empty
        // text leaves a double space before NULL.
        return propertyName + " IS " + (isNull ? "" : "NOT") + " NULL ";
    }

    @Override
    public String[] getParameterName() {
        return null;
    }

    @Override
    public Object[] getValue() {
        return null;
    }
}
