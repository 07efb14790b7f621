package io.maple.framework.core.dao.hibernate.query;

public class BetweenExpression implements Criterion {
    private String propertyName;
    private String parameterName1;
    private String parameterName2 ;
    private Object value1;
    private Object value2;

    public BetweenExpression(String propertyName,Object value1,Object value2) {
        // A name with no dot, or with a dot at the very start, is qualified with the root alias e.
        if(propertyName.indexOf(".")<=0){
            propertyName = "e."+propertyName;
        }
        this.propertyName = propertyName;
        // Dots become underscores to form a legal parameter name, and a sequence number keeps two
        // ranges on one property apart, e.g. e.age gives e_age_between7_1 and e_age_between7_2.
        String parameterName =propertyName.replaceAll("\\.", "_")+ "_between" + Expression.SEQUENCE.incrementAndGet() + "_";
        parameterName1 = parameterName+"1";
        parameterName2 = parameterName+"2";
        this.value1 = value1;
        this.value2 = value2;
    }
    @Override
    public String getHQLString() {
        // HQL BETWEEN includes both bounds, and the outer parentheses keep it atomic when joined
        // with OR.
        return "("+propertyName + " BETWEEN :" + parameterName1 + " AND :" + parameterName2+") ";
    }

    @Override
    public String[] getParameterName() {
        return new String[]{parameterName1,parameterName2};
    }

    @Override
    public Object[] getValue() {
        return new Object[]{value1,value2};
    }
}
