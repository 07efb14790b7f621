/*
 * Represents one comparison of a property with a single bound value, such as =, LIKE or IN. The
 * operator is padded with spaces and looked up in a fixed table to get a short tag for the
 * parameter name, and the static atomic counter makes each name unique across all expressions.
 */
package io.maple.framework.core.dao.hibernate.query;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Expression implements Criterion {

    private String propertyName;
    private Object value;
    private String op;
    private String parameterName;
    /**
     * Keys include the surrounding spaces because the constructor pads op before the lookup; an
     * operator missing from the table, such as lower-case like, puts the text null into the name,
     * e.g. e_name_null_5.
     */
    private static Map<String, String> operations = new HashMap<String, String>();

    /** Sequence for parameter name suffixes, so that two conditions on one property never share a name. */
    static final AtomicLong SEQUENCE = new AtomicLong();

    static {
        operations.put(" LIKE ", "like");
        operations.put(" > ", "gt");
        operations.put(" < ", "lt");
        operations.put(" >= ", "ge");
        operations.put(" <= ", "le");
        operations.put(" <> ", "ne");
        operations.put(" = ", "eq");
        operations.put(" IN ", "in");
        operations.put(" NOT IN ", "notin");
    }

    /**
     * Example with the counter at 2: "age", 18, ">" gives property e.age, op " > ", parameter
     * e_age_gt_3 and HQL e.age > :e_age_gt_3.
     */
    public Expression(String propertyName, Object value, String op) {
        if (propertyName.indexOf(".") <= 0) {
            propertyName = "e." + propertyName;
        }
        this.propertyName = propertyName;
        this.value = value;
        this.op = " " + op + " ";

        // a sequence suffix keeps parameter names apart when a property is used more than once
        parameterName = propertyName.replaceAll("\\.", "_") + "_" + operations.get(this.op) + "_" + SEQUENCE.incrementAndGet();
    }

    public String getHQLString() {
        // The trimmed operator is compared ignoring case; IN forms wrap the parameter in
        // parentheses so a collection or array binds as a list, e.g. e.id IN  (:e_id_in_4) .
        if ("in".equalsIgnoreCase(op.trim()) || "not in".equalsIgnoreCase(op.trim())) {
            return propertyName + op + " (:" + parameterName + ") ";
        } else {
            return propertyName + op + ":" + parameterName;
        }

    }

    public String[] getParameterName() {
        return new String[]{this.parameterName};
    }

    public Object[] getValue() {
        return new Object[]{this.value};
    }

    @Override
    public String toString() {
        return getHQLString();
    }
}
