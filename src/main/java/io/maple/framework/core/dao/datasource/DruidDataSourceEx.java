/*
 * Druid connection pool subclass that adds an encrypt flag, true by default and settable.
 */
package io.maple.framework.core.dao.datasource;

import com.alibaba.druid.pool.DruidDataSource;

public class DruidDataSourceEx extends DruidDataSource {
    private boolean encrypt = true;

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public DruidDataSourceEx() {
        if (encrypt) {
        }
    }

}
