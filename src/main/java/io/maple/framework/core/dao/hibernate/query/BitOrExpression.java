/*
 * Builds a bitor comparison fragment with two named parameters, one for the operand and one for
 * the compared value, in the same way as BitAndExpression. It does not implement Criterion, so
 * Criteria cannot take it; callers read its fragment, names and values directly.
 */
package io.maple.framework.core.dao.hibernate.query;

public class BitOrExpression  {

    private String propertyName;
    private String parameterName1;
    private String parameterName2 ;
    private String compareOpName;
    private int andValue;
    private int compareValue;
    public BitOrExpression(String propertyName,int andValue , String compareOpName, int compareValue) {
        if(propertyName.indexOf(".")<=0){
            propertyName = "e."+propertyName;
        }
        this.propertyName = propertyName;
        this.compareOpName = compareOpName;
        // No counter value is added, so names depend only on the property: e.flags gives
        // e_flags_bitor_1 and e_flags_bitor_2 for every instance.
        String parameterName =propertyName.replaceAll("\\.", "_")+ "_bitor_";
        parameterName1 = parameterName+"1";
        parameterName2 = parameterName+"2";
        this.andValue = andValue;
        this.compareValue = compareValue;

    }
    /**
     * Example: flags, 1, "<>", 0 gives bitor(e.flags,:e_flags_bitor_1) <> :e_flags_bitor_2.
     */
    public String getHQLString() {
        return " bitor("+propertyName+",:" + parameterName1 + ") " + compareOpName + " :" +parameterName2;
    }
    public String[] getParameterName() {
        return new String[]{parameterName1,parameterName2};
    }

    public Object[] getValue() {
        return new Object[]{andValue,compareValue};
    }
}
