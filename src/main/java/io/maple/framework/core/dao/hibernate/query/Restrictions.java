/*
 * Static factory methods that turn a property path and one or more values into query condition
 * objects. Most of them pair the name and value with an operator string such as "=", "LIKE" or
 * "NOT IN" inside an Expression. The between, bitand, bitor, isNull and isNotNull methods build
 * their own expression types instead. Every method is stateless, so callers combine the returned
 * objects themselves.
 */
package io.maple.framework.core.dao.hibernate.query;

import java.util.Arrays;
import java.util.List;

public class Restrictions {
  public static Expression idEq(String name,
      Object value) {

    // A name with no dot after its first character is taken as a property of the alias e, and then
    // .id is appended: "owner" becomes "e.owner.id", while "o.owner" becomes "o.owner.id".
    if (name.indexOf(".") > 0) {
    } else {
      name = "e." + name;
    }

    name = name + "."+"id";

    return new Expression(name, value, "=");
  }

  public static Expression eq(String name,
      Object value) {
    return new Expression(name, value, "=");
  }

  public static Expression like(String name,
      Object value) {
    return new Expression(name, value, "LIKE");
  }

  public static Expression ne(String name,
      Object value) {
    return new Expression(name, value, "<>");
  }

  public static Expression ge(String name,
      Object value) {
    return new Expression(name, value, ">=");
  }

  public static Expression gt(String name,
      Object value) {
    return new Expression(name, value, ">");
  }

  public static Expression lt(String name,
      Object value) {
    return new Expression(name, value, "<");
  }

  public static Expression le(String name,
      Object value) {
    return new Expression(name, value, "<=");
  }

  public static BetweenExpression between(String name,
      Object value1, Object value2) {
    return new BetweenExpression(name, value1, value2);
  }
  
  public static BitAndExpression bitand(String name, int andValue, String op, int compareValue) {
    return new BitAndExpression(name, andValue, op, compareValue);
  }
  
  public static BitOrExpression bitor(String name, int andValue, String op, int compareValue) {
    return new BitOrExpression(name, andValue, op, compareValue);
  }
  
  public static Expression in(String name,
      Object[] values) {
    // Arrays.asList gives a fixed-size list view of the array, so both in overloads hand
    // Expression a List.
    return new Expression(name, Arrays.asList(values), "IN");
  }

  public static Expression in(String name,
      List values) {
    return new Expression(name, values, "IN");
  }
  
  public static Expression notIn(String name,
      List values) {
    return new Expression(name, values, "NOT IN");
  }
 

  public static NullExpression isNull(String propertyName) {
    return new NullExpression(propertyName, true);
  }

  public static NullExpression isNotNull(String propertyName) {
    return new NullExpression(propertyName, false);
  }
  

}
