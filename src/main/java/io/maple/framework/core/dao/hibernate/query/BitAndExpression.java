/*
 * Condition that masks a property with one bound integer through a bitand function and compares
 * the result with a second bound integer using the caller's operator. Both values become named
 * parameters that share one number from Expression's counter, and Criteria copies them into its
 * parameter map.
 */
package io.maple.framework.core.dao.hibernate.query;

public class BitAndExpression implements Criterion {

    private String propertyName;
    private String parameterName1;
    private String parameterName2;
    private String compareOpName;
    private int andValue;
    private int compareValue;

    public BitAndExpression(String propertyName, int andValue, String compareOpName, int compareValue) {
        // A bare name gets the root alias e; a name with a dot after its first character, such as
        // a.flags, is kept as written.
        if (propertyName.indexOf(".") <= 0) {
            propertyName = "e." + propertyName;
        }
        this.propertyName = propertyName;
        // Inserted into the HQL verbatim, so it must be a valid comparison operator such as = or
        // >.
        this.compareOpName = compareOpName;
        // The counter is bumped once per instance and both names share it, so they differ only in
        // the trailing 1 and 2.
        String parameterName = propertyName.replaceAll("\\.", "_") + "_bitand" + Expression.SEQUENCE.incrementAndGet() + "_";
        parameterName1 = parameterName + "1";
        parameterName2 = parameterName + "2";
        this.andValue = andValue;
        this.compareValue = compareValue;

    }


    @Override
    public String getHQLString() {
        // This needs a bitand function known to the dialect. Example: flags, 4, "=", 4 gives
        // bitand(e.flags,:e_flags_bitand7_1) = :e_flags_bitand7_2.
        return " bitand("+propertyName+",:" + parameterName1 + ") " + compareOpName + " :" +parameterName2;
    }


    @Override
    public String[] getParameterName() {
        return new String[]{parameterName1,parameterName2};
    }

    @Override
    public Object[] getValue() {
        // Values are boxed to Integer in the same order as the names, because Criteria pairs names
        // and values by index.
        return new Object[]{andValue,compareValue};
    }
}
